package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;

import com.ixtatec.assistant.DeviceUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * One apk parsed by the framework's hidden PackageParser: its package, components, permissions and
 * signatures, and the info objects the sandbox's package manager hands out for them. Component
 * lists hold the parser's raw component objects; the static to*Info helpers and generate* methods
 * turn them into info objects.
 */
public final class ParsedPackage {
    private final PackageParser.Package pkg;
    private final File file;
    private Signature[] signatures;
    private int status;

    private ParsedPackage(PackageParser.Package pkg, File file) {
        this.pkg = pkg;
        this.file = file;
    }

    /**
     * Parses the apk. Flag bit 2 also collects its certificates, which getPackageInfo then returns
     * for GET_SIGNATURES; without it the signatures come from setSignatures. The context is not
     * needed by the parser and may be null.
     */
    public static ParsedPackage parse(Context context, String apkPath, int flags) {
        try {
            File file = new File(apkPath);
            PackageParser.Package pkg = new PackageParser().parsePackage(file, 0);
            ParsedPackage parsed = new ParsedPackage(pkg, file);
            // As the system's package manager does, a component without a process of its own
            // runs in its package's.
            List<ComponentInfo> components = new ArrayList<>();
            for (PackageParser.Activity a : pkg.activities) {
                components.add(a.info);
            }
            for (PackageParser.Activity r : pkg.receivers) {
                components.add(r.info);
            }
            for (PackageParser.Service s : pkg.services) {
                components.add(s.info);
            }
            for (PackageParser.Provider p : pkg.providers) {
                components.add(p.info);
            }
            for (ComponentInfo info : components) {
                info.processName = DeviceUtils.resolveProcessName(info.processName, pkg.packageName);
            }
            if ((flags & 2) != 0) {
                try {
                    parsed.signatures = collectSignatures(pkg);
                } catch (Exception e) {
                    parsed.signatures = readSigners(file);
                }
            }
            return parsed;
        } catch (Exception e) {
            throw new IllegalStateException("cannot parse " + apkPath, e);
        }
    }

    /**
     * Reads the signers through the parser's collectCertificates, in the form this release has.
     */
    private static Signature[] collectSignatures(PackageParser.Package pkg) throws Exception {
        for (Method m : PackageParser.class.getMethods()) {
            if (m.getName().equals("collectCertificates") && m.getParameterTypes().length == 2
                    && m.getParameterTypes()[0] == PackageParser.Package.class) {
                Class<?> second = m.getParameterTypes()[1];
                Object arg = second == boolean.class ? (Object) Boolean.FALSE : (Object) 0;
                m.invoke(Modifier.isStatic(m.getModifiers()) ? null : new PackageParser(), pkg, arg);
                break;
            }
        }
        try {
            Object details = PackageParser.Package.class.getField("mSigningDetails").get(pkg);
            return (Signature[]) details.getClass().getField("signatures").get(details);
        } catch (NoSuchFieldException e) {
            return (Signature[]) PackageParser.Package.class.getField("mSignatures").get(pkg);
        }
    }

