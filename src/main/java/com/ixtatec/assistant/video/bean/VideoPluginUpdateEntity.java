/*
 * Parcelable model for a video plugin update response, made of a message, a tips block, a data
 * block and an rc code. The data block holds a show-message block and the plugin update data,
 * which is a url and a version code. Each class writes its fields in writeToParcel and reads them
 * back in the same order in its Parcel constructor, which its CREATOR calls. Nested beans are
 * written with writeParcelable and read back with their own class loader. Only data, the update
 * data, url and verCode have getters.
 */
package com.ixtatec.assistant.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPluginUpdateEntity implements Parcelable {
    private String msg;
    private TipsBean tips;
    private DataBean data;
    private int rc;

    /**
     * Reads msg, tips, data and rc in the order writeToParcel writes them; changing one order
     * without the other corrupts every later field.
     */
    protected VideoPluginUpdateEntity(Parcel in) {
        msg = in.readString();
        // The nested class's loader lets the Parcel find its CREATOR; a null written by
        // writeParcelable reads back as null.
        tips = in.readParcelable(TipsBean.class.getClassLoader());
        data = in.readParcelable(DataBean.class.getClassLoader());
        rc = in.readInt();
    }

    public VideoPluginUpdateEntity() {
    }

    public final DataBean getData() {
        return data;
    }

    @Override
    public int describeContents() {
        // 0 means none of these objects holds file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeParcelable(tips, flags);
        dest.writeParcelable(data, flags);
        dest.writeInt(rc);
    }

    /**
     * Parcelable requires a static field named exactly CREATOR to rebuild instances from a Parcel.
     */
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

    public static class DataBean implements Parcelable {
        private ShowMsgBean showMsg;
        private UpdatePluginDataBean update_plugin_data;


        /**
         * Reads update_plugin_data before showMsg, the reverse of the field declarations but the
         * same as writeToParcel.
         */
        protected DataBean(Parcel in) {
            update_plugin_data = in.readParcelable(UpdatePluginDataBean.class.getClassLoader());
            showMsg = in.readParcelable(ShowMsgBean.class.getClassLoader());
        }

        public DataBean() {
        }

        public final UpdatePluginDataBean getUpdatePluginData() {
            return update_plugin_data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(update_plugin_data, flags);
            dest.writeParcelable(showMsg, flags);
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


        public static class ShowMsgBean implements Parcelable {
            private String msg;
            private boolean isShow;

            protected ShowMsgBean(Parcel in) {
                msg = in.readString();
                // The boolean travels as one byte: true is written as 1, and any nonzero byte
                // reads back as true.
                isShow = in.readByte() != 0;
            }

            public ShowMsgBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(msg);
                dest.writeByte((byte) (isShow ? 1 : 0));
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
        }

        public static class UpdatePluginDataBean implements Parcelable {
            private String url;
            private int verCode;

          public UpdatePluginDataBean() {
            }

            /**
             * Reads url and then verCode, the same order writeToParcel uses.
             */
            protected  UpdatePluginDataBean(Parcel in) {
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

            public final int getVerCode() {
                return verCode;
            }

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
    }

    /**
     * Has no fields, so it writes and reads nothing; the parent parcel keeps only whether it was
     * null.
     */
    public static class TipsBean implements Parcelable {

        protected TipsBean(Parcel in) {
        }

        public TipsBean() {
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
