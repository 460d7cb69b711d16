package com.melvabex.sandbox.service;

import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.server.acc.AltAccountService;

/**
 * The host's answer to a stub process's init call: who it runs for and the host binders it talks
 * to. Binders travel as binders and are read back through their interface's asInterface: the same
 * objects in the host's own process, proxies that call the host in a stub process.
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
    public AltAccountService altAccountManager;
    public SerialRegistry altServiceManager;
    public IBinder altContentService;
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
        altPackageManager = AltBinder.asInterface(in.readStrongBinder(), AltPackageManager.class);
        altAccountManager = AltBinder.asInterface(in.readStrongBinder(), AltAccountService.class);
        altServiceManager = AltBinder.asInterface(in.readStrongBinder(), SerialRegistry.class);
        altContentService = in.readStrongBinder();
        capabilities = in.readParcelable(AltCapabilities.class.getClassLoader());
        isSupportGms = in.readInt() != 0;
        sigFlag = in.readInt();
        hostSignature = in.readParcelable(Signature.class.getClassLoader());
        altUser = in.readParcelable(AltUser.class.getClassLoader());
        remoteUid = in.readInt();
    }

    private static IBinder binder(IInterface o) {
        return o != null ? o.asBinder() : null;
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
        dest.writeStrongBinder(altContentService);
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
