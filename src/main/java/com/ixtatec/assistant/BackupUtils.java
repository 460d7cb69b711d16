package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.melvabex.sandbox.core.PackageManagerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

public class BackupUtils {

    public static ZipParameters newZipParams() {
        ZipParameters zipParams = new ZipParameters();
        // deflate compression
        zipParams.setCompressionMethod(8);

        // Set the compression level
        zipParams.setCompressionLevel(5);
        return zipParams;
    }

    /**
     * 列出某个路径下的子文件夹
     */
    public static List<File> listSubDirs(final String rootPath) {

        List<File> list = null;
        File root = new File(rootPath);
        if (!root.exists()) {
            return new ArrayList<File>();
        }
        File[] subFiles = root.listFiles();
        if (subFiles == null) {
            return new ArrayList<File>();
        }
        list = new ArrayList<File>();
        for (File subFile : subFiles) {
            if (subFile.isDirectory()) {
                list.add(subFile);
            }
        }
        return list;
    }

    /**
     * 解压zip文件到某个路径下
     */
    public static void unzip(String targetPath, String zipPath) throws ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        if (zipFile.isValidZipFile()) {
            zipFile.extractAll(targetPath);
        }
    }

    private static void addFilesToZip(String folderPath, String zipFileDir, String prefix, ZipFile zipFile, ZipParameters zipParams, String pkgName, List<String> includes, List<String> excludes) throws Exception {
        File f = null;
        // Only one of includes / excludes is used; if both or neither are set nothing is added
        if (includes.isEmpty() && !excludes.isEmpty()) {

            f = new File(folderPath + (TextUtils.isEmpty(prefix) ? "" : prefix));
            if (f.exists() && !matchesAny(excludes, prefix)) {
                if (f.isFile()) {
                    zipParams.setRootFolderInZip(zipFileDir);
                    zipFile.addFile(f, zipParams);
                } else {

                    String[] sfiles = f.list();
                    if (sfiles != null) {
                        for (int i = 0; i < sfiles.length; i++) {
                            addFilesToZip(folderPath, prefix, TextUtils.isEmpty(prefix) ? sfiles[i] : prefix + File.separator + sfiles[i], zipFile, zipParams, pkgName, includes, excludes);
                        }
                    }
                }
            }
        } else if (!includes.isEmpty() && excludes.isEmpty()) {
            f = new File(folderPath + (TextUtils.isEmpty(prefix) ? "" : prefix));
            if (f.exists()) {
                if (f.isFile()) {
                    if (matchesAny(includes, prefix)) {
                        zipParams.setRootFolderInZip(zipFileDir);
                        zipFile.addFile(f, zipParams);
                    }
                } else {
                    String[] sfiles = f.list();
                    if (sfiles != null) {
                        for (int i = 0; i < sfiles.length; i++) {
                            addFilesToZip(folderPath, prefix, TextUtils.isEmpty(prefix) ? sfiles[i] : prefix + File.separator + sfiles[i], zipFile, zipParams, pkgName, includes, excludes);
                        }
                    }
                }
            }
        }
    }

    /**
     * 对某游戏的数据进行压缩备份
     */
    public static boolean backup(Context context, File targetFile, String pkgName) throws Exception {
        Logger.debug("<backupFolder> backrule package %s ", " === " + AppUtils.getSelectGamePkgName());
        if (TextUtils.isEmpty(AppUtils.getSelectGamePkgName())) {
            return false;
        }

        ConfigBean.BackupRule backupRule = JsonUtils.fromJson(AppUtils.getBackupRule(AppUtils.getSelectGamePkgName()), ConfigBean.BackupRule.class);

        ConfigBean.BackupRule.BackupFiles backupFiles = backupRule.getBackupFiles();
        if (backupFiles == null) {
            return false;
        }
        ConfigBean.BackupRule.DataData dataRule = backupFiles.getDataRule();
        ConfigBean.BackupRule.SdcardData sdcardRule = backupFiles.getSdcardDataRule();
        ConfigBean.BackupRule.SdcardRoot rootRule = backupFiles.getSdcardRootRule();

        List<String> dataIncludes = new ArrayList<String>();
        List<String> dataExcludes = new ArrayList<String>();
        List<String> sdcardIncludes = new ArrayList<String>();
        List<String> sdcardExcludes = new ArrayList<String>();
        List<String> rootIncludes = new ArrayList<String>();
        List<String> rootExcludes = new ArrayList<String>();

        if (dataRule == null && sdcardRule == null && rootRule == null) {
            return false;
        }

        if (dataRule != null) {
            if (dataRule.getIncludes() != null) {
                dataIncludes.addAll(dataRule.getIncludes());
            }
            if (dataRule.getExcludes() != null) {
                dataExcludes.addAll(dataRule.getExcludes());
            }
        }
        if (sdcardRule != null) {
            if (sdcardRule.getIncludes() != null) {
                sdcardIncludes.addAll(sdcardRule.getIncludes());
            }
            if (sdcardRule.getExcludes() != null) {
                sdcardExcludes.addAll(sdcardRule.getExcludes());
            }
        }
        if (rootRule != null) {
            if (rootRule.getIncludes() != null) {
                rootIncludes.addAll(rootRule.getIncludes());
            }
            if (rootRule.getExcludes() != null) {
                rootExcludes.addAll(rootRule.getExcludes());
            }
        }

        final File root = targetFile;
        root.mkdirs();


        String dataFolder = AppInviteContent.Builder.getSandboxAppDir(pkgName);
        File dataFile = new File(root, "data.zip");
        ZipFile zipFile = new ZipFile(dataFile);
        zipFile.setFileNameCharset("GBK");
        if (!TextUtils.isEmpty(dataFolder)) {
            File externalFile = new File(dataFolder);
            List<File> dataFiles = new ArrayList<File>();
            addFilesToZip(externalFile.getParent() + File.separator + externalFile.getName() + File.separator, null, "", zipFile, newZipParams(), pkgName, dataIncludes, dataExcludes);
        }

        String sdcardDataFolder = PackageManagerProxy.getExternalPackageDir(BoxApplication.getInstance().getSandboxUid(), pkgName);
        File sdcardDataFile = new File(root, "SdcardData.zip");
        ZipFile zipFileSdcardData = new ZipFile(sdcardDataFile);
        zipFileSdcardData.setFileNameCharset("GBK");
        if (!TextUtils.isEmpty(sdcardDataFolder)) {
            File externalFile = new File(sdcardDataFolder);
            addFilesToZip(externalFile.getParent() + File.separator + externalFile.getName() + File.separator, null, "", zipFileSdcardData, newZipParams(), pkgName, sdcardIncludes, sdcardExcludes);
        }

        String sdcardRootFolder = PackageManagerProxy.getExternalUserDirSimple(BoxApplication.getInstance().getSandboxUid()) + "Android/data/";
        File sdcardRootFile = new File(root, "SdcardRoot.zip");
        ZipFile zipFileSdcardRoot = new ZipFile(sdcardRootFile);
        zipFileSdcardRoot.setFileNameCharset("GBK");
        if (!TextUtils.isEmpty(sdcardRootFolder)) {
            File externalFile = new File(sdcardRootFolder);
            addFilesToZip(externalFile.getParent() + File.separator + externalFile.getName() + File.separator, null, "", zipFileSdcardRoot, newZipParams(), pkgName, rootIncludes, rootExcludes);
        }

        return true;
    }

    /**
     * 对某游戏还原压缩备份信息
     */
    public static boolean restore(Context context, String backupFile, String packageName, String rule) {
        boolean flag = false;
        String dataFolder = AppInviteContent.Builder.getSandboxAppDir(packageName);
        String sdcardRootFolder = PackageManagerProxy.getExternalUserDirSimple(BoxApplication.getInstance().getSandboxUid()) + "Android/data/";
        String sdcardDataFolder = PackageManagerProxy.getExternalPackageDir(BoxApplication.getInstance().getSandboxUid(), packageName);

        ensureDir(dataFolder);
        ensureDir(sdcardDataFolder);
        ensureDir(sdcardRootFolder);

        try {
            File f = new File(backupFile);
            if (!f.exists()) {
                return false; // 存档不存在
            }

            if (f.isDirectory()) {
                String[] handledFiles = f.list();
                if (handledFiles == null) {
                    return false;
                }
                for (int i = 0; i < handledFiles.length; i++) {
                    if ("data.zip".equals(handledFiles[i])) {
                        unzip(dataFolder, backupFile + File.separator + handledFiles[i]);
                    } else if ("SdcardData.zip".equals(handledFiles[i])) {
                        unzip(sdcardDataFolder, backupFile + File.separator + handledFiles[i]);
                    } else if ("SdcardRoot.zip".equals(handledFiles[i])) {
                        unzip(sdcardRootFolder, backupFile + File.separator + handledFiles[i]);
                    }
                }
            } else {
                unzip(dataFolder, backupFile);
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean matchesAny(List<String> regrexs, String string) {
        if (regrexs == null || regrexs.isEmpty()) {
            return false;
        } else {
            for (String regrex : regrexs) {
                if (string.matches(regrex)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void ensureDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
