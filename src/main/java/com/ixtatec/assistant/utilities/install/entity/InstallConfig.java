/*
 * Carries the install settings read from a game archive's config, with an optional PackageInfo and
 * a map of data paths. As a Parcelable, it can be passed between components. Version codes are
 * kept as strings. GameFile parses them into ints and leaves 0 when a value is not numeric.
 */
package com.ixtatec.assistant.utilities.install.entity;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.terrariabox.MyApplication;

import java.util.HashMap;

public class InstallConfig implements Parcelable{
	public String srcfile;
	public String label;
	public String packageName;
	public String versionName;
	public String versionCode;
	public String ggvercode;
	public String gameid;
	public String iconfile;
	public String pkgfile;
	public String pluginfile;
	public String unzippedPkgfile;
	/**
	 * Defaults to "" rather than null. Reading it back from a parcel replaces it with whatever was
	 * written, which may be null.
	 */
	public String rscEnabled = "";
	public PackageInfo pinfo;
	/**
	 * Initialised here so the Parcel constructor can fill it in place with readMap.
	 */
	public HashMap<String, String> datapathMaps = new HashMap<String, String>();
	
	
	public InstallConfig(){}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them, with packageName after
	 * pkgfile rather than in declaration order. Any new field must be added at the same position
	 * in both methods, or every later field is read into the wrong member.
	 */
	public InstallConfig(Parcel in) {
		srcfile = in.readString();
		label = in.readString();
		versionName = in.readString();
		versionCode = in.readString();
		ggvercode = in.readString();
		gameid = in.readString();
		iconfile = in.readString();
		pkgfile = in.readString();
		packageName = in.readString();
		pluginfile = in.readString();
		unzippedPkgfile = in.readString();
		rscEnabled = in.readString();
        // The application class loader is used to rebuild the PackageInfo and the map values from
        // the parcel.
        pinfo = in.readParcelable(MyApplication.getInstance().getClassLoader());
        in.readMap(datapathMaps, MyApplication.getInstance().getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(srcfile);
		dest.writeString(label);
		dest.writeString(versionName);
		dest.writeString(versionCode);
		dest.writeString(ggvercode);
		dest.writeString(gameid);
		dest.writeString(iconfile);
		dest.writeString(pkgfile);
		dest.writeString(packageName);
		dest.writeString(pluginfile);
		dest.writeString(unzippedPkgfile);
		dest.writeString(rscEnabled);
        dest.writeParcelable(pinfo, 0);
        dest.writeMap(datapathMaps);
	}
	public static final Parcelable.Creator<InstallConfig> CREATOR = new Parcelable.Creator<InstallConfig>() {
	    @Override
	    public InstallConfig createFromParcel(Parcel in) {
	        return new InstallConfig(in);
	    }

	    @Override
	    public InstallConfig[] newArray(int size) {
	        return new InstallConfig[size];
	    }
	};
	
}
