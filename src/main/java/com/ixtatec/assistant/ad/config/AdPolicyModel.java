/*
 * Holds a response envelope of a numeric rc, a message, an empty tips object and a data object
 * whose only content is a PolicyTTLModel, and carries all of it across Android Parcels. Each
 * Parcelable class reads its fields in its protected Parcel constructor in exactly the order its
 * writeToParcel writes them. Nested values go out through writeParcelable and come back through
 * readParcelable with the nested class's class loader, so a null written on one side reads back as
 * null. There are no setters, so in the code shown only the Parcel constructors fill the fields.
 * Callers reach the policy through getData().getAdPolicy(), and either step can be null.
 */
package com.ixtatec.assistant.ad.config;

import android.os.Parcel;
import android.os.Parcelable;

public class AdPolicyModel implements Parcelable {
    private DataBean data;
    private int rc;
    private String msg;
    private TipsBean tips;

    public DataBean getData() {
        return this.data;
    }

    public int getRc() {
        return this.rc;
    }

    /**
     * Has no fields. writeToParcel writes nothing and the Parcel constructor reads nothing, so the
     * pair stays in step. Any field added here must be added to both methods.
     */
    public static class TipsBean implements Parcelable {
        public static final Creator<TipsBean> CREATOR = new Creator<TipsBean>() {
            @Override
            public TipsBean createFromParcel(Parcel in) {
                return new TipsBean(in);
            }

            @Override
            public TipsBean[] newArray(int size) {
                return new TipsBean[size];
            }
        };

        public TipsBean() {
        }

        protected TipsBean(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }


    public static class DataBean implements Parcelable {
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
        private PolicyTTLModel adPolicy;

        public DataBean() {
        }

        /**
         * Reads the one value that writeToParcel writes, using PolicyTTLModel's class loader so
         * that readParcelable can find that class's CREATOR.
         */
        protected DataBean(Parcel in) {
            adPolicy = in.readParcelable(PolicyTTLModel.class.getClassLoader());
        }

        public PolicyTTLModel getAdPolicy() {
            return this.adPolicy;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(adPolicy, flags);
        }
    }

    public AdPolicyModel() {
    }

    /**
     * Reads msg, tips, data and rc in the same order writeToParcel writes them. Changing one side
     * alone would misread every field after the change.
     */
    protected AdPolicyModel(Parcel in) {
        msg = in.readString();
        tips = in.readParcelable(TipsBean.class.getClassLoader());
        data = in.readParcelable(DataBean.class.getClassLoader());
        rc = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeParcelable(tips, flags);
        dest.writeParcelable(data, flags);
        dest.writeInt(rc);
    }

    public static final Creator<AdPolicyModel> CREATOR = new Creator<AdPolicyModel>() {
        @Override
        public AdPolicyModel createFromParcel(Parcel in) {
            return new AdPolicyModel(in);
        }

        @Override
        public AdPolicyModel[] newArray(int size) {
            return new AdPolicyModel[size];
        }
    };
}