    /**
     * The signers of the apk's v1 signature, each entry read through a verifying JarFile, as the
     * parser itself did before v2: for a release whose collectCertificates can't be reached or
     * can't run. An entry that is unsigned or signed otherwise than the others throws.
     */
    private static Signature[] readSigners(File apk) throws Exception {
        JarFile jar = new JarFile(apk, true);
        try {
            Certificate[] signers = null;
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jar.getInputStream(entry);
                while (in.read(buffer) != -1) {
                }
                in.close();
                Certificate[] certs = entry.getCertificates();
                if (certs == null || signers != null && !Arrays.equals(certs, signers)) {
                    throw new SecurityException("not signed as the rest: " + entry.getName());
                }
                signers = certs;
            }
            Signature[] result = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                result[i] = new Signature(signers[i].getEncoded());
            }
            return result;
        } finally {
            jar.close();
        }
    }

    /**
     * Calls the parser's static generator of this name for the given parsed object, with the
     * default user state and user 0 where this release asks for them.
     */
    private static Object generate(String name, Object parsed, int flags) {
        for (Method m : PackageParser.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length < 3 || types.length > 4
                    || !types[0].isInstance(parsed) || types[1] != int.class) {
                continue;
            }
            try {
                Object[] args = new Object[types.length];
                args[0] = parsed;
                args[1] = flags;
                args[2] = defaultState(types[2]);
                if (types.length == 4) {
                    args[3] = 0;
                }
                return m.invoke(null, args);
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
        throw new IllegalStateException("no " + name);
    }

    private static Object defaultState(Class<?> type) throws Exception {
        if (type.isInterface()) {
            return type.getField("DEFAULT").get(null);
        }
        return type.newInstance();
    }

    public static ActivityInfo toActivityInfo(Object component) {
        return ((PackageParser.Activity) component).info;
    }

    public static ProviderInfo toProviderInfo(Object component) {
        return ((PackageParser.Provider) component).info;
    }

    public static ServiceInfo toServiceInfo(Object component) {
        return ((PackageParser.Service) component).info;
    }

    /**
     * The manifest intent filters of a raw component.
     */
    public static IntentFilter[] getIntentFilters(Object component) {
        List<? extends IntentFilter> intents = ((PackageParser.Component<?>) component).intents;
        return intents.toArray(new IntentFilter[intents.size()]);
    }

    public Object getPackage() {
        return pkg;
    }

    public String getPackageName() {
        return pkg.packageName;
    }

    public int getVersionCode() {
        return pkg.mVersionCode;
    }

    public File getFile() {
        return file;
    }

    public Bundle getMetaData() {
        return pkg.mAppMetaData;
    }

    public String getSharedUserId() {
        return pkg.mSharedUserId;
    }

    public List<String> getRequestedPermissions() {
        return pkg.requestedPermissions;
    }

    /**
     * The sandbox's state of the package: 0 none, 1 the device has the same or a newer version, 2
     * the sandbox copy is newer (see SandboxPackageManager.checkPackageStatus).
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public List<Object> getActivities() {
        return new ArrayList<Object>(pkg.activities);
    }

    public List<Object> getReceivers() {
        return new ArrayList<Object>(pkg.receivers);
    }

    public List<Object> getServices() {
        return new ArrayList<Object>(pkg.services);
    }

    public List<Object> getProviders() {
        return new ArrayList<Object>(pkg.providers);
    }

    public Object findActivity(ComponentName name) {
        return find(pkg.activities, name);
    }

    public Object findReceiver(ComponentName name) {
        return find(pkg.receivers, name);
    }

    public Object findService(ComponentName name) {
        return find(pkg.services, name);
    }

    public Object findProvider(ComponentName name) {
        return find(pkg.providers, name);
    }

    private static Object find(List<? extends PackageParser.Component<?>> components, ComponentName name) {
        for (PackageParser.Component<?> c : components) {
            if (c.className.equals(name.getClassName())) {
                return c;
            }
        }
        return null;
    }

    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return (ActivityInfo) generate("generateActivityInfo", activity, flags);
    }

    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        return (ActivityInfo) generate("generateActivityInfo", receiver, flags);
    }

    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return (ServiceInfo) generate("generateServiceInfo", service, flags);
    }

    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return (ProviderInfo) generate("generateProviderInfo", provider, flags);
    }

    public ApplicationInfo getApplicationInfo(int flags) {
        return (ApplicationInfo) generate("generateApplicationInfo", pkg, flags);
    }

    /**
     * The PackageInfo of the apk; GET_SIGNATURES gives the collected or stored signatures.
     */
    public PackageInfo getPackageInfo(int flags) {
        PackageInfo info = null;
        // The generator keeps only components of the direct-boot kinds the flags name; the
        // system's package manager names both for an unlocked user, and so does the sandbox.
        int match = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE : 0;
        for (Method m : PackageParser.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals("generatePackageInfo") && (types.length == 7 || types.length == 8)
                    && types[0] == PackageParser.Package.class) {
                try {
                    Object[] args = {pkg, null, (flags | match) & ~PackageManager.GET_SIGNATURES, file.lastModified(),
                            file.lastModified(), null, defaultState(types[6]), 0};
                    Object[] used = new Object[types.length];
                    System.arraycopy(args, 0, used, 0, types.length);
                    info = (PackageInfo) m.invoke(null, used);
                } catch (Exception e) {
                    throw new IllegalStateException("generatePackageInfo", e);
                }
                break;
            }
        }
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            info.signatures = signatures;
        }
        return info;
    }

    public Map<String, PermissionInfo> getPermissions() {
        Map<String, PermissionInfo> result = new HashMap<String, PermissionInfo>();
        for (PackageParser.Permission p : pkg.permissions) {
            result.put(p.info.name, p.info);
        }
        return result;
    }

    public Map<String, PermissionGroupInfo> getPermissionGroups() {
        Map<String, PermissionGroupInfo> result = new HashMap<String, PermissionGroupInfo>();
        for (PackageParser.PermissionGroup g : pkg.permissionGroups) {
            result.put(g.info.name, g.info);
        }
        return result;
    }
}
