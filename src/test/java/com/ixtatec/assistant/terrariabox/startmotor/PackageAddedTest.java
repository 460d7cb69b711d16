package com.ixtatec.assistant.terrariabox.startmotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.ad.AdDownloadHelper;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.self.SelfAdProvider;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.activity.VersionsManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.receiver.AppInstallReceiver;
import com.ixtatec.assistant.terrariabox.startmotor.service.DownloadGGService;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.VirtualActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.backend.BackendServer;

/** Package broadcasts, as the system sends them, reach the manifest's AppInstallReceiver and through it the app's own receivers. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers the manifest's receivers with their filters' actions only, so a broadcast
     * carrying data reaches none of them; the receiver is registered here with its whole filter, as
     * the package manager read it from the manifest and as the system holds it.
     */
    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        ComponentName receiver = new ComponentName(app, AppInstallReceiver.class);
        for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(receiver)) {
            app.registerReceiver(new AppInstallReceiver(), filter);
        }
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /** The system's broadcast for a package installed on or removed from the device. */
    private void broadcast(String action, String pkg, int uid) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, uid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(PackageInfo info) throws Exception {
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(Intent.ACTION_PACKAGE_ADDED, info.packageName, app.getPackageManager().getApplicationInfo(info.packageName, 0).uid);
    }

    @Test
    public void gameInstalledOnTheDeviceEntersTheSandboxAndTheVersionsScreenAndItsRemovalClosesIt() throws Exception {
        String game = GameConstants.gamePackage;
        PackageService sandbox = VirtualActivityManager.getInstance(app).getPackageService();
        int user = MyApplication.getInstance().getSandboxUserId();
        // The sandbox server outlives a test: the game starts outside it.
        sandbox.uninstallPackage(user, game);
        VersionsManagerActivity versions = Robolectric.buildActivity(VersionsManagerActivity.class).setup().get();
        assertEquals(View.GONE, versions.findViewById(R.id.rl_install_game).getVisibility());

        File apk = new File(app.getFilesDir(), "game.apk");
        try (InputStream in = getClass().getResourceAsStream("/com/ixtatec/assistant/terrariabox/game.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        install(info);
        assertTrue(ApkUtils.isGameDownloaded(game));
        assertEquals("1.0", sandbox.getPackageInfo(user, null, game, 0).versionName);
        assertEquals(View.VISIBLE, versions.findViewById(R.id.rl_install_game).getVisibility());
        assertEquals("1.0", ((TextView) versions.findViewById(R.id.tv_game_version)).getText().toString());

        versions.findViewById(R.id.tv_uninstall_game).performClick();
        assertEquals(Uri.parse("package:" + game), shadowOf(versions).getNextStartedActivity().getData());
        int uid = info.applicationInfo.uid;
        shadowOf(app.getPackageManager()).deletePackage(game);
        assertFalse(versions.isFinishing());
        broadcast(Intent.ACTION_PACKAGE_REMOVED, game, uid);
        assertTrue(versions.isFinishing());
    }

    @Test
    public void adAppInstalledOnTheDeviceReportsItsInstallToTheTracker() throws Exception {
        // A self ad of slot 14 asks for its app's download, as its click does; the app hands it to DownloadGGService.
        AdNativeItem ad = (AdNativeItem) SelfAdProvider.getInstance().loadAds("14", 1, 5000).get(0);
        AdDownloadHelper.download(ad.getDownloadUrl(), ad.getPackageName(), ad.getBid(), "14", ad);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DownloadGGService.class.getName()));
        Robolectric.buildService(DownloadGGService.class, service).create().startCommand(0, 1);
        ShadowLog.clear();

        PackageInfo info = new PackageInfo();
        info.packageName = ad.getPackageName();
        install(info);
        String log = ShadowLog.getLogsForTag("TrackerClientExt").toString();
        assertTrue(log, log.contains("installFinish") && log.contains(ad.getPackageName()));
    }
}
