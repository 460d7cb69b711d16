/*
 * Parcelable shape of an ad response: a message, a return code rc, a tips object, and a data
 * object holding a show-message and the list of AdSelfModel ads. Each level writes and reads only
 * its own fields. Nested objects are handed to their own writeToParcel and Creator, so the whole
 * tree rebuilds from one parcel. Callers reach the ads through getData().getAds(); msg, tips and
 * the show-message have no getters here.
 */
package com.ixtatec.assistant.ad.self;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdSelfWrapperEntity implements Parcelable {
    private String msg;
    private TipsBean tips;
    private DataBean data;
    private int rc;

    public AdSelfWrapperEntity() {
    }

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Mirrors writeToParcel: msg, tips, data, rc. Each readParcelable gets the nested class's
     * loader so its Creator can be found, and a null written by writeParcelable reads back as
     * null.
     */
    protected AdSelfWrapperEntity(Parcel in) {
        msg = in.readString();
        tips = in.readParcelable(TipsBean.class.getClassLoader());
        data = in.readParcelable(DataBean.class.getClassLoader());
        rc = in.readInt();
    }

    public static final Creator<AdSelfWrapperEntity> CREATOR = new Creator<AdSelfWrapperEntity>() {
        @Override
        public AdSelfWrapperEntity createFromParcel(Parcel in) {
            return new AdSelfWrapperEntity(in);
        }

        @Override
        public AdSelfWrapperEntity[] newArray(int size) {
            return new AdSelfWrapperEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(msg);
        parcel.writeParcelable(tips, i);
        parcel.writeParcelable(data, i);
        parcel.writeInt(rc);
    }

    /**
     * Has no fields: writeToParcel writes nothing and the parcel constructor reads nothing, so a
     * round trip keeps only whether a TipsBean was present.
     */
    public static class TipsBean implements Parcelable {

        public TipsBean() {
        }

        protected TipsBean(Parcel in) {
        }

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

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
        }
    }

    public static class DataBean implements Parcelable {
        public DataBean() {
        }

        /**
         * Reads showMsg before ads, matching writeToParcel. The ads are rebuilt with
         * AdSelfModel.CREATOR to pair with writeTypedList, and a null list comes back as null.
         */
        protected DataBean(Parcel in) {
            showMsg = in.readParcelable(ShowMsgBean.class.getClassLoader());
            ads = in.createTypedArrayList(AdSelfModel.CREATOR);
        }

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

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeParcelable(showMsg, i);
            parcel.writeTypedList(ads);
        }

        private ShowMsgBean showMsg;

        private List<AdSelfModel> ads;

        public List<AdSelfModel> getAds() {
            return ads;
        }


        /**
         * Holds a message and a show flag. The flag crosses the parcel as one byte, 1 for true and
         * 0 for false, and any nonzero byte reads back as true.
         */
        public static class ShowMsgBean implements Parcelable {

            public ShowMsgBean() {
            }

            protected ShowMsgBean(Parcel in) {
                msg = in.readString();
                is_show = in.readByte() != 0;
            }

            public static final Creator<ShowMsgBean> CREATOR = new Creator<ShowMsgBean>() {
                @Override
                public ShowMsgBean createFromParcel(Parcel in) {
                    return new ShowMsgBean(in);
                }

                @Override
                public ShowMsgBean[] newArray(int size) {
                    return new ShowMsgBean[size];
                }
            };

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(msg);
                parcel.writeByte((byte) (is_show ? 1 : 0));
            }

            private String msg;
            private boolean is_show;

        }
    }
}
