package com.ixtatec.assistant.terrariabox.modResource.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;

import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.terrariabox.MainTabActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubs.backend.BackendServer;

/** A resource opened from tab 0's list: its detail loads and its download button obeys the game gates. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailDownloadTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // MyApplication asked for the download service; the system then creates it.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the resources tab, taps the first item of its first list page and loads that detail. */
    private ResourceDetailActivity openFirstItem() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_res_rb)).performClick();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getCount() <= 1); i++) {
            run(100);
            list = (ListView) main.findViewById(R.id.resource_list);
        }
        list.performItemClick(null, 0, 0);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ResourceDetailActivity.class.getName()));
        ResourceDetailActivity activity = Robolectric.buildActivity(ResourceDetailActivity.class, next).setup().get();
        for (int i = 0; i < 100 && activity.detail == null; i++) {
            run(100);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_download_btn).getVisibility());
        return activity;
    }

    private int tasks() {
        Cursor c = app.getContentResolver().query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Installs the game on the device, the way Robolectric allows. */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GameConstants.GAME_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void itemOfTabZeroOpensItsDetailAndDownloadsIntoTheGame() throws Exception {
        // The button downloads a material pack only for an installed game (test-installed here).
        installGame();
        ResourceDetailActivity activity = openFirstItem();
        assertEquals(activity.getIntent().getStringExtra("title"), ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        DownloadInfo.DataBean.GameListBean bean = activity.detail.getBean();
        activity.findViewById(R.id.download).performClick();
        for (int i = 0; i < 100 && bean.getDownloadStatus() != 105; i++) {
            run(100);
        }
        assertEquals(105, bean.getDownloadStatus());
        File file = new File(bean.getDownloadPath());
        try {
            assertEquals(new File(AppInviteContent.Builder.getSandboxAppDir(GameConstants.gamePackage)), file.getParentFile());
            assertArrayEquals(fetch(activity.detail.getDownload_url()), Files.readAllBytes(file.toPath()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.open).getVisibility());
        } finally {
            file.delete();
        }
    }

    @Test
    public void downloadIsRefusedWithoutTheGameOrItsVersion() throws Exception {
        ResourceDetailActivity activity = openFirstItem();
        activity.findViewById(R.id.download).performClick();
        assertEquals(activity.getString(R.string.str_game_not_installed_tip), tip(activity));

        // With the game there, a resource the server marks for comparison needs the sandboxed game's version.
        installGame();
        activity.detail.getBean().setIs_compare(1);
        activity.findViewById(R.id.download).performClick();
        assertEquals(activity.getString(R.string.str_mod_resource_version_tips, "1.3.0.7"), tip(activity));
        run(500);
        assertEquals(0, tasks());
    }

    private static String tip(ResourceDetailActivity activity) {
        assertTrue(activity.tipDialog.isShowing());
        return ((TextView) activity.tipDialog.findViewById(R.id.tv_tip)).getText().toString();
    }
}
