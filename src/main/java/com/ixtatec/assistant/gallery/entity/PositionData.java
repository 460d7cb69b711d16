/*
 * Holds an image URL, an integer orientation and a bounds rectangle, and passes them between
 * Android components in a Parcel. The Parcel constructor reads the fields in the order
 * writeToParcel writes them (int, string, Rect). A change to one side must be made on the other as
 * well.
 */
package com.ixtatec.assistant.gallery.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class PositionData implements Parcelable {

    public static final Creator<PositionData> CREATOR = new Creator<PositionData>() {

        @Override
        public PositionData createFromParcel(Parcel source) {
            return new PositionData(source);
        }

        @Override
        public PositionData[] newArray(int size) {
            return new PositionData[size];
        }
    };

    private int orientation;
    private String imageUrl;

    private Rect bounds = new Rect();

    @Override
    public int describeContents() {
        return 0;
    }

    public PositionData() {

    }

    public PositionData(Parcel in) {
        orientation = in.readInt();
        imageUrl = in.readString();
        // Replaces the empty Rect set at the field declaration; a bounds written as null comes
        // back null, and toString handles that case.
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * Returns the stored Rect itself, not a copy, so a caller that changes it changes this object.
     */
    public final Rect getBounds() {
        return bounds;
    }

    public final void setImageUrl(String url) {
        imageUrl = url;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeString(imageUrl);
        dest.writeParcelable(bounds, flags);
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "left:" + bounds.left + " top:" + bounds.top
                    + " width:" + bounds.width() + " height:" + bounds.height();
        }
        return "empty bounds";
    }
}
