/*
 * Holds a set of ad slot policies along with a TTL value, a version code, a channel, a timestamp
 * and two string ids, and carries them across Android Parcels. The policy list is rebuilt through
 * PolicyModel.CREATOR, so each entry follows PolicyModel's own field order. Only lastTimes has a
 * setter; in the code shown, the Parcel constructor sets all the other fields.
 */
package com.ixtatec.assistant.ad.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings("NullableProblems")
public class PolicyTTLModel implements Parcelable {
    private int policyTTL;
    private List<PolicyModel> policy;

    public int getVerCode() {
        return verCode;
    }

    private int verCode;
    private String channel;

    public long getLastTimes() {
        return lastTimes;
    }

    public void setLastTimes(long lastTimes) {
        this.lastTimes = lastTimes;
    }

    private long lastTimes;

    public String getBdAid() {
        return bdAid;
    }

    public String getGdtAid() {
        return gdtAid;
    }

    private String bdAid;
    private String gdtAid;

    public static final Creator<PolicyTTLModel> CREATOR = new Creator<PolicyTTLModel>() {
        @Override
        public PolicyTTLModel createFromParcel(Parcel in) {
            return new PolicyTTLModel(in);
        }

        @Override
        public PolicyTTLModel[] newArray(int size) {
            return new PolicyTTLModel[size];
        }
    };

    public PolicyTTLModel() {
    }

    /**
     * Reads policyTTL, policy, verCode, channel, lastTimes, bdAid and gdtAid in the order
     * writeToParcel writes them. lastTimes is a long, so reading it as an int would misalign every
     * field after it.
     */
    protected PolicyTTLModel(Parcel in) {
        policyTTL = in.readInt();
        policy = in.createTypedArrayList(PolicyModel.CREATOR);
        verCode = in.readInt();
        channel = in.readString();
        lastTimes = in.readLong();
        bdAid = in.readString();
        gdtAid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPolicyTTL() {
        return policyTTL;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by this model.
     */
    public List<PolicyModel> getPolicy() {
        return policy;
    }


    @Override
    public String toString() {
        return "PolicyTTLModel{" +
                "policyTTL=" + policyTTL +
                ", policy=" + policy +
                ", verCode=" + verCode +
                ", channel='" + channel + '\'' +
                ", lastTimes=" + lastTimes +
                ", bdAid='" + bdAid + '\'' +
                ", gdtAid='" + gdtAid + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(policyTTL);
        dest.writeTypedList(policy);
        dest.writeInt(verCode);
        dest.writeString(channel);
        dest.writeLong(lastTimes);
        dest.writeString(bdAid);
        dest.writeString(gdtAid);
    }
}
