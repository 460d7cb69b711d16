/*
 * Holds a message, tips, a data section and an int rc for a video plugin update, together with
 * nested parts, each of which can be flattened into a Parcel. Parceling is recursive:
 * writeToParcel writes msg, then tips and data through writeParcelable, which calls the nested
 * writeToParcel methods. The Parcel constructors read everything back in the same order, using
 * each nested class's loader to find its CREATOR. Callers reach the update URL and version code
 * through getData and then getUpdatePluginData; either step yields null when that section was
 * never set.
 */
package com.ixtatec.assistant.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPluginUpdateEntity implements Parcelable {
    private String msg;
    private TipsBean tips;
    private DataBean data;
    private int rc;

    public VideoPluginUpdateEntity() {
    }

    /**
     * Returns the stored DataBean as is. It is null when the object came from the no-argument
     * constructor and was never filled, or when null was parceled.
     */
    public final DataBean getData() {
        return data;
    }


    /**
     * Carries no state: both writeToParcel and the Parcel constructor do nothing, so only whether
     * a TipsBean was present survives a round trip.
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

    /**
     * Groups the plugin update details and the display message; each is parceled as its own
     * Parcelable, so either may be null.
     */
    public static class DataBean implements Parcelable {
        private UpdatePluginDataBean update_plugin_data;
        private ShowMsgBean showMsg;

        public DataBean() {
        }

        public final UpdatePluginDataBean getUpdatePluginData() {
            return update_plugin_data;
        }


        /**
         * Holds the url and verCode of the plugin update, written and read as a string followed by
         * an int.
         */
        public static class UpdatePluginDataBean implements Parcelable {
            public UpdatePluginDataBean() {
            }

            protected UpdatePluginDataBean(Parcel in) {
                url = in.readString();
                verCode = in.readInt();
            }

            public static final Creator<UpdatePluginDataBean> CREATOR = new Creator<UpdatePluginDataBean>() {
                @Override
                public UpdatePluginDataBean createFromParcel(Parcel in) {
                    return new UpdatePluginDataBean(in);
                }

                @Override
                public UpdatePluginDataBean[] newArray(int size) {
                    return new UpdatePluginDataBean[size];
                }
            };

            public final String getUrl() {
                return url;
            }

            private String url;

            /**
             * verCode is a primitive int, so a value that was never set reads as 0, not null.
             */
            public final int getVerCode() {
                return verCode;
            }

            private int verCode;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
                dest.writeInt(verCode);
            }
        }

        /**
         * Holds message text plus a show flag; the flag is carried as a byte, 1 for true, and any
         * nonzero byte reads back as true.
         */
        public static class ShowMsgBean implements Parcelable {
            public ShowMsgBean() {
            }

            protected ShowMsgBean(Parcel in) {
                msg = in.readString();
                isShow = in.readByte() != 0;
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

            private String msg;
            private boolean isShow;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(msg);
                dest.writeByte((byte) (isShow ? 1 : 0));
            }
        }

        protected DataBean(Parcel in) {
            // The class loader lets readParcelable resolve the class name that writeParcelable
            // recorded; a field written as null reads back as null.
            update_plugin_data = in.readParcelable(UpdatePluginDataBean.class.getClassLoader());
            showMsg = in.readParcelable(ShowMsgBean.class.getClassLoader());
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the class name before the object's own data, so the order
            // here must match the two reads in the Parcel constructor.
            dest.writeParcelable(update_plugin_data, flags);
            dest.writeParcelable(showMsg, flags);
        }
    }

    /**
     * Reads msg, tips, data and rc in the order writeToParcel writes them; nested objects are
     * rebuilt through their own CREATORs.
     */
    protected VideoPluginUpdateEntity(Parcel in) {
        msg = in.readString();
        tips = in.readParcelable(TipsBean.class.getClassLoader());
        data = in.readParcelable(DataBean.class.getClassLoader());
        rc = in.readInt();
    }

    public static final Creator<VideoPluginUpdateEntity> CREATOR = new Creator<VideoPluginUpdateEntity>() {
        @Override
        public VideoPluginUpdateEntity createFromParcel(Parcel in) {
            return new VideoPluginUpdateEntity(in);
        }

        @Override
        public VideoPluginUpdateEntity[] newArray(int size) {
            return new VideoPluginUpdateEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * rc is written last, after the nested parcelables, so a reader reaches it only after reading
     * both nested payloads in full.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeParcelable(tips, flags);
        dest.writeParcelable(data, flags);
        dest.writeInt(rc);
    }
}
