/*
 * Carries one downloadable item's descriptive data, download progress, plugin details and install
 * outcome between Android components by flattening itself into a Parcel. writeToParcel emits every
 * field in one fixed sequence, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same sequence. The two lists must change together: a field added to one and not the
 * other shifts every later read. The no-argument constructor leaves every field at its Java
 * default.
 */
package com.ixtatec.assistant.utilities.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo implements Parcelable {

    /**
     * Reads fields strictly in the order writeToParcel writes them, which differs from the
     * declaration order below. For example, downloadType is read after gpuRendererList even though
     * it is declared after gameDesc.
     */
    protected DownloadInfo(Parcel in) {
        downloadId = in.readLong();
        downloadUrl = in.readString();
        buttonText = in.readString();
        buttonColor = in.readString();
        gameId = in.readString();
        pkgName = in.readString();
        // createStringArrayList builds a new list from what writeStringList wrote, and returns
        // null when a null list was written.
        filterPkgNames = in.createStringArrayList();
        // readValue pairs with writeValue, which tags the value's type, so a null verCode or
        // ggVerCode comes back as null instead of being forced to 0.
        verCode = (Integer) in.readValue(Integer.class.getClassLoader());
        ggVerCode = (Integer) in.readValue(Integer.class.getClassLoader());
        minSdk = in.readInt();
        // readList appends into an existing list, so a fresh one is created first; a null list
        // written by writeList comes back here as an empty list.
        gpuRendererList = new ArrayList<Integer>();
        in.readList(gpuRendererList, Integer.class.getClassLoader());
        downloadType = in.readInt();
        glesVersion = in.readInt();
        gameName = in.readString();
        iconUrl = in.readString();
        gameDesc = in.readString();
        progress = in.readInt();
        // Booleans travel as single bytes: any nonzero byte reads as true, matching the 1 or 0
        // written in writeToParcel.
        dependGooglePlay = in.readByte() != 0;
        dependCheck = in.readByte() != 0;
        supportCenterPlugin = in.readByte() != 0;
        supportPlugins = in.readByte() != 0;
        supportDuplicate = in.readByte() != 0;
        supportAccount = in.readByte() != 0;
        supportBox = in.readByte() != 0;
        finishedSize = in.readLong();
        totalSize = in.readLong();
        currSpeed = in.readLong();
        downloadStatus = in.readInt();
        downloadNetStatus = in.readInt();
        downloadPath = in.readString();
        versionName = in.readString();
        gameSize = in.readLong();
        size = in.readLong();
        isHideProgress = in.readByte() != 0;
        isUpgrade = in.readByte() != 0;
        isPlugin = in.readByte() != 0;
        pluginId = in.readString();
        pluginPackageName = in.readString();
        pluginPrice = in.readLong();
        pluginCheckedStatus = in.readInt();
        currentActivity = in.readString();
        fromParam = in.readString();
        installPath = in.readString();
        installResult = in.readInt();
    }

    /**
     * Rebuilds instances when a Parcel is read through this class's CREATOR; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format and must match the Parcel constructor field for
        // field; for example, the seven depend and support flags go out as seven bytes between
        // progress and finishedSize.
        dest.writeLong(downloadId);
        dest.writeString(downloadUrl);
        dest.writeString(buttonText);
        dest.writeString(buttonColor);
        dest.writeString(gameId);
        dest.writeString(pkgName);
        dest.writeStringList(filterPkgNames);
        // writeValue is used because verCode and ggVerCode are boxed and may be null; writeInt
        // would unbox them and throw on null.
        dest.writeValue(verCode);
        dest.writeValue(ggVerCode);
        dest.writeInt(minSdk);
        dest.writeList(gpuRendererList);
        dest.writeInt(downloadType);
        dest.writeInt(glesVersion);
        dest.writeString(gameName);
        dest.writeString(iconUrl);
        dest.writeString(gameDesc);
        dest.writeInt(progress);
        dest.writeByte((byte) (dependGooglePlay ? 1 : 0));
        dest.writeByte((byte) (dependCheck ? 1 : 0));
        dest.writeByte((byte) (supportCenterPlugin ? 1 : 0));
        dest.writeByte((byte) (supportPlugins ? 1 : 0));
        dest.writeByte((byte) (supportDuplicate ? 1 : 0));
        dest.writeByte((byte) (supportAccount ? 1 : 0));
        dest.writeByte((byte) (supportBox ? 1 : 0));
        dest.writeLong(finishedSize);
        dest.writeLong(totalSize);
        dest.writeLong(currSpeed);
        dest.writeInt(downloadStatus);
        dest.writeInt(downloadNetStatus);
        dest.writeString(downloadPath);
        dest.writeString(versionName);
        dest.writeLong(gameSize);
        dest.writeLong(size);
        dest.writeByte((byte) (isHideProgress ? 1 : 0));
        dest.writeByte((byte) (isUpgrade ? 1 : 0));
        dest.writeByte((byte) (isPlugin ? 1 : 0));
        dest.writeString(pluginId);
        dest.writeString(pluginPackageName);
        dest.writeLong(pluginPrice);
        dest.writeInt(pluginCheckedStatus);
        dest.writeString(currentActivity);
        dest.writeString(fromParam);
        dest.writeString(installPath);
        dest.writeInt(installResult);
    }

    private long downloadId;
    private String downloadUrl;
    private String buttonText;
    private String buttonColor;

    private String gameId;
    private String pkgName;
    private List<String> filterPkgNames;
    private Integer verCode;
    private Integer ggVerCode;
    private int minSdk;
    private List<Integer> gpuRendererList;
    private String gameName;
    private String iconUrl;
    private String gameDesc;

    private int downloadType;
    private int glesVersion;
    private int progress;
    private boolean dependGooglePlay;
    private boolean dependCheck;
    private boolean supportCenterPlugin;
    private boolean supportPlugins;

    private boolean supportDuplicate;
    private boolean supportAccount;
    private boolean supportBox;


    private long finishedSize;
    private long totalSize;
    private long currSpeed;
    private int downloadStatus;

    private int downloadNetStatus;
    private String downloadPath;
    private String versionName;
    private long gameSize;
    private long size;
    private boolean isHideProgress;

    private boolean isUpgrade;
    private boolean isPlugin;//是否是下载的插件
    private String pluginId;
    private String pluginPackageName;//用于插件的包名
    private long pluginPrice;//用于下载插件的组件价格
    private int pluginCheckedStatus;//用于下载插件的组件的验证状态
    private String currentActivity;//当前页
    private String fromParam;
    private String installPath;
    private int installResult;


    /**
     * Leaves references null, numbers 0 and flags false; writeToParcel still works on such an
     * instance, since null strings, lists and boxed integers are all written as null markers.
     */
    public DownloadInfo() {
    }
}
