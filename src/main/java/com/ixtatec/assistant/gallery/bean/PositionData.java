/*
 * Carries one gallery ad position between components as a Parcelable: orientation, image URL, ad
 * title, ad description and a screen rectangle. The Parcel constructor and writeToParcel must
 * handle the fields in the same order, and CREATOR uses that constructor to rebuild instances.
 * toString describes only the rectangle.
 */
package com.ixtatec.assistant.gallery.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class PositionData implements Parcelable {
    private int orientation;
    private String imageUrl;
    private String adTitle;
    private String adDescription;

    private Rect bounds = new Rect();

    public PositionData() {
    }

    /**
     * Reads int, string, Rect, string, string in exactly the order writeToParcel writes them;
     * reordering either side shifts every later field.
     */
    public PositionData(Parcel in) {
        orientation = in.readInt();
        imageUrl = in.readString();
        // If a null Rect was written, bounds comes back null here and replaces the default empty
        // Rect, which is why toString checks for null.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        adTitle = in.readString();
        adDescription = in.readString();
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getAdTitle() {
        return adTitle;
    }

    public final String getAdDescription() {
        return adDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // For example, a Rect of left 10, top 20, right 110, bottom 70 prints "left:10 top:20
        // width:100 height:50".
        if (bounds != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("left:").append(bounds.left).append(" ").append("top:").append(bounds.top)
                    .append(" ").append("width:").append(bounds.width()).append(" ").append("height:")
                    .append(bounds.height());
            return sb.toString();
        } else {
            return "empty bounds";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeString(imageUrl);
        dest.writeParcelable(bounds, flags);
        dest.writeString(adTitle);
        dest.writeString(adDescription);
    }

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
}
