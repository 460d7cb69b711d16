/*
 * Models a check response made of a message, a tips object, a data object holding sign records,
 * and an integer rc, all parcelable so the whole tree can pass between Android components. Each
 * level's Parcel constructor reads its fields in the order its writeToParcel writes them. Nested
 * objects are rebuilt through their own CREATOR, from the deepest level up. Readers reach the sign
 * records through getData and then getSigns. Each SignsBean exposes signature strings, a version
 * code and check parameters.
 */
package com.ixtatec.assistant.terrariabox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameCheckMsgModel implements Parcelable {

    private String msg;
    private TipsBean tips;
    private DataBean data;
    private int rc;

    public GameCheckMsgModel() {
    }

    protected GameCheckMsgModel(Parcel in) {
        msg = in.readString();
        // Each nested bean is read with its own class's loader; a bean written as null comes back
        // null, so getData can return null.
        tips = in.readParcelable(TipsBean.class.getClassLoader());
        data = in.readParcelable(DataBean.class.getClassLoader());
        rc = in.readInt();
    }

    public static final Creator<GameCheckMsgModel> CREATOR = new Creator<GameCheckMsgModel>() {
        @Override
        public GameCheckMsgModel createFromParcel(Parcel in) {
            return new GameCheckMsgModel(in);
        }

        @Override
        public GameCheckMsgModel[] newArray(int size) {
            return new GameCheckMsgModel[size];
        }
    };

    public final DataBean getData() {
        return data;
    }

    public final int getRc() {
        return rc;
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

    /**
     * Has no fields, so its constructor reads nothing and writeToParcel writes nothing. It is
     * still written as a parcelable entry in the parent's stream, which keeps the parent's read
     * order in line with its write order.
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public static class DataBean implements Parcelable {

        private List<SignsBean> signs;

        public DataBean() {
        }

        /**
         * Reads showMsg before signs, the order writeToParcel uses, even though showMsg is
         * declared further down. createTypedArrayList pairs with writeTypedList and builds each
         * element through SignsBean.CREATOR.
         */
        protected DataBean(Parcel in) {
            showMsg = in.readParcelable(ShowMsgBean.class.getClassLoader());
            signs = in.createTypedArrayList(SignsBean.CREATOR);
        }

        /**
         * Returns the stored list, not a copy, so changes a caller makes show up in the next
         * writeToParcel.
         */
        public final List<SignsBean> getSigns() {
            return signs;
        }

        private ShowMsgBean showMsg;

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
            dest.writeParcelable(showMsg, flags);
            dest.writeTypedList(signs);
        }

        public static class ShowMsgBean implements Parcelable {

            private String msg;
            private boolean isShow;

            public ShowMsgBean() {
            }

            protected ShowMsgBean(Parcel in) {
                msg = in.readString();
                // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte
                // reads back as true.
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

        /**
         * One sign record. It has getters but no setters, so in this class its fields are filled
         * only by the Parcel constructor.
         */
        public static class SignsBean implements Parcelable {

            private String pkgName;
            private String signatureMf;
            private int verCode;
            private String signatureRSA;
            private String signatureSf;
            private List<String> checkParams;

            public SignsBean() {
            }

            /**
             * The order pkgName, signatureMf, verCode, signatureRSA, signatureSf, then checkParams
             * must match writeToParcel exactly.
             */
            protected SignsBean(Parcel in) {
                pkgName = in.readString();
                signatureMf = in.readString();
                verCode = in.readInt();
                signatureRSA = in.readString();
                signatureSf = in.readString();
                // createStringArrayList pairs with writeStringList; a null list written there
                // reads back as null, so getCheckParams may return null.
                checkParams = in.createStringArrayList();
            }

            public static final Creator<SignsBean> CREATOR = new Creator<SignsBean>() {
                @Override
                public SignsBean createFromParcel(Parcel in) {
                    return new SignsBean(in);
                }

                @Override
                public SignsBean[] newArray(int size) {
                    return new SignsBean[size];
                }
            };

            public final String getSignatureMf() {
                return signatureMf;
            }

            public final int getVerCode() {
                return verCode;
            }

            public final String getSignatureRSA() {
                return signatureRSA;
            }

            public final String getSignatureSf() {
                return signatureSf;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public final List<String> getCheckParams() {
                return checkParams;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(pkgName);
                dest.writeString(signatureMf);
                dest.writeInt(verCode);
                dest.writeString(signatureRSA);
                dest.writeString(signatureSf);
                dest.writeStringList(checkParams);
            }
        }

    }
}
