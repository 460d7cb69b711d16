package com.ixtatec.assistant.upgrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The app's own upgrade: the offered APK is downloaded and handed to the installer only when it is
 * this package, signed like the installed app (key A; box-111-b.apk is signed with key B).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfUpgradeActivityTest.DevicePackageManager.class)
public class SelfUpgradeActivityTest {

    /** Robolectric's package manager with an archive's signers, read and checked as a device's is. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
            if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
                return info;
            }
            try (JarFile jar = new JarFile(path)) {
                JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
                try (InputStream in = jar.getInputStream(manifest)) {
                    while (in.read(new byte[4096]) != -1) {
                        // Read to the end: the signature is checked as the entry is read.
                    }
                }
                Certificate[] certs = manifest.getCertificates();
                info.signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    info.signatures[i] = new Signature(certs[i].getEncoded());
                }
                return info;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private Application app;
    private HttpServer server;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/box.apk", ex -> {
            ex.sendResponseHeaders(200, served.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                pm.getPackageArchiveInfo(copy("box-111-a.apk").getPath(), PackageManager.GET_SIGNATURES).signatures;
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File copy(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Offers the version (this build is 110) as the app does, with the given APK behind its URL. */
    private SelfUpgradeActivity offer(int verCode, String apk) throws Exception {
        served = Files.readAllBytes(copy(apk).toPath());
        UpgradeInfo info = new UpgradeInfo();
        UpgradeInfo.UpgradeData data = info.new UpgradeData();
        data.setLatestVerCode(verCode);
        data.setLatestVerName("1.2.5000");
        data.setLatestDes("new version");
        data.setLatestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/box.apk");
        info.setData(data);
        SelfUpgradeActivity.start2(Robolectric.buildActivity(Activity.class).setup().get(), info);
        return Robolectric.buildActivity(SelfUpgradeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** After a failed download the button retries; waits until the new download has ended. */
    private static void retry(SelfUpgradeActivity screen) throws Exception {
        screen.sendStateMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        screen.bottomDownLayout.performClick();
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!screen.bottomDownLayout.hasOnClickListeners());
    }

    @Test
    public void apkSignedLikeTheAppGoesToTheInstaller() throws Exception {
        SelfUpgradeActivity screen = offer(111, "box-111-a.apk");
        retry(screen);

        assertEquals(screen.getString(R.string.app_install), screen.bottomDownText.getText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(screen.apkFile), install.getData());
        assertTrue(Arrays.equals(served, Files.readAllBytes(screen.apkFile.toPath())));
    }

    @Test
    public void apkSignedWithAnotherKeyIsDeletedAndRefused() throws Exception {
        SelfUpgradeActivity screen = offer(111, "box-111-b.apk");
        retry(screen);

        assertEquals(screen.getString(R.string.str_common_upgrate), screen.bottomDownText.getText().toString());
        assertEquals(screen.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.apkFile.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offerNoNewerThanThisBuildClosesAtOnce() throws Exception {
        assertTrue(offer(110, "box-111-a.apk").isFinishing());
    }
}
