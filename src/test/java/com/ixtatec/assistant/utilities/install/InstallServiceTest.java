package com.ixtatec.assistant.utilities.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.DownloadDirs;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.install.activity.DummyInstallActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallFailedActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallGZipPackageActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallHelperPromptActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallHelperWarningActivity;
import com.ixtatec.assistant.utilities.install.activity.SignatureConflictAlertActivity;
import com.ixtatec.assistant.utilities.install.entity.GameFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A .gazip (cfg.json, game APK, data) goes through InstallService to the system installer or to one of its alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstallServiceTest.App.class)
public class InstallServiceTest {
    private static final String PKG = "com.and.games505.Terraria";
    private static final String CFG = "{\"label\":\"Terraria\",\"packageName\":\"" + PKG + "\",\"versionName\":\"1.2\","
            + "\"versionCode\":\"2\",\"pkgfile\":\"game.apk\",\"datas\":[\"data/,/sdcard/Android/obb/" + PKG + "\"]}";

    /** The app without its start-up work. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
        }
    }

    private Application app;
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = InstallService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The folders the service watches for downloaded packages, as a device has them.
        for (String sdcard : com.facebook.DeviceHelper.storageRoots(app)) {
            for (String dir : new String[] {DownloadDirs.DIR_NAME, "BaiduNetDisk", "QQBrowser/其他", "UCDownloads",
                    "baidu/flyflow/downloads", "kbrowser_fast/download", "GDTDOWNLOAD/apk"}) {
                new File(sdcard, dir).mkdirs();
            }
        }
    }

    /** Stops the service's folder watchers, which hold the machine's file-watch handles. */
    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        Field watchers = InstallService.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        for (FileObserver observer : (List<FileObserver>) watchers.get(InstallService.getInstance(app))) {
            observer.stopWatching();
        }
    }

    private File resource(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private File gazip(byte[] apk, byte[] data) throws Exception {
        File file = new File(app.getFilesDir(), "Terraria.gazip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("cfg.json"));
            zip.write(CFG.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write(apk);
            zip.putNextEntry(new ZipEntry("data/readme.txt"));
            zip.write(data);
        }
        return file;
    }

    /** Installs version 1 of the game, signed with key A. */
    private void installOldGame() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = resource("game-a1.apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits until the app starts an activity of cls; the activities started before it are kept in started. */
    private Intent await(Class<?> cls) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            } else {
                started.add(intent);
            }
        }
        fail("not started: " + cls.getSimpleName() + ", started " + started);
        return null;
    }

    @Test
    public void gazipCopiesItsDataAndOpensTheSystemInstaller() throws Exception {
        installOldGame();
        byte[] apk = Files.readAllBytes(resource("game-a2.apk").toPath());
        File gazip = gazip(apk, "saves".getBytes("UTF-8"));

        AppInviteContent.Builder.installApkFromFile(app, gazip.getPath(), "7", "7");
        InstallGZipPackageActivity dialog = Robolectric.buildActivity(InstallGZipPackageActivity.class,
                await(InstallGZipPackageActivity.class)).setup().get();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install Terraria", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        shown.findViewById(R.id.tv_next).performClick();
        shown.findViewById(R.id.tv_nextnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());

        InstallHelperPromptActivity prompt = Robolectric.buildActivity(InstallHelperPromptActivity.class,
                await(InstallHelperPromptActivity.class)).setup().get();
        Button finish = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.bu_finish_install);
        long end = System.currentTimeMillis() + 30000;
        while (!finish.hasOnClickListeners() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        File copied = new File(InstallService.parseConfig(CFG).datapathMaps.get("data/"), "data/readme.txt");
        assertEquals("saves", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));

        finish.performClick();
        assertTrue(prompt.isFinishing());
        Intent dummy = await(DummyInstallActivity.class);
        Intent installer = shadowOf(Robolectric.buildActivity(DummyInstallActivity.class, dummy).setup().get())
                .getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
    }

    @Test
    public void otherSignerShowsTheConflictScreen() throws Exception {
        installOldGame();
        File gazip = gazip(Files.readAllBytes(resource("game-b2.apk").toPath()), new byte[1]);

        InstallService.getInstance(app).queueDownload(gazip.getPath(), "Terraria", true, true);
        Intent alert = await(SignatureConflictAlertActivity.class);
        SignatureConflictAlertActivity screen = Robolectric.buildActivity(SignatureConflictAlertActivity.class, alert).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + PKG, uninstall.getDataString());
        assertTrue(started.isEmpty());
    }

    @Test
    public void tooLittleSpaceShowsTheWarning() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        File gazip = gazip(Files.readAllBytes(resource("game-a2.apk").toPath()), new byte[100000]);

        InstallService.getInstance(app).queueDownload(gazip.getPath(), "Terraria", true, true);
        Intent warning = await(InstallHelperWarningActivity.class);
        assertEquals(100000L, warning.getLongExtra("extra_needed", -1));
        assertEquals(4096L, warning.getLongExtra("extra_free", -1));
        assertTrue(started.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void brokenPackageEndsInTheFailedScreen() throws Exception {
        File gazip = gazip("not a package".getBytes("UTF-8"), new byte[1]);

        InstallService.getInstance(app).queueDownload(gazip.getPath(), "Terraria", true, true);
        await(InstallFailedActivity.class);
        assertTrue(started.isEmpty());
        assertFalse(new File(InstallService.parseConfig(CFG).datapathMaps.get("data/"), "data/readme.txt").exists());
    }

    @Test
    public void tooLittleSpaceKeepsTheGamesObb() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        File obb = new File(Environment.getExternalStorageDirectory(), "android/obb/" + PKG + "/main.1." + PKG + ".obb");
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), new byte[10]);
        File gazip = gazip(Files.readAllBytes(resource("game-a2.apk").toPath()), new byte[100000]);

        InstallService.getInstance(app).queueDownload(gazip.getPath(), "Terraria", true, true);
        await(InstallHelperWarningActivity.class);
        assertTrue(obb.exists());
    }

    @Test
    public void queuedGazipWithoutDataOpensTheSystemInstaller() throws Exception {
        File gazip = new File(app.getFilesDir(), "Terraria.gazip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gazip))) {
            zip.putNextEntry(new ZipEntry("cfg.json"));
            zip.write(("{\"label\":\"Terraria\",\"packageName\":\"" + PKG + "\",\"versionName\":\"1.2\","
                    + "\"versionCode\":\"2\",\"pkgfile\":\"game.apk\"}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write(Files.readAllBytes(resource("game-a2.apk").toPath()));
        }

        InstallService.getInstance(app).queueDownload(gazip.getPath(), "Terraria", true, true);
        Intent dummy = await(DummyInstallActivity.class);
        assertEquals(PKG, dummy.getStringExtra("pkgName"));
    }

    @Test
    public void gazipWithACompleteConfigReportsItsSize() throws Exception {
        File file = new File(app.getFilesDir(), "Complete.gazip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("cfg.json"));
            zip.write(CFG.replace("}", ",\"icon\":\"icon.png\"}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(new byte[16]);
        }
        GameFile game = new GameFile(file.getPath());
        game.parse();

        assertEquals(file.length(), game.getFileLength());
    }
}
