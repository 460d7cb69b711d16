package com.ixtatec.assistant.terrariabox.startmotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.ad.AdDownloadHelper;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.self.SelfAdProvider;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.activity.VersionsManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.service.DownloadGGService;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendServer;

/** A package-added broadcast reaches the manifest's AppInstallReceiver, and through it the app's own receivers. */
@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /** The system's broadcast for a package installed on the device (installed the way Robolectric allows). */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        app.sendBroadcast(added);
        // Robolectric registers manifest receivers without their filters' data schemes, so it
        // delivers no package broadcast to them: the receivers the manifest resolves get it here.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameAndAdAppInstallsReachTheVersionsScreenTheSandboxAndTheAdService() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        // A self ad of slot 14 asks for its app's download, as its click does; the app hands it to DownloadGGService.
        AdNativeItem ad = (AdNativeItem) SelfAdProvider.getInstance().loadAds("14", 1, 5000).get(0);
        AdDownloadHelper.download(ad.getDownloadUrl(), ad.getPackageName(), ad.getBid(), "14", ad);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DownloadGGService.class.getName()));
        Robolectric.buildService(DownloadGGService.class, service).create().startCommand(0, 1);

        VersionsManagerActivity versions = Robolectric.buildActivity(VersionsManagerActivity.class).setup().get();
        RecyclerView.Adapter offered = ((RecyclerView) versions.findViewById(R.id.rv_version_manager)).getAdapter();
        for (int i = 0; i < 100 && offered.getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, offered.getItemCount());
        assertEquals(View.GONE, versions.findViewById(R.id.rl_install_game).getVisibility());
        ShadowLog.clear();

        install(GameConstants.gamePackage);
        assertEquals(View.VISIBLE, versions.findViewById(R.id.rl_install_game).getVisibility());
        assertTrue(ApkUtils.isGameDownloaded(GameConstants.gamePackage));

        install(ad.getPackageName());
        String log = ShadowLog.getLogsForTag("TrackerClientExt").toString();
        assertTrue(log, log.contains("installFinish") && log.contains(ad.getPackageName()));
    }
}
