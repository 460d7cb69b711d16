/*
 * Represents a game file on disk and reads its metadata. parse() first treats the file as an
 * archive and reads its cfg.json entry. If that config is complete, label, versions, package name
 * and icon come from it. If it lacks any of them, the package entry is extracted and read through
 * PackageManager. If any step throws, the file itself is read as a package archive instead. Either
 * way the installed flag comes from comparing versionCode and versionName with the installed
 * package of the same name. Call parse() before the getters; until then, string getters return "".
 */
package com.ixtatec.assistant.utilities.install.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.facebook.DeviceHelper;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.FileUtils;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.install.InstallService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The constructors only record the path, so every field stays at its default until parse() runs.
 */
public class GameFile extends File {
	
	private static final long serialVersionUID = 7718168943382591149L;
	private String filePath=null;
	

	private boolean isGazip = false;
	private PackageInfo packageInfo=null;
	private int versionCode;
	private String versionName;
	private String label;
	private long fileLength;
	private String icon;//缓存的icon
	private String packageName;
	private String gameId;
	private String packagePath;//本地文件路径
	private InstallConfig installConfig;
	private PathType pathType;
	private boolean isInstallMagic;//是否已经magic安装了
	private int ggvercode;
	private String packageSrcPath;//包文件路径
	
	private Boolean isInstalled = null;//游戏是否已经安装，versionCode versionName完全一致才视为已安装
	private Boolean isBroken = null;//文件是否损毁
	private Boolean isParsed = false;//是否已经解析过
	private long lastModifiedTime;//最近修改时间
	
	/**
	 * The archive length stored when a complete config was parsed (0 before that), or the live file
	 * length once a package has been parsed.
	 */
	public long getFileLength() {
		if (packageInfo == null) {
			return fileLength;
		}
		return this.length();
	}
	private long downloadId = -1;
	/**
	 * Stable integer codes for where a file was found, so the type can be stored as a number and
	 * read back with valueOf(int).
	 */
	public static enum PathType {
		UNKNOWN(0),
		SDCARD_ROOT(1),
		SYSTEM_DOWNLOADS(2),
		BAIDUPAN_DOWNLOADS(3),
		GA_DOWNLOADS(4),
		GDT_DOWNLOADS(5),
		;
		
		private int pathType;
		private PathType(int value){
			this.pathType = value;
		}
		
		public final int getValue(){
			return pathType;
		}
		
		/**
		 * Overloads the generated valueOf(String); any code outside 1 to 5, such as 0 or 7, maps
		 * to UNKNOWN.
		 */
		public static PathType valueOf(int type){
			switch (type) {
			case 1:
				return SDCARD_ROOT;
			case 2:
				return SYSTEM_DOWNLOADS;
			case 3:
				return BAIDUPAN_DOWNLOADS;
			case 4:
				return GA_DOWNLOADS;
			case 5:
				return GDT_DOWNLOADS;
			default:
				return UNKNOWN;
			}
		}
		
		/**
		 * UNKNOWN has no resource and yields "", so callers should not expect a non-empty label.
		 */
		public static String getPathTypeDesc(PathType type){
			Context cxt = MyApplication.getInstance();
			String ret = "";
			switch (type.getValue()) {
			case 1:
				ret = cxt.getString(R.string.sdcard_root);
				break;
			case 2:
				ret = cxt.getString(R.string.system_downlaod);
				break;
			case 3:
				ret = cxt.getString(R.string.baidupan_download);
				break;	
			case 4:
				ret = cxt.getString(R.string.ga_download);
				break;	
			case 5:
				ret = cxt.getString(R.string.gdt_download);
				break;	
			default:
				break;
			}
			return ret;
		}
	};

	
	
