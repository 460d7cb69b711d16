/*
 * Carries two URLs and a list of resource items between Android components in a Parcel. The Parcel
 * constructor reads loadMoreUrl, refreshUrl and then the list in the order writeToParcel writes
 * them. The nested ItemEntity keeps the same rule for its own six fields. The list field is
 * declared with ResourceDataEntity.ItemEntity and is read with that class's loader, separate from
 * the nested ItemEntity declared here.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 素材包
 */

public class MaterialPackageEntity implements Parcelable {

    private String loadMoreUrl;
    private String refreshUrl;
    private List<ResourceDataEntity.ItemEntity> itemEntityList;

    protected MaterialPackageEntity(Parcel in) {
        this.loadMoreUrl = in.readString();
        this.refreshUrl = in.readString();
        // A new list is created first because readList adds elements into an existing list and
        // does not create one.
        itemEntityList = new ArrayList<>();
        in.readList(itemEntityList,ResourceDataEntity.ItemEntity.class.getClassLoader());
    }

    public static final Creator<MaterialPackageEntity> CREATOR = new Creator<MaterialPackageEntity>() {
        @Override
        public MaterialPackageEntity createFromParcel(Parcel in) {
            return new MaterialPackageEntity(in);
        }

        @Override
        public MaterialPackageEntity[] newArray(int size) {
            return new MaterialPackageEntity[size];
        }
    };

    /**
     * The no-argument constructor leaves every field null, so writing a fresh instance stores two
     * null strings and a null list.
     */
    public MaterialPackageEntity() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.loadMoreUrl);
        dest.writeString(this.refreshUrl);
        dest.writeList(this.itemEntityList);
    }


    /**
     * Item record whose Parcel constructor reads the id as a long and then five strings, in
     * writeToParcel's order; reading them in any other order would shift every later field.
     */
    public static class ItemEntity implements Parcelable {

        private long resourceId;
        private String pic;
        private String name;
        private String author;
        private String version;
        private String downloadCount;

        protected ItemEntity(Parcel in) {
            this.resourceId = in.readLong();
            this.pic = in.readString();
            this.name = in.readString();
            this.author = in.readString();
            this.version = in.readString();
            this.downloadCount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.resourceId);
            dest.writeString(this.pic);
            dest.writeString(this.name);
            dest.writeString(this.author);
            dest.writeString(this.version);
            dest.writeString(this.downloadCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemEntity> CREATOR = new Creator<ItemEntity>() {
            @Override
            public ItemEntity createFromParcel(Parcel in) {
                return new ItemEntity(in);
            }

            @Override
            public ItemEntity[] newArray(int size) {
                return new ItemEntity[size];
            }
        };

        public ItemEntity() {

        }

    }
}
