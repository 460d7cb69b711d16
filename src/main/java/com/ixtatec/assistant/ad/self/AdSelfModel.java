/*
 * Carries one ad as an Android Parcelable: size, package name, texts, bid, click and deep-link
 * targets, ids, type, icon and image URLs, and two lists of tracking URLs. Parcelling runs through
 * writeToParcel and the Parcel constructor, which CREATOR calls. The two must handle the same
 * fields in the same order with matching read and write types, or every later field is read from
 * the wrong bytes. Only some fields have getters, all final; the sizes, pid, ad_id, ad_type and
 * both tracking lists have no accessor in this class.
 */
package com.ixtatec.assistant.ad.self;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdSelfModel implements Parcelable {

    private int ad_width;
    private String pkg_name;
    private String description;
    private String bid;
    private String click_url;
    private int pid;
    private int ad_height;
    private String deeplink;
    private String title;
    private String ad_id;
    private int ad_type;
    private String icon_url;
    private String img_url;
    private List<String> imp_tracking;
    private List<String> clk_tracking;

    public AdSelfModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go in at the same position
     * in both methods.
     */
    protected AdSelfModel(Parcel in) {
        ad_width = in.readInt();
        pkg_name = in.readString();
        description = in.readString();
        bid = in.readString();
        click_url = in.readString();
        pid = in.readInt();
        ad_height = in.readInt();
        deeplink = in.readString();
        title = in.readString();
        ad_id = in.readString();
        ad_type = in.readInt();
        icon_url = in.readString();
        img_url = in.readString();
        // createStringArrayList pairs with writeStringList, so a list written as null comes back
        // as null rather than as an empty list.
        imp_tracking = in.createStringArrayList();
        clk_tracking = in.createStringArrayList();
    }

    public static final Creator<AdSelfModel> CREATOR = new Creator<AdSelfModel>() {
        @Override
        public AdSelfModel createFromParcel(Parcel in) {
            return new AdSelfModel(in);
        }

        @Override
        public AdSelfModel[] newArray(int size) {
            return new AdSelfModel[size];
        }
    };

    public final String getPkgName() {
        return pkg_name;
    }

    public final String getDescription() {
        return description;
    }

    public final String getBid() {
        return bid;
    }

    public final String getClickUrl() {
        return click_url;
    }

    /**
     * Zero, because none of the parcelled fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public final String getDeeplink() {
        return this.deeplink;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getImgUrl() {
        return this.img_url;
    }

    public final String getIconUrl() {
        return this.icon_url;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ad_width);
        parcel.writeString(pkg_name);
        parcel.writeString(description);
        parcel.writeString(bid);
        parcel.writeString(click_url);
        parcel.writeInt(pid);
        parcel.writeInt(ad_height);
        parcel.writeString(deeplink);
        parcel.writeString(title);
        parcel.writeString(ad_id);
        parcel.writeInt(ad_type);
        parcel.writeString(icon_url);
        parcel.writeString(img_url);
        parcel.writeStringList(imp_tracking);
        parcel.writeStringList(clk_tracking);
    }
}
