package com.melvabex.sandbox.service;

import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.server.acc.AltAccountManager;
import com.melvabex.sandbox.server.acc.AltContentService;

/**
 * The host's answer to a stub process's init call: who it runs for and the host binders it talks
 * to. Binders travel as binders; in the host's own process they come back as the same objects.
 */
public class AltClientConfig implements Parcelable {
    public int vuid;
    public int vpid;
    public String processName;
    public String hostedPackage;
    public String initPackage;
    public String corePackage;
    public AltActivityManager altActivityManager;
    public AltPackageManager altPackageManager;
    public AltAccountManager altAccountManager;
    public SerialRegistry altServiceManager;
    public AltContentService altContentService;
    public AltCapabilities capabilities;
    public boolean isSupportGms;
    public int sigFlag;
    public Signature hostSignature;
    public AltUser altUser;
    public int remoteUid;

    public AltClientConfig() {
    }

    protected AltClientConfig(Parcel in) {
        vuid = in.readInt();
        vpid = in.readInt();
        processName = in.readString();
        hostedPackage = in.readString();
        initPackage = in.readString();
        corePackage = in.readString();
        altActivityManager = AltActivityManager.ActivityManagerStub.asInterface(in.readStrongBinder());
        altPackageManager = (AltPackageManager) local(in.readStrongBinder(), AltPackageManager.class);
        altAccountManager = (AltAccountManager) local(in.readStrongBinder(), AltAccountManager.class);
        altServiceManager = (SerialRegistry) local(in.readStrongBinder(), SerialRegistry.class);
        altContentService = (AltContentService) local(in.readStrongBinder(), AltContentService.class);
        capabilities = in.readParcelable(AltCapabilities.class.getClassLoader());
        isSupportGms = in.readInt() != 0;
        sigFlag = in.readInt();
        hostSignature = in.readParcelable(Signature.class.getClassLoader());
        altUser = in.readParcelable(AltUser.class.getClassLoader());
        remoteUid = in.readInt();
    }

    /**
     * The binder itself when it is an object of the given type in this process, else null.
     */
    private static Object local(IBinder binder, Class<?> type) {
        return type.isInstance(binder) ? binder : null;
    }

    private static IBinder binder(Object o) {
        return o instanceof IBinder ? (IBinder) o : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vuid);
        dest.writeInt(vpid);
        dest.writeString(processName);
        dest.writeString(hostedPackage);
        dest.writeString(initPackage);
        dest.writeString(corePackage);
        dest.writeStrongBinder(altActivityManager != null ? altActivityManager.asBinder() : null);
        dest.writeStrongBinder(binder(altPackageManager));
        dest.writeStrongBinder(binder(altAccountManager));
        dest.writeStrongBinder(binder(altServiceManager));
        dest.writeStrongBinder(binder(altContentService));
        dest.writeParcelable(capabilities, flags);
        dest.writeInt(isSupportGms ? 1 : 0);
        dest.writeInt(sigFlag);
        dest.writeParcelable(hostSignature, flags);
        dest.writeParcelable(altUser, flags);
        dest.writeInt(remoteUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltClientConfig> CREATOR = new Creator<AltClientConfig>() {
        @Override
        public AltClientConfig createFromParcel(Parcel in) {
            return new AltClientConfig(in);
        }

        @Override
        public AltClientConfig[] newArray(int size) {
            return new AltClientConfig[size];
        }
    };
}
