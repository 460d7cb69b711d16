/*
 * Keeps an in-memory registry of apps installed into the sandbox, keyed by package name, and
 * answers package-manager style queries for them. A singleton built from the application context
 * first loads a saved set of hidden components. It then scans the sandbox data directory, parses
 * each stored apk and checks each one against the host's installed copy to set its status.
 * installApk copies or moves an apk in, saves its signatures, extracts native libraries,
 * pre-optimizes its dex and registers it, and uninstallPackage removes the registration. Each of
 * the two maps is guarded by its own monitor, while a separate lock serializes installs.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.DeviceUtils;
import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.s.acc.resolver.ResolverHelper;
import com.melvabex.sandbox.service.AltPackage;
import com.melvabex.sandbox.service.PackageService;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SandboxPackageManager {

    /**
     * Orders query results best-first: higher priority wins, then higher preferredOrder, then an
     * isDefault entry, then higher match, and only full ties compare equal. Example: priorities 5
     * and 0 put the 5 first whatever the other fields hold; with equal priorities, preferredOrder
     * 1 and 2 put the 2 first.
     */
    private static final Comparator<ResolveInfo> resolveInfoComparator = new Comparator<ResolveInfo>() {
        @Override
        public int compare(ResolveInfo resolveInfo, ResolveInfo resolveInfo2) {
            int resolveInfo1Priority = resolveInfo.priority;
            int resolveInfo2Priority = resolveInfo2.priority;
            if (resolveInfo1Priority != resolveInfo2Priority) {
                // Returning -1 for the larger value is what makes Collections.sort place it first.
                return resolveInfo1Priority > resolveInfo2Priority ? -1 : 1;
            }
            int resolveInfo1PreferredOrder = resolveInfo.preferredOrder;
            int resolveInfo2PreferredOrder = resolveInfo2.preferredOrder;
            if (resolveInfo1PreferredOrder != resolveInfo2PreferredOrder) {
                return resolveInfo1PreferredOrder > resolveInfo2PreferredOrder ? -1 : 1;
            }
            if (resolveInfo.isDefault != resolveInfo2.isDefault) {
                return resolveInfo.isDefault
                        ? -1
                        : 1;
            }
            int resolveInfo1Match = resolveInfo.match;
            int resolveInfo2Match = resolveInfo2.match;
            if (resolveInfo1Match != resolveInfo2Match) {
                return resolveInfo1Match > resolveInfo2Match
                        ? -1
                        : 1;
            }
            return 0;
        }
    };

    /**
     * Created lazily by getInstance under the class monitor and kept for the life of the process.
     */
    private static SandboxPackageManager instance;

    /**
     * Held for the whole check-and-install part of installApk, so two installs never interleave;
     * queries do not take it and synchronize on packages instead.
     */
    private Object lock = new Object();

    private Context context;

    /**
     * Parsed sandbox packages keyed by package name, filled by loadInstalledPackages and
     * installPackage; every read and write goes through synchronized(packages).
     */
    private Map<String, ParsedPackage> packages;

    /**
     * Maps a package name to the component names that isComponentAllowed rejects; it is mirrored
     * to the mock.ini file by saveHiddenComponents and guarded by its own monitor.
     */
    private Map<String, Set<String>> hiddenComponents;

    private SandboxPackageManager(Context context) {
        this.context = context;
        packages = new HashMap<String, ParsedPackage>();
        hiddenComponents = new HashMap<String, Set<String>>();
        // Hidden components load before packages, so the checkPackageStatus calls made during
        // loading see the saved hidden-component map.
        loadHiddenComponents();
        loadInstalledPackages();
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton holds no activity
     * or service context; once the instance exists, later calls ignore their argument.
     */
    public static synchronized SandboxPackageManager getInstance(Context context) {
        if (instance == null) {
            instance = new SandboxPackageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds the optimized-dex path for an apk by swapping the last extension of its name for .dex
     * inside dexDir. Example: base.apk with dexDir /x gives /x/base.dex, a name with no dot such
     * as app gives app.dex, and a name already ending in .dex is kept as it is.
     */
    public static String getDexPath(File apkPath, File dexDir) {
        String fileName = apkPath.getName();
        if (!fileName.endsWith(".dex")) {
            int lastDot = fileName.lastIndexOf(".");
            if (lastDot < 0) {
                fileName += ".dex";
            } else {
                // A capacity of lastDot + 4 fits the kept stem plus the four characters of ".dex".
                StringBuilder sb = new StringBuilder(lastDot + 4);
                sb.append(fileName, 0, lastDot);
                sb.append(".dex");
                fileName = sb.toString();
            }
        }

        File result = new File(dexDir, fileName);
        return result.getPath();
    }

    /**
     * Does the file work shared by new and replace installs and reports failure by setting
     * result.resultCode and returning early; on success the code stays as the caller set it. The
     * order matters: the apk is placed, parsed if no holder was given, its signatures saved,
     * native libraries extracted, dex optimized and, last, the holder added to packages. A failure
     * at any step therefore leaves the package unregistered, and the caller deletes its directory.
     */
    private void installPackage(InstallResult result, PackageInfo packageInfo,
                                ParsedPackage holder, String key, String srcApkPath,
                                String destApkPath, String dataFileDir, String dataDirPath,
                                boolean copy) {

        // Creates dataFileDir before the apk is placed, replacing a plain file of that name if one
        // is there.
        prepareDir(dataFileDir);

        try {
            // With copy the source apk stays where it was; otherwise it is renamed, so after a
            // move the caller's original path no longer holds the file.
            if (copy) {
                DeviceUtils.copyFile(srcApkPath, destApkPath);
            } else {
                DeviceUtils.renameFile(srcApkPath, destApkPath);
            }
        } catch (IOException ex) {
            // Can't copy
            result.resultCode = -8;
            return;
        }

        // Only the new-install path arrives without a holder. When signatures are cached under the
        // context's cache directory for this key, they are attached to a parse made with flag 1;
        // otherwise the apk is parsed with flag 3.
        if (holder == null) {
            try {
                Signature[] signatures = readSignatures(cacheFilePath(key));
                if (signatures != null) {
                    holder = ParsedPackage.parse(context, destApkPath, 1);
                    holder.setSignatures(signatures);
                } else {
                    holder = ParsedPackage.parse(context, destApkPath, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.resultCode = -9;
                return;
            }
        }

        // A package with no signatures is refused with -11, the same code used when reading them
        // throws.
        if (packageInfo == null) {
            try {
                packageInfo = holder.getPackageInfo(PackageManager.GET_SIGNATURES);
                if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                    result.resultCode = -11;
                    return;
                }
            } catch (Throwable ex) {
                result.resultCode = -11;
                return;
            }
        }

        // Signatures are written to dataDirPath as numbered files so loadInstalledPackages can
        // restore them on the next start; if writing fails the result is -10.
        boolean isSignatureSaved = saveSignatures(packageInfo, dataDirPath);
        if (!isSignatureSaved) {
            result.resultCode = -10;
            return;
        }

        // Extract native libraries.
        try {
            // Libraries go to the directory for the primary 32-bit ABI, while every ABI the device
            // lists can be a source, in preference order.
            String targetSo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                targetSo = Build.SUPPORTED_32_BIT_ABIS[0];
            } else {
                targetSo = Build.CPU_ABI;
            }
            final String libPath = PackageManagerProxy.getLibraryPath(packageInfo.packageName, targetSo, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                extractLibs(destApkPath, libPath, Build.SUPPORTED_32_BIT_ABIS);
            } else {
                // Before Lollipop the candidate ABIs are CPU_ABI and, when set, CPU_ABI2.
                String[] abis;
                if (Build.CPU_ABI2 != null) {
                    abis = new String[2];
                    abis[0] = Build.CPU_ABI;
                    abis[1] = Build.CPU_ABI2;
                } else {
                    abis = new String[1];
                    abis[0] = Build.CPU_ABI;
                }
                extractLibs(destApkPath, libPath, abis);
            }
        } catch (Exception ex) {
            result.resultCode = -14;
            return;
        }

        // Dex optimization failures are only printed, so they never change the result code.
        loadDexFile(destApkPath);
        synchronized (packages) {
            packages.put(packageInfo.packageName, holder);
        }
    }

    private static void extractLibs(String apkPath, String dirPath, String[] abiLibs)
            throws Exception {
        prepareDir(dirPath);
        ZipFile zipFile = new ZipFile(apkPath);
        try {
            Map<String, Map<String, ZipEntry>> allEntries = new HashMap<String, Map<String, ZipEntry>>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only entries exactly three path segments deep count, so nested folders under an
                // ABI directory and files placed directly under lib/ are skipped.
                if (!entry.isDirectory() && entry.getName().startsWith("lib/")) {
                    String[] names = entry.getName().split("/");
                    if (names != null && names.length == 3) {
                        Map<String, ZipEntry> abiEntry = allEntries.get(names[1]);
                        if (abiEntry == null) {
                            abiEntry = new HashMap<String, ZipEntry>();
                            allEntries.put(names[1], abiEntry);
                        }
                        abiEntry.put(names[2], entry);
                    }
                }
            }

            Map<String, ZipEntry> extractZipEntries = new HashMap<String, ZipEntry>();
            for (String abiType : abiLibs) {
                Map<String, ZipEntry> entryMap = allEntries.get(abiType);
                if (entryMap != null) {
                    for (Map.Entry<String, ZipEntry> entry : entryMap.entrySet()) {
                        // The first ABI to offer a file name keeps it, which is what gives earlier
                        // ABIs priority.
                        if (!extractZipEntries.containsKey(entry.getKey())) {
                            extractZipEntries.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            for (Map.Entry<String, ZipEntry> entry : extractZipEntries.entrySet()) {
                File lib = new File(dirPath, entry.getKey());
                try {
                    FileOutputStream fos = new FileOutputStream(lib);
                    try {
                        PackageService.copyStream(zipFile.getInputStream(entry.getValue()), fos);
                    } finally {
                        fos.close();
                    }
                    // Each file becomes readable and executable by every user but writable only by
                    // its owner.
                    lib.setReadable(true, false);
                    lib.setWritable(true, true);
                    lib.setExecutable(true, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Closed in finally so the zip handle is released whether or not extraction throws.
            zipFile.close();
        }
    }

    /**
     * Writes each signature's bytes to a file named by its index (0, 1, and so on) in dataDirPath,
     * the layout readSignatures expects. It returns false for a null info or signature array, and
     * on the first write failure, leaving any files already written in place.
     */
    private static boolean saveSignatures(PackageInfo packageInfo, String dataDirPath) {
        if (packageInfo != null && packageInfo.signatures != null) {
            prepareDir(dataDirPath);

            int idx = 0;
            for (Signature sig : packageInfo.signatures) {
                File sf = new File(dataDirPath, Integer.toString(idx));
                try {
                    DeviceUtils.writeFile(sf, sig.toByteArray());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                idx++;
            }
            return true;
        }

        return false;
    }

    /**
     * True only when both arrays are non-null, non-empty, of equal length and equal at each index.
     * Order counts, so {A, B} against {B, A} fails. A null element in sig1 is not compared, so
     * that slot matches anything in sig2.
     */
    private static boolean signaturesMatch(Signature[] sig1, Signature[] sig2) {
        if (sig1 != null && sig2 != null
                && sig1.length != 0 && sig2.length != 0
                && sig1.length == sig2.length) {
            for (int i = 0; i < sig1.length; i++) {
                if (sig1[i] != null && !sig1[i].equals(sig2[i])) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the registry from disk at start-up. Each subdirectory of the sandbox root data path
     * that is not named .installtmp and has an existing source apk is parsed and stored under the
     * directory name. packages stays locked for the whole scan, and checkPackageStatus takes the
     * same monitor again, which Java allows because monitors are reentrant.
     */
    private void loadInstalledPackages() {
        String dataDir = PackageManagerProxy.getRootDataPath(true);
        File dataDirFile = new File(dataDir);

        if (dataDirFile.isDirectory()) {
            File[] packageDirs = dataDirFile.listFiles();
            if (packageDirs != null && packageDirs.length > 0) {
                synchronized (packages) {
                    for (File file : packageDirs) {
                        if (file.isDirectory()) {
                            String key = file.getName();
                            File apkFile = new File(PackageManagerProxy.getSourceDir(key));
                            if (apkFile.exists() && !TextUtils.equals(".installtmp", key)) {
                                String apkPath = apkFile.getAbsolutePath();
                                ParsedPackage holder = null;
                                try {
                                    // Signatures saved at install time are read from the package's
                                    // signature directory, where new and replace installs write them.
                                    Signature[] signs = readSignatures(PackageManagerProxy.getSignaturePath(key, true, false));
                                    // Flag 1 is used when saved signatures are found, which are
                                    // then attached to the parse; without them the apk is parsed
                                    // with flag 3, the same choice installPackage makes.
                                    int flag = 3;
                                    if (signs != null && signs.length > 0) {
                                        flag = 1;
                                    }
                                    holder = ParsedPackage.parse(context, apkPath, flag);
                                    // A parse that yields no package is not registered, though its
                                    // status is still checked below; because the key is absent,
                                    // checkPackageStatus then only returns -1 and leaves the
                                    // holder alone.
                                    if (holder.getPackage() != null) {
                                        if (signs != null) {
                                            holder.setSignatures(signs);
                                        }
                                        packages.put(key, holder);
                                    }
                                } catch (Exception e) {
                                    // A parse failure deletes the apk path itself, so the broken
                                    // package is not found on later starts.
                                    NativeUtils.nativeRmDir(apkPath);
                                }

                                if (holder != null) {
                                    // No signature check is requested here, so the status reflects
                                    // only whether the host has the package, whether it has hidden
                                    // components, and the two version codes.
                                    checkPackageStatus(key, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading the dex with an output path beside the apk makes the runtime write the optimized
     * file there; the DexFile is closed at once because only that file is wanted. Any failure is
     * printed and ignored.
     */
    public static void loadDexFile(String apkPath) {
        try {
            File apkFile = new File(apkPath);
            DexFile dexFile = DexFile.loadDex(apkPath, getDexPath(apkFile, apkFile.getParentFile()), 0);
            dexFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores hiddenComponents from mock.ini, a marshalled Parcel holding a version int, a
     * package count and, for each package, its name, a component count and the component names. A
     * missing file, a short read or a version above 1 leaves the map empty. A version of 0 or less
     * is accepted and rewritten at version 1. A failure partway through keeps the packages read so
     * far.
     */
    private void loadHiddenComponents() {
        File mockIni = PackageManagerProxy.getSandboxFile("mock.ini");
        if (!mockIni.exists()) return;

        Parcel p = Parcel.obtain();
        try {
            FileInputStream fis = new FileInputStream(mockIni);
            // The whole file is read in a single call into a buffer of the file's length, cast to
            // int.
            byte[] data = new byte[(int) mockIni.length()];
            int readCount;
            try {
                readCount = fis.read(data);
            } finally {
                fis.close();
            }
            // Parcel.unmarshall needs the full byte image, so a partial read abandons loading.
            if (readCount != data.length) return;

            p.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is reset before the
            // fields are read.
            p.setDataPosition(0);

            int version = p.readInt();

            if (version > 1) {
                return;
            }

            boolean needUpdate = version <= 0;
            int countPacakges = p.readInt();
            for (int i = 0; i < countPacakges; ++i) {
                String packageName = p.readString();
                int countComponents = p.readInt();
                Set<String> components = new HashSet<String>();
                for (int t = 0; t < countComponents; ++t) {
                    components.add(p.readString());
                }
                hiddenComponents.put(packageName, components);
            }

            if (needUpdate) {
                saveHiddenComponents();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            p.recycle();
        }
    }

    /**
     * Serializes hiddenComponents in the layout loadHiddenComponents reads, always with version 1.
     * The map is written into the Parcel under its monitor, and the file is written after the
     * monitor is released; write errors are printed and the in-memory map is left as it is.
     */
    private void saveHiddenComponents() {
        Parcel p = Parcel.obtain();
        byte[] data = null;
        try {
            // version
            p.writeInt(1);

            synchronized (hiddenComponents) {
                p.writeInt(hiddenComponents.size());
                for (Map.Entry<String, Set<String>> entry : hiddenComponents.entrySet()) {
                    p.writeString(entry.getKey());
                    Set<String> components = entry.getValue();
                    p.writeInt(components.size());
                    for (String component : components) {
                        p.writeString(component);
                    }
                }
            }
            data = p.marshall();
        } finally {
            p.recycle();
        }
        File mockIni = PackageManagerProxy.getSandboxFile("mock.ini");
        try {
            // Mode rws makes each write reach the storage device before the call returns.
            RandomAccessFile os = new RandomAccessFile(mockIni.getPath(), "rws");
            try {
                os.write(data);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads signatures stored by saveSignatures: it counts the entries in dirPath, then opens
     * files named 0 up to that count minus 1. Example: files 0 and 1 give two signatures, but
     * files 0 and 2 give only the one from 0, because 2 lies past the count. Unreadable or empty
     * files are skipped, and null is returned when the directory is missing, empty or yields
     * nothing.
     */
    private static Signature[] readSignatures(String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            String[] files = dir.list();
            if (files != null && files.length > 0) {
                List<Signature> sigs = new ArrayList<Signature>();
                for (int i = 0; i < files.length; ++i) {
                    File file = new File(dir, String.valueOf(i));
                    if (file.isFile()) {
                        // Starts as an empty array so that a read failure falls through to the
                        // length check and the file is skipped.
                        byte[] data = new byte[0];
                        try {
                            data = DeviceUtils.readFile(file);
                        } catch (IOException ex) {

                            // Do nothing
                        }

                        if (data != null && data.length > 0) {
                            sigs.add(new Signature(data));
                        }
                    }
                }

                if (sigs.size() > 0) {
                    return sigs.toArray(new Signature[sigs.size()]);
                }
            }
        }

        return null;
    }

    /**
     * Makes sure a directory exists at filesDir, deleting a plain file of the same name first; a
     * null path is ignored and a failed mkdirs is not reported.
     */
    private static void prepareDir(String filesDir) {
        if (filesDir != null) {
            File filesDirFile = new File(filesDir);

            if (filesDirFile.isFile()) {
                filesDirFile.delete();
            }

            if (!filesDirFile.exists()) {
                filesDirFile.mkdirs();
            }
        }
    }

    /**
     * Path of a per-package entry under the app's cache directory, which installPackage checks for
     * cached signatures on new installs.
     */
    private String cacheFilePath(String packageName) {
        return new File(context.getCacheDir().getAbsolutePath(), packageName).getAbsolutePath();
    }

    /**
     * True only when filesDir exists and lists at least one entry; a plain file lists as null and
     * so counts as empty.
     */
    private static boolean hasFiles(String filesDir) {
        boolean result = false;
        File fp = new File(filesDir);
        if (fp.exists()) {
            File[] items = fp.listFiles();
            if (items != null && items.length != 0) result = true;
        }

        return result;
    }

    /**
     * Compares a sandbox package with the host's installed copy, stores the outcome in the
     * holder's status and returns a code. Status 2 is set when the sandbox version code is higher;
     * status 1 with result -1 when the host's is equal or higher. Status 0 is set when the host
     * lacks the package, hidden components are registered for it, the lookup throws, or signatures
     * differ under requireSignatureMatch, which also returns -2. Example: sandbox 5 and host 3
     * give status 2 and result 0, and both at 3 give status 1 and -1. An unknown package returns
     * -1.
     */
    public final int checkPackageStatus(String packageName, boolean requireSignatureMatch) {
        ParsedPackage holder;

        synchronized (packages) {
            holder = packages.get(packageName);
        }

        int result;
        if (holder != null) {
            PackageInfo pref = holder.getPackageInfo(requireSignatureMatch
                    ? PackageManager.GET_SIGNATURES
                    : 0);

            result = 0;

            try {
                // The host PackageManager throws NameNotFoundException for a package it does not
                // have, which is caught below; the null test covers a null return.
                PackageInfo appInstalled = context.getPackageManager().getPackageInfo(packageName, requireSignatureMatch
                        ? PackageManager.GET_SIGNATURES
                        : 0);

                if (appInstalled == null) {
                    holder.setStatus(0);
                } else if (hasHiddenComponents(packageName)) {
                    holder.setStatus(0);
                } else if (requireSignatureMatch && !signaturesMatch(pref.signatures, appInstalled.signatures)) {
                    result = -2;
                    holder.setStatus(0);
                } else if (pref.versionCode > appInstalled.versionCode) {
                    holder.setStatus(2);
                } else {
                    result = -1;
                    holder.setStatus(1);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                holder.setStatus(0);
            } catch (Throwable ex) {
                holder.setStatus(0);
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Finds the activity by its component in the owning sandbox package and builds an ActivityInfo
     * for the given flags; returns null when either the package or the activity is unknown.
     */
    public final ActivityInfo getActivityInfo(ComponentName className, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(className.getPackageName());
            if (holder != null) {
                Object activity = holder.findActivity(className);
                if (activity != null) {
                    return holder.generateActivityInfo(activity, flags);
                }
            }
        }

        return null;
    }

    /**
     * Searches the packages in the collection's iteration order and returns the first permission
     * with this name, or null.
     */
    public final PermissionInfo getPermissionInfo(Collection<String> sandboxPackageNames, String permissionName) {
        synchronized (packages) {
            for (String sandboxPackageName : sandboxPackageNames) {
                ParsedPackage holder = packages.get(sandboxPackageName);
                if (holder == null) {
                    continue;
                }
                PermissionInfo permissionInfo = holder.getPermissions().get(permissionName);
                if (permissionInfo != null) {
                    return permissionInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first provider, in packageNames iteration order and then each package's provider
     * order, whose authority string equals auth exactly, built with the requested flags.
     */
    public final ProviderInfo findProviderInfo(String auth, int flags, Set<String> packageNames) {
        if (packageNames == null || packageNames.size() <= 0) {
            return null;
        }

        synchronized (packages) {
            for (String packageName : packageNames) {
                ParsedPackage holder = packages.get(packageName);
                if (holder == null) continue;

                for (Object component : holder.getProviders()) {
                    ProviderInfo provider = ParsedPackage.toProviderInfo(component);
                    if (!TextUtils.equals(provider.authority, auth)) continue;

                    // The provider is looked up again by its package and class name, and the
                    // result is passed to generateProviderInfo with the caller's flags.
                    return holder.generateProviderInfo(
                            holder.findProvider(new ComponentName(provider.packageName, provider.name)),
                            flags);
                }
            }
        }

        return null;
    }

    /**
     * Installs an apk into the sandbox and reports the outcome in an InstallResult, where 0 means
     * success. Bit 1 of flags allows replacing a registered package, and bit 2 copies the apk
     * rather than moving it. Checks run in order: an empty or missing path gives -5, an unreadable
     * one -6, an unparsable archive -9, the host's own package -4, and a package the host itself
     * has installed -13. The check-and-install runs under lock, and directory clean-up after a
     * failure runs after the lock is released.
     */
    public final InstallResult installApk(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        result.resultCode = 0;

        String tmpPath = null;

        synchronized (lock) {

            if (TextUtils.isEmpty(apkPath)) {
                result.resultCode = -5;
                return result;
            }

            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                result.resultCode = -5;
                return result;
            }
            if (!apkFile.canRead()) {
                result.resultCode = -6;
                return result;
            }

            final PackageManager pm = context.getPackageManager();
            PackageInfo newPackageInfo = null;
            try {
                newPackageInfo = pm.getPackageArchiveInfo(apkPath, 0);
            } catch (Exception e) {
                result.resultCode = -9;
                return result;
            }
            if (newPackageInfo == null) {
                result.resultCode = -9;
                return result;
            }
            // Set before the remaining checks, so callers learn the package name even when the
            // install is refused.
            result.packageName = newPackageInfo.packageName;
            if (isHostPackage(newPackageInfo.packageName)) {
                result.resultCode = -4;
                return result;
            }

            // When the host has no such package the lookup throws NameNotFoundException, which is
            // ignored so the install goes on.
            try {
                if (pm.getApplicationInfo(newPackageInfo.packageName, 0) != null) {
                    result.resultCode = -13;
                    return result;
                }
            } catch (Throwable ex) {
            }

            String oldSourceDir = PackageManagerProxy.getSourceDir(newPackageInfo.packageName);
            ParsedPackage oldHolder;
            synchronized (packages) {
                oldHolder = packages.get(newPackageInfo.packageName);
            }

            // Flag bit 1 requests replacing an existing package, bit 2 copying instead of moving the apk.
            if ((flags & 1) == 0 || oldHolder == null) {
                /* Not replace installing. */
                if (oldHolder != null) {
                    // This branch is reached when bit 1 is clear or nothing is registered under
                    // the name, so a replace request for an unknown package becomes a new install.
                    // Here an already registered package, or an apk already at its source path,
                    // gives -7 and nothing is deleted.
                    result.resultCode = -7;
                } else if (new File(oldSourceDir).exists()) {
                    result.resultCode = -7;
                } else {
                    // The apk goes to the package's source path, where loadInstalledPackages looks
                    // for it, and signatures go to the same signature directory that loading
                    // reads.
                    String dataDir = PackageManagerProxy.getPackageBasePath(newPackageInfo.packageName, true);
                    PackageManagerProxy.getLibPath(newPackageInfo.packageName, true);
                    String dexPath = PackageManagerProxy.getSignaturePath(newPackageInfo.packageName, true, false);
                    installPackage(result,
                            null,
                            null,
                            newPackageInfo.packageName,
                            apkPath,
                            oldSourceDir,
                            dataDir,
                            dexPath,
                            (flags & 2) != 0);

                    if (result.resultCode == 0) {
                        // Success install.
                        result.newInstall = true;
                    } else {
                        // A failed new install has its package base directory removed once the
                        // lock is released.
                        tmpPath = dataDir;
                    }
                }
            } else {
                // Replace
                if (oldHolder.getVersionCode() >= newPackageInfo.versionCode) {
                    // A replace needs a strictly higher version code: installed 3 and new 3 gives
                    // -15, while installed 3 and new 4 goes on.
                    result.resultCode = -15;
                } else {
                    ParsedPackage newHolder;
                    try {
                        // The apk is parsed here, before any file is moved, so its signatures can
                        // be compared with the installed copy; parse failure, missing signatures
                        // and a mismatch return -9, -11 and -16 without touching disk.
                        newHolder = ParsedPackage.parse(context, apkPath, 3);
                    } catch (Exception e) {
                        result.resultCode = -9;
                        return result;
                    }

                    PackageInfo newPi;
                    try {
                        newPi = newHolder.getPackageInfo(PackageManager.GET_SIGNATURES);
                        if (newPi.signatures == null || newPi.signatures.length == 0) {
                            result.resultCode = -11;
                            return result;
                        }
                    } catch (Throwable ex) {
                        result.resultCode = -11;
                        return result;
                    }
                    if (!signaturesMatch(oldHolder.getPackageInfo(PackageManager.GET_SIGNATURES).signatures, newPi.signatures)) {
                        result.resultCode = -16;
                        return result;
                    }

                    // The replacement is staged in a separate directory that is emptied first, so
                    // the installed package's files stay in place until installPackage succeeds.
                    String dataDir = PackageManagerProxy.getPackageDirPath(newPi.packageName, true, true);
                    NativeUtils.nativeRmDir(dataDir);
                    PackageManagerProxy.getLibDirPathForPackage(newPi.packageName, true, true);
                    final String packageTmpDir = PackageManagerProxy.getSignaturePath(newPi.packageName, true, true);

                    final String apkDestPath = PackageManagerProxy.getBaseApkPath(newPi.packageName, true);
                    final String realDataDir = PackageManagerProxy.getPackageBasePath(newPi.packageName, true);

                    // Holder and package info are passed in, so installPackage skips its own parse
                    // and signature read.
                    installPackage(result, newPi, newHolder, newPi.packageName,
                            apkPath, apkDestPath, dataDir,
                            packageTmpDir,
                            (flags & 2) != 0);

                    if (result.resultCode == 0) {
                        // Success install.

                        File tmpDirFile = new File(dataDir);
                        // On success the real base directory is deleted and the staged one renamed
                        // over it; installPackage has already put the new holder in packages in
                        // place of the old one.
                        if (tmpDirFile.exists()) {
                            NativeUtils.nativeRmDir(realDataDir);
                        }

                        tmpDirFile.renameTo(new File(realDataDir));

                        result.updated = true;
                    } else {
                        // Failed
                        tmpPath = dataDir;
                    }
                }
            }
        }

        // Runs outside the lock, so the failed directory is deleted without holding up other
        // installs.
        if (tmpPath != null) {
            NativeUtils.nativeRmDir(tmpPath);
        }

        return result;
    }

    /**
     * Builds a PackageInfo for each listed name the registry holds, in the set's iteration order;
     * unknown names are skipped, and a null or empty set yields an empty list.
     */
    public final List<PackageInfo> getPackageInfos(int flags, Set<String> packageNames) {
        List<PackageInfo> resultList = new ArrayList<PackageInfo>();
        if (packageNames == null || packageNames.size() <= 0) {
            return resultList;
        }
        synchronized (packages) {
            for (String packageName : packageNames) {
                final ParsedPackage holder = packages.get(packageName);
                if (holder == null) continue;

                resultList.add(holder.getPackageInfo(flags));
            }
        }

        return resultList;
    }

    /**
     * Resolves an intent to sandbox activities, limited to packageNames. An explicit component
     * returns at most one entry. Otherwise an intent tied to one package searches only that
     * package, an open intent searches every listed package through ResolverHelper, and the
     * results are then sorted best-first by resolveInfoComparator.
     */
    public final List<ResolveInfo> queryActivities(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> results = new ArrayList<ResolveInfo>(1);
        if (packageNames == null || packageNames.size() == 0) {
            return results;
        }

        ComponentName comp = intent.getComponent();
        // When the intent has no component but has a selector (API 15 and up), the selector
        // replaces the intent both for the component check and for matching.
        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }

        /* Start queryActivities. */
        synchronized (packages) {
            if (comp != null && comp.getPackageName() != null) {
                if (packageNames.contains(comp.getPackageName())) {
                    ParsedPackage hold = packages.get(comp.getPackageName());
                    if (hold != null) {
                        // getActivityInfo takes the packages monitor again, which is allowed
                        // because monitors are reentrant.
                        ActivityInfo activityInfo = getActivityInfo(comp, flags);
                        if (activityInfo != null) {
                            // The entry carries only activityInfo, so its priority, preferredOrder
                            // and match keep their default values.
                            ResolveInfo resolveInfo = new ResolveInfo();
                            resolveInfo.activityInfo = activityInfo;
                            results.add(resolveInfo);
                        }
                    }
                }
                // Returns before the sort, which a single entry does not need.
                return results;
            } else {
                String pkgName = intent.getPackage();
                if (pkgName != null) {
                    // A package outside packageNames yields an empty list even if it is installed
                    // in the sandbox.
                    if (packageNames.contains(pkgName)) {
                        ParsedPackage hold = packages.get(pkgName);
                        if (hold != null) {
                            ResolverHelper.queryIntentActivities(context, hold, intent, flags, results);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        final ParsedPackage hold = packages.get(packageName);
                        if (hold != null) {
                            ResolverHelper.queryIntentActivities(context, hold, intent, flags, results);
                        }
                    }
                }
            }
        }

        Collections.sort(results, resolveInfoComparator);
        return results;
    }

    /**
     * Gathers the permission groups of every listed package in collection order; a group present
     * in several packages appears once for each of them.
     */
    public final List<PermissionGroupInfo> getPermissionGroups(Collection<String> packageNames) {
        List<PermissionGroupInfo> results = new ArrayList<PermissionGroupInfo>();

        synchronized (packages) {
            for (String packageName : packageNames) {
                ParsedPackage hold = packages.get(packageName);
                if (hold != null) {
                    results.addAll(hold.getPermissionGroups().values());
                }
            }
        }

        return results;
    }

    /**
     * Keeps a package when its permission map contains at least one of requestPermissions.
     * Example: asking for {A, B} returns a package holding only B, while a package holding neither
     * is left out.
     */
    public final List<PackageInfo> getPackagesWithPermissions(Collection<String> packageNames, String[] requestPermissions, int flags) {
        List<PackageInfo> resultList = new ArrayList<PackageInfo>();

        synchronized (packages) {
            for (String packageName : packageNames) {
                ParsedPackage holder = packages.get(packageName);

                if (holder != null) {
                    Map<String, PermissionInfo> permissions = holder.getPermissions();

                    boolean matchPers = false;

                    for (String name : requestPermissions) {
                        if (permissions.containsKey(name)) {
                            matchPers = true;
                            break;
                        }
                    }

                    if (matchPers) {
                        PackageInfo packageInfo = holder.getPackageInfo(flags);
                        resultList.add(packageInfo);
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Returns a copy, so callers can iterate it without holding the packages monitor.
     */
    public final Set<String> getPackageNames() {
        synchronized (packages) {
            return new HashSet<String>(packages.keySet());
        }
    }

    /**
     * Returns a copy of the stored set, or an empty set when none is stored, so callers cannot
     * change the stored set.
     */
    public final Set<String> getHiddenComponents(String packageName) {
        Set<String> hiddenComponents = new HashSet<String>();
        synchronized (this.hiddenComponents) {
            Set<String> components = this.hiddenComponents.get(packageName);
            if (components != null && components.size() > 0) {
                hiddenComponents.addAll(components);
            }
        }
        return hiddenComponents;
    }

    /**
     * Replaces the package's hidden components with the given names, reusing the existing set. A
     * null array leaves an empty entry that hasHiddenComponents still reports. The file is saved
     * after the monitor is released.
     */
    public final void setHiddenComponents(String packageName, String[] components) {
        synchronized (this.hiddenComponents) {
            Set<String> componentsGet =
                    this.hiddenComponents.get(packageName);
            if (componentsGet == null) {
                componentsGet = new HashSet<String>();
                this.hiddenComponents.put(packageName, componentsGet);
            } else {
                componentsGet.clear();
            }

            if (components != null) {
                for (String c : components) {
                    componentsGet.add(c);
                }
            }
        }

        saveHiddenComponents();
    }

    /**
     * For each package, re-extracts native libraries from its publicSourceDir into freshly cleared
     * 32-bit and, where the device supports it, 64-bit library directories. It marks the matching
     * AltPackage in each map of userPackages and schedules dex optimization. When
     * SandboxConfig.disableFlagZ is set, packages whose libraries exist only for 64-bit go to
     * SandboxProvider.optimizePackages, and the rest are optimized on a new background thread. It
     * always returns true, and extraction errors are swallowed per package.
     */
    public final boolean prepareApplications(SparseArray<Map<String, AltPackage>> userPackages,
                                             Map<String, ApplicationInfo> applications,
                                             Set<String> packageNames) {
        // Copy native library && prepare dex
        List<String> dexPaths = new ArrayList<String>();
        Map<String, String> z32Optimized = new HashMap<String, String>();

        for (String packageName : packageNames) {
            ApplicationInfo appInfo = applications.get(packageName);
            try {
                // The 32-bit target directory is cleared before extraction so libraries from an
                // earlier version do not remain.
                String v = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? Build.SUPPORTED_32_BIT_ABIS[0]
                        : Build.CPU_ABI;
                String libPath = PackageManagerProxy.getLibraryPath(packageName, v, true);
                NativeUtils.nativeRmDir(libPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    extractLibs(appInfo.publicSourceDir, libPath, Build.SUPPORTED_32_BIT_ABIS);
                } else {
                    String[] abis;
                    if (Build.CPU_ABI2 != null) {
                        abis = new String[2];
                        abis[0] = Build.CPU_ABI;
                        abis[1] = Build.CPU_ABI2;
                    } else {
                        abis = new String[1];
                        abis[0] = Build.CPU_ABI;
                    }
                    extractLibs(appInfo.publicSourceDir, libPath, abis);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                        // On devices that list 64-bit ABIs, a second directory for the primary
                        // 64-bit ABI is filled from the 64-bit ABI list.
                        libPath = PackageManagerProxy.getLibraryPath(packageName, Build.SUPPORTED_64_BIT_ABIS[0], true);
                        NativeUtils.nativeRmDir(libPath);
                        extractLibs(appInfo.publicSourceDir, libPath, Build.SUPPORTED_64_BIT_ABIS);
                    }
                }
            } catch (Exception e) {
            }

            boolean z32Flag = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SandboxConfig.disableFlagZ) {
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    // If 32 not exists and 64 exists.
                    String path32 = PackageManagerProxy.getLibraryDir(
                            appInfo.packageName, Build.SUPPORTED_32_BIT_ABIS[0]);
                    String path64 = PackageManagerProxy.getLibraryDir(
                            appInfo.packageName, Build.SUPPORTED_64_BIT_ABIS[0]);
                    // Example: a package that ships only 64-bit libraries leaves the 32-bit
                    // directory empty and the 64-bit one filled, so it takes the separate
                    // optimizePackages route.
                    if (hasFiles(path64) && !hasFiles(path32)) {
                        z32Flag = true;
                    }
                }
            }

            // Each value in userPackages is a map keyed by package name, and every map holding
            // this package gets customLibraries set on its entry.
            for (int i = 0; i < userPackages.size(); ++i) {
                AltPackage altPackage = userPackages.valueAt(i).get(packageName);
                if (altPackage != null) altPackage.customLibraries = true;
            }

            if (z32Flag && SandboxConfig.disableFlagZ) {
                z32Optimized.put(appInfo.packageName, appInfo.publicSourceDir);
            } else {
                dexPaths.add(appInfo.publicSourceDir);
            }
        }

        String[] tasks = dexPaths.toArray(new String[0]);
        // The thread is started even when no paths were collected, in which case it ends at once.
        new Thread(new DexLoadTask(tasks)).start();

        if (z32Optimized.size() > 0) {
            // The map is flattened into two parallel arrays, so index i of packageNamesZ32 matches
            // index i of paths.
            String[] packageNamesZ32 = new String[z32Optimized.size()];
            String[] paths = new String[z32Optimized.size()];
            int idx = 0;
            for (Map.Entry<String, String> entry : z32Optimized.entrySet()) {
                packageNamesZ32[idx] = entry.getKey();
                paths[idx] = entry.getValue();
                idx++;
            }
            SandboxProvider.optimizePackages(context,
                    paths,
                    packageNamesZ32);
        }

        return true;
    }

    /**
     * A component is allowed unless its package has a hidden set that contains the name, so
     * packages with no entry allow every component.
     */
    public final boolean isComponentAllowed(String packageName, String componentName) {
        synchronized (hiddenComponents) {
            Set<String> set = hiddenComponents.get(packageName);
            if (set == null) {
                return true;
            } else {
                return !set.contains(componentName);
            }
        }
    }

    /**
     * Works like getActivityInfo for broadcast receivers, returning null when the package or the
     * receiver is unknown.
     */
    public final ActivityInfo getReceiverInfo(ComponentName className, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(className.getPackageName());
            if (holder != null) {
                Object r = holder.findReceiver(className);
                if (r != null) {
                    return holder.generateReceiverInfo(r, flags);
                }
            }
        }

        return null;
    }

    /**
     * Returns the registered package's PackageInfo for the flags, or null when the package is not
     * in the sandbox.
     */
    public final PackageInfo getPackageInfo3(String packageName, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(packageName);
            if (holder != null) {
                return holder.getPackageInfo(flags);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the first matching group in collection iteration order, or null.
     */
    public final PermissionGroupInfo getPermissionGroupInfo(Collection<String> sandboxPackageNames, String name) {
        synchronized (packages) {
            for (String sandboxPackageName : sandboxPackageNames) {
                final ParsedPackage holder = packages.get(sandboxPackageName);
                if (holder == null) continue;

                PermissionGroupInfo permissionGroupInfo = holder.getPermissionGroups().get(name);
                if (permissionGroupInfo != null) {
                    return permissionGroupInfo;
                }
            }
        }

        return null;
    }

    /**
     * Follows the same pattern as getPackageInfos, producing an ApplicationInfo for each
     * registered name.
     */
    public final List<ApplicationInfo> getApplicationInfos(int flags, Set<String> sandboxPackageNames) {
        List<ApplicationInfo> resultList = new ArrayList<ApplicationInfo>();

        if (sandboxPackageNames == null || sandboxPackageNames.size() <= 0) {
            return resultList;
        }

        synchronized (packages) {
            for (String packageName : sandboxPackageNames) {
                ParsedPackage holder = packages.get(packageName);
                if (holder != null) {
                    resultList.add(holder.getApplicationInfo(flags));
                }
            }
        }

        return resultList;
    }

    /**
     * Same resolution as queryActivities, but for broadcast receivers, matched through
     * ResolverHelper.queryIntentReceivers.
     */
    public final List<ResolveInfo> queryReceivers(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> results = new ArrayList<ResolveInfo>(1);

        if (packageNames == null || packageNames.size() == 0) {
            return results;
        }

        ComponentName comp = intent.getComponent();

        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }

        synchronized (packages) {
            if (comp != null && comp.getPackageName() != null) {
                // Explicit component, only return that.
                if (packageNames.contains(comp.getPackageName())) {
                    ParsedPackage hold = packages.get(comp.getPackageName());
                    if (hold != null) {
                        ActivityInfo activityInfo = getReceiverInfo(comp, flags);
                        if (activityInfo != null) {
                            ResolveInfo resolveInfo = new ResolveInfo();
                            resolveInfo.activityInfo = activityInfo;
                            results.add(resolveInfo);
                        }
                    }
                }
                return results;
            } else {
                String pkgName = intent.getPackage();
                if (pkgName != null) {
                    if (packageNames.contains(pkgName)) {
                        ParsedPackage hold = packages.get(pkgName);
                        if (hold != null) {
                            ResolverHelper.queryIntentReceivers(context, hold, intent, flags, results);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        final ParsedPackage hold = packages.get(packageName);
                        if (hold != null) {
                            ResolverHelper.queryIntentReceivers(context, hold, intent, flags, results);
                        }
                    }
                }
            }
        }

        Collections.sort(results, resolveInfoComparator);
        return results;
    }

    /**
     * Lists the providers of the listed packages whose processName equals the given one, each
     * built with the flags; a null or empty processName lists every provider.
     */
    public final List<ProviderInfo> getProvidersByProcess(String processName, int flags, Set<String> packageNames) {
        List<ProviderInfo> resultList = new ArrayList<ProviderInfo>();
        if (packageNames == null || packageNames.size() == 0) {
            return resultList;
        }

        synchronized (packages) {
            for (String packageName : packageNames) {
                ParsedPackage holder = packages.get(packageName);
                if (holder == null) continue;

                List<Object> providers = holder.getProviders();

                for (Object component : providers) {
                    ProviderInfo provider = ParsedPackage.toProviderInfo(component);
                    // If processName is null or empty then return all
                    if (TextUtils.isEmpty(processName)
                            || TextUtils.equals(processName, provider.processName)) {

                        resultList.add(holder.generateProviderInfo(
                                holder.findProvider(new ComponentName(provider.packageName, provider.name)),
                                flags));
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Collects the names of packages whose status is 1, the value checkPackageStatus sets when the
     * host's copy has the same or a higher version code.
     */
    public final Set<String> getRunningPackages() {
        Set<String> running = new HashSet<String>();
        synchronized (packages) {
            for (ParsedPackage item : packages.values()) {
                if (1 == item.getStatus()) {
                    running.add(item.getPackageName());
                }
            }
        }
        return running;
    }

    /**
     * True for any stored entry, including an empty set.
     */
    public final boolean hasHiddenComponents(String packageName) {
        synchronized (hiddenComponents) {
            return hiddenComponents.containsKey(packageName);
        }
    }

    public final ApplicationInfo getApplicationInfo(String packageName, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(packageName);
            if (holder != null) {
                return holder.getApplicationInfo(flags);
            } else {
                return null;
            }
        }
    }

    /**
     * Works like getActivityInfo for services.
     */
    public final ServiceInfo getServiceInfo(ComponentName className, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(className.getPackageName());
            if (holder != null) {
                Object s = holder.findService(className);
                if (s != null) {
                    return holder.generateServiceInfo(s, flags);
                }
            }
        }

        return null;
    }

    /**
     * Same resolution as queryActivities for services, setting serviceInfo on each entry.
     */
    public final List<ResolveInfo> queryServices(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> results = new ArrayList<ResolveInfo>(1);

        if (packageNames == null || packageNames.size() == 0) {
            return results;
        }

        ComponentName comp = intent.getComponent();

        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }

        synchronized (packages) {
            if (comp != null && comp.getPackageName() != null) {
                // Explicit component, only return that.
                if (packageNames.contains(comp.getPackageName())) {
                    ParsedPackage hold = packages.get(comp.getPackageName());
                    if (hold != null) {
                        ServiceInfo serviceInfo = getServiceInfo(comp, flags);
                        if (serviceInfo != null) {
                            ResolveInfo resolveInfo = new ResolveInfo();
                            resolveInfo.serviceInfo = serviceInfo;
                            results.add(resolveInfo);
                        }
                    }
                }
                return results;
            } else {
                String pkgName = intent.getPackage();
                if (pkgName != null) {
                    if (packageNames.contains(pkgName)) {
                        ParsedPackage hold = packages.get(pkgName);
                        if (hold != null) {
                            ResolverHelper.queryIntentServices(context, hold, intent, flags, results);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        final ParsedPackage hold = packages.get(packageName);
                        if (hold != null) {
                            ResolverHelper.queryIntentServices(context, hold, intent, flags, results);
                        }
                    }
                }
            }
        }

        Collections.sort(results, resolveInfoComparator);
        return results;
    }

    /**
     * Lists the permissions of the listed packages whose group equals groupName; TextUtils.equals
     * treats two nulls as equal, so a null groupName selects permissions that have no group.
     */
    public final List<PermissionInfo> getPermissionsInGroup(Collection<String> packageNames, String groupName) {
        List<PermissionInfo> resultList = new ArrayList<PermissionInfo>();
        synchronized (packages) {
            for (String packageName : packageNames) {
                ParsedPackage holder = packages.get(packageName);
                if (holder != null) {
                    Map<String, PermissionInfo> permissions = holder.getPermissions();
                    for (PermissionInfo info : permissions.values()) {
                        if (TextUtils.equals(info.group, groupName)) {
                            resultList.add(info);
                        }
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Works like getActivityInfo for content providers.
     */
    public final ProviderInfo getProviderInfo(ComponentName className, int flags) {
        synchronized (packages) {
            ParsedPackage holder = packages.get(className.getPackageName());
            if (holder != null) {
                Object provider = holder.findProvider(className);
                if (provider != null) {
                    return holder.generateProviderInfo(provider, flags);
                }
            }
        }

        return null;
    }

    /**
     * Same resolution as queryActivities for content providers; the KITKAT target matches
     * ResolveInfo.providerInfo, which that release added.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final List<ResolveInfo> queryProviders(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> results = new ArrayList<ResolveInfo>(1);

        if (packageNames == null || packageNames.size() == 0) {
            return results;
        }

        ComponentName comp = intent.getComponent();

        if (comp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
            intent = intent.getSelector();
            comp = intent.getComponent();
        }

        synchronized (packages) {
            if (comp != null && comp.getPackageName() != null) {
                // Explicit component, only return that.
                if (packageNames.contains(comp.getPackageName())) {
                    ParsedPackage hold = packages.get(comp.getPackageName());
                    if (hold != null) {
                        ProviderInfo providerInfo = getProviderInfo(comp, flags);
                        if (providerInfo != null) {
                            ResolveInfo resolveInfo = new ResolveInfo();
                            resolveInfo.providerInfo = providerInfo;
                            results.add(resolveInfo);
                        }
                    }
                }
                return results;
            } else {
                String pkgName = intent.getPackage();
                if (pkgName != null) {
                    if (packageNames.contains(pkgName)) {
                        ParsedPackage hold = packages.get(pkgName);
                        if (hold != null) {
                            ResolverHelper.queryIntentContentProviders(context, hold, intent, flags, results);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        final ParsedPackage hold = packages.get(packageName);
                        if (hold != null) {
                            ResolverHelper.queryIntentContentProviders(context, hold, intent, flags, results);
                        }
                    }
                }
            }
        }

        Collections.sort(results, resolveInfoComparator);
        return results;
    }

    /**
     * Drops the package's hidden-component entry, saving the file only if one existed, then
     * removes the package from the registry and deletes its base directory. Returns true only when
     * the package was registered, so a package that had only a hidden entry returns false after
     * that entry is removed.
     */
    public final boolean uninstallPackage(String packageName) {
        boolean uninstalled = false;

        boolean removed = false;
        synchronized (hiddenComponents) {
            if (hiddenComponents.remove(packageName) != null) {
                removed = true;
            }
        }

        if (removed) {
            saveHiddenComponents();
        }

        synchronized (packages) {
            ParsedPackage holder = packages.remove(packageName);
            if (holder != null) {
                NativeUtils.nativeRmDir(PackageManagerProxy.getPackageBasePath(packageName, true));
                uninstalled = true;
            }
        }
        return uninstalled;
    }

    /**
     * Returns the stored holder itself, not a copy.
     */
    public final ParsedPackage getPackageHolder(String packageName) {
        synchronized (packages) {
            return packages.get(packageName);
        }
    }

    public final boolean containsPackage(String packageName) {
        synchronized (packages) {
            return packages.containsKey(packageName);
        }
    }

    /**
     * True only for status 2, which checkPackageStatus sets when the sandbox version code is
     * higher than the host's.
     */
    public final boolean isPackageStarted(String packageName) {
        synchronized (packages) {
            final ParsedPackage holder = packages.get(packageName);
            return holder != null && holder.getStatus() == 2;
        }
    }

    /**
     * Compares the name with the host app's own package name; installApk refuses such an apk with
     * -4.
     */
    public final boolean isHostPackage(String packageName) {
        return packageName.equals(context.getPackageName());
    }

    /**
     * Status 0 is also what checkPackageStatus sets when the host lacks the package; the holder
     * stays registered.
     */
    public final void stopPackage(String packageName) {
        synchronized (packages) {
            final ParsedPackage holder = packages.get(packageName);
            if (holder != null) {
                holder.setStatus(0);
            }
        }
    }

    /**
     * Outcome of installApk: resultCode 0 means success, newInstall marks a fresh install and
     * updated a replaced one, and packageName is filled once the archive has been read.
     */
    public static final class InstallResult {
        public String packageName;

        public int resultCode;

        public boolean newInstall = false;

        public boolean updated = false;
    }

    /**
     * Pre-optimizes the dex of each apk in turn on a background thread, writing the output beside
     * each apk under the name given by getDexPath.
     */
    static final class DexLoadTask implements Runnable {
        private String[] sourcePaths;

        private String[] optimizedPaths;

        /**
         * Output paths are computed and empty files created at once on the caller's thread; a
         * failure to create a file is ignored.
         */
        public DexLoadTask(String[] sourcePaths) {
            this.sourcePaths = sourcePaths;
            optimizedPaths = new String[sourcePaths.length];
            for (int i = 0; i < sourcePaths.length; ++i) {
                File sourceFile = new File(sourcePaths[i]);
                optimizedPaths[i] = getDexPath(sourceFile, sourceFile.getParentFile());
                try {
                    new File(optimizedPaths[i]).createNewFile();
                } catch (IOException e) {
                }
            }
        }

        @Override
        public final void run() {
            // Each apk is loaded in order, and a failure is printed before the loop goes on to the
            // next one.
            for (int i = 0; i < sourcePaths.length; ++i) {
                try {
                    DexFile dexFile = DexFile.loadDex(
                            sourcePaths[i],
                            optimizedPaths[i],
                            0);
                    dexFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