	public int getGGvercode() {
		return ggvercode;
	}
	/**
	 * An unset type reads as GA_DOWNLOADS, not UNKNOWN, so files whose type was never set are
	 * grouped with that source.
	 */
	public PathType getPathType() {
		if (pathType == null) {
			return PathType.GA_DOWNLOADS;
		}
		return pathType;
	}
	public void setPathType(PathType pathType) {
		this.pathType = pathType;
	}
	public GameFile(String path,long downladid) {
		super(path);
		this.filePath=path;
		this.downloadId=downladid;
	}
	public GameFile(String path) {
		super(path);
		this.filePath=path;
	}
	public long getDownloadId() {
		return downloadId;
	}
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	
	/**
	 * Throws only when the fallback read of the file itself as a package archive fails. Any config
	 * or extraction error before that is caught and leads to the fallback. isParsed becomes true
	 * only when this method completes normally.
	 */
	public void parse()throws GameFileParseFailedExpection{
		if (filePath==null) {
			return;
		}
		packagePath = filePath;
		
		try {
			isGazip = true;
			installConfig = InstallService.parseConfig(AppInviteContent.Builder.readZipEntryText(filePath, "cfg.json"));
			// Any empty field among versionName, label, iconfile and versionCode counts as an
			// incomplete config, so the package entry must be read for real metadata.
			if (TextUtils.isEmpty(installConfig.versionName) || TextUtils.isEmpty(installConfig.label)
				|| TextUtils.isEmpty(installConfig.iconfile) || TextUtils.isEmpty(installConfig.versionCode)){
				
				packageSrcPath = AppInviteContent.Builder.extractEntryToCache(filePath, installConfig.pkgfile);
				// An empty extraction result means the file is not a wrapper around a package, so
				// the original file is parsed directly and isGazip is cleared.
				if (TextUtils.isEmpty(packageSrcPath)) {
					isGazip = false;
					packageSrcPath = filePath;
				} else {
					isGazip = true;
				}
				// If this throws, the outer catch parses packagePath once more as a plain package.
				// Only a second failure leaves parse().
				parsePackageArchive(packageSrcPath);
			} else {
				this.gameId = installConfig.gameid;
				this.label = installConfig.label;
				this.versionName = installConfig.versionName;
				// The two parses share one try, so a bad versionCode also leaves ggvercode at 0.
				// For example, versionCode "12a" gives versionCode 0 and ggvercode 0.
				try {
					this.versionCode = Integer.parseInt(installConfig.versionCode);
					this.ggvercode = Integer.parseInt(installConfig.ggvercode);
				} catch (Exception e2) {
				}
				
				packageSrcPath = AppInviteContent.Builder.extractEntryToCache(filePath, installConfig.pkgfile);
				String inconPath = AppInviteContent.Builder.extractEntryToCache(filePath, installConfig.iconfile);
				// The icon is copied to a randomly named file under the app's files directory, so
				// the icon path stays valid after the cache copy changes.
				File tmpFile = new File(MyApplication.getInstance().getFilesDir(), UUID.randomUUID().toString());
				FileUtils.copyFile(new File(inconPath), tmpFile);
				this.icon = tmpFile.getAbsolutePath();
				this.packageName = installConfig.packageName;
				// packageInfo stays null on this path, so getFileLength() returns this stored
				// length instead of reading the file again.
				this.fileLength = this.length();
			}
		} catch (Exception e) {
			isGazip = false;
			parsePackageArchive(packagePath);
		}
		
		// For a complete config, this is the only installed check. A missing package or a null
		// versionName throws, and the catch turns that into false.
		if (isGazip) {
			try {
				PackageInfo info = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
				this.isInstalled = this.versionCode == info.versionCode && this.versionName.equals(info.versionName);
			} catch (Exception e) {
				this.isInstalled = false;
			}
		}
		
		this.isParsed = true;
		return;

	}
	private void parsePackageArchive(String path) throws GameFileParseFailedExpection{
		PackageManager packageManager = MyApplication.getInstance().getPackageManager();
		// A null result is the only failure this method reports by throwing. Later metadata and
		// icon errors are absorbed.
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
		if (packageInfo == null ) {
			throw new GameFileParseFailedExpection("can not parse file:" + path);
		}
		this.packageInfo=packageInfo;
		// getPackageArchiveInfo leaves these paths unset for an uninstalled archive. Pointing them
		// at the archive lets its label and icon resources be loaded.
		this.packageInfo.applicationInfo.sourceDir=path;
		this.packageInfo.applicationInfo.publicSourceDir=path;
		
		this.label = DeviceHelper.apkLabel(packageInfo).toString();
		this.versionName = packageInfo.versionName;
		this.versionCode = packageInfo.versionCode;
		
		// If the manifest has no meta-data, metaData is null and the resulting exception is
		// swallowed, leaving ggvercode and gameId at their earlier values.
		try {
			if (!TextUtils.isEmpty(packageInfo.applicationInfo.metaData.getString("ggvercode"))) {
				this.ggvercode = Integer.parseInt(packageInfo.applicationInfo.metaData.getString("ggvercode"));	
			} 
			this.gameId = packageInfo.applicationInfo.metaData.getString("gameid");
		} catch (Exception e) {
		}
		
		this.packageName = packageInfo.packageName;
		File tmpFile = new File(MyApplication.getInstance().getFilesDir(), UUID.randomUUID().toString());
		Bitmap b = drawableToBitmap(DeviceHelper.apkIcon(packageInfo));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmpFile);
			// PNG is lossless, so the quality argument has no effect. On a write failure, icon is
			// set to null and getIcon() returns "".
			b.compress(Bitmap.CompressFormat.PNG, 80, fos);
			this.icon = tmpFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			this.icon = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		try {
			PackageInfo info = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			this.isInstalled = this.versionCode == info.versionCode && this.versionName.equals(info.versionName);
		} catch (Exception e) {
			this.isInstalled = false;
		}
	}
	
	public PackageInfo getPackageInfo() {
		return packageInfo;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		if (versionName == null) {
			return "";
		}
		return versionName;
	}
	public String getLabel() {
		if (label == null) {
			return "";
		}
		return label;
	}
	public String getIcon() {
		if (icon == null) {
			return "";
		}
		return icon;
	}
	public String getPackageName() {
		if (packageName == null) {
			return "";
		}
		return packageName;
	}
	public String getPackagePath() {
		if (packagePath == null) {
			return "";
		}
		return packagePath;
	}
	public String getGameId() {
		if (gameId == null) {
			return "";
		}
		return gameId;
	}
	public boolean isGaZip() {
		return isGazip;
	}
	public void setGazip(boolean isGazip) {
		this.isGazip = isGazip;
	}
	public Boolean getIsInstalled() {
		if (isInstalled == null) {
			return false;
		}
		return isInstalled;
	}
	public void setIsInstalled(Boolean isInstalled) {
		if (isInstalled == null) {
			this.isInstalled = false;
		} else {
			this.isInstalled = isInstalled;
		}
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public Boolean isBroken() {
		return isBroken;
	}
	public void setBroken() {
		this.isBroken = true;
	}
	public Boolean isParsed() {
		return isParsed;
	}
	public long getLastModifiedTime() {
		return lastModified();
	}
/**
 * A BitmapDrawable's own bitmap is returned as is. Any other drawable is drawn at its intrinsic
 * size, which must be positive, because createBitmap rejects a width or height of zero or less.
 */
public static Bitmap drawableToBitmap(Drawable drawable) {
        
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
@Override
public GameFile getParentFile() {
	return super.getParentFile() == null ? null : new GameFile(super.getParentFile().getPath());
}
public void setInstallMagic(boolean isInstallMagic) {
	this.isInstallMagic = isInstallMagic;
}
public boolean isInstallMagic() {
	return isInstallMagic;
}
public void setPackageSrcPath(String packageSrcPath) {
	this.packageSrcPath = packageSrcPath;
}
public String getPackageSrcPath() {
	return packageSrcPath;
}
public InstallConfig getInstallConfig() {
	return installConfig;
}
@Override
public GameFile[] listFiles() {
	int i = 0;
	int len = super.listFiles() == null ? 0 : super.listFiles().length;
	GameFile[] result = new GameFile[len];
	for(;i < len; i++){
		result[i] = new GameFile(super.listFiles()[i].getPath());
	}
	return result;
}

	
}
