/*
 * Carries one gallery entry's image address, optional ad title and description, an orientation
 * value and a bounds rectangle between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order (orientation, bounds, imageUrl, adTitle,
 * adDescription), and CREATOR rebuilds entries through that constructor.
 */
package com.ixtatec.assistant.biz.gallery.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class PositionData implements Parcelable {


    private int orientation;

    @Override
    public String toString() {
        // bounds starts as an empty Rect but can become null after it is read back from a Parcel,
        // so null gets its own text.
        if (bounds != null) {
            return "" +
                    "left:" + bounds.left +
                    " top:" + bounds.top +
                    " width:" + bounds.width() +
                    " height:" + bounds.height();
        } else {
            return "empty bounds";
        }
    }

    private Rect bounds = new Rect();

    private String imageUrl;

    private String adTitle;

    private String adDescription;

    public PositionData () {

    }

    protected PositionData(Parcel in) {
        orientation = in.readInt();
        // Rect's own class loader is passed so the nested Parcelable can be rebuilt on the
        // receiving side.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        imageUrl = in.readString();
        adTitle = in.readString();
        adDescription = in.readString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeParcelable(bounds, flags);
        dest.writeString(imageUrl);
        dest.writeString(adTitle);
        dest.writeString(adDescription);
    }

    /**
     * Used when a list of these is read back from an Intent, as GalleryActivity does with
     * getParcelableArrayListExtra.
     */
    public static final Creator<PositionData> CREATOR = new Creator<PositionData>() {
        @Override
        public PositionData createFromParcel(Parcel in) {
            return new PositionData(in);
        }

        @Override
        public PositionData[] newArray(int size) {
            return new PositionData[size];
        }
    };

}
