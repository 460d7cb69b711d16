package com.ixtatec.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.download.task.DownloadTaskInfo;
import com.download.view.DownloadButton;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.InnerPluginPaths;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginType;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginUpgradeInfo;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageInfo;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageRegistry;
import com.ixtatec.assistant.sdk.sandbox.LocalPluginInfo;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import stubs.backend.BackendServer;

/** Built-in plugin upgrades, a game's plugin list and the download button, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class PluginsTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /** Waits for the stored task to reach the status. */
    private DownloadTaskInfo await(String id, int status) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadTaskInfo task = DownloadDao.getTaskById(context, id);
            if (task != null && task.getStatus() == status) {
                return task;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(id + " never reached status " + status);
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void serverPluginBuildsDownloadIntoTheInnerPluginFiles() throws Exception {
        String answer = ApiClient.postJson("/boxv2/plugin/get_upgrade_info", "{}");
        PluginUpgradeInfo upgrade = JsonUtils.fromJson(new JSONObject(answer).getJSONObject("data").toString(),
                PluginUpgradeInfo.class);

        PluginDownloader.enqueueUpgrades(context, upgrade);

        for (PluginType type : PluginType.values()) {
            DownloadTaskInfo task = await(type.getPkgName(), 5);
            assertEquals(101, task.getType());
            assertEquals(InnerPluginPaths.getPluginFile(type).getAbsolutePath(), task.getFilePath());
            String url = type == PluginType.center ? upgrade.getPluginCenter().getDownloadUrl()
                    : type == PluginType.memearch ? upgrade.getMemearchPlugin().getDownloadUrl()
                    : upgrade.getLvlPlugin().getDownloadUrl();
            assertArrayEquals(fetch(url), Files.readAllBytes(InnerPluginPaths.getPluginFile(type).toPath()));
        }
    }

    @Test
    public void pluginListPutsTheGamesPluginsBeforeTheMemorySearcher() {
        LocalPackageInfo game = new LocalPackageInfo("org.example.game");
        LocalPluginInfo fly = new LocalPluginInfo();
        fly.setPluginPkgName("org.example.mod.fly");
        game.getLocalPluginInfoMap().put(fly.getPluginPkgName(), fly);
        LocalPackageRegistry.putPackage(game);

        PluginListLoader loader = new PluginListLoader(context, "org.example.game");
        loader.startLoading();
        List<LocalPluginInfo> plugins = LoaderResults.await(loader);

        assertEquals(2, plugins.size());
        assertEquals("org.example.mod.fly", plugins.get(0).getPluginPkgName());
        assertEquals(PluginType.memearch.getPkgName(), plugins.get(1).getPluginPkgName());
        assertEquals(1, plugins.get(1).getType());
    }

    @Test
    public void downloadButtonAddsItsTaskAndHandsTheFinishedFileOn() throws Exception {
        final int[] installs = {0};
        final int[] clicks = {0};
        DownloadButton button = new DownloadButton(context);
        String id = "org.example.box";
        button.setDownloadInfo(id, "Box", 2, ApiConfig.BASE_URL + "/files/box.apk", "{}",
                new DownloadButton.OnInstallListener() {
                    @Override
                    public void onInstall() {
                        installs[0]++;
                    }
                });
        button.setOnClickListener(v -> clicks[0]++);

        button.performClick();
        DownloadTaskInfo task = await(id, 5);
        assertArrayEquals(fetch(ApiConfig.BASE_URL + "/files/box.apk"), Files.readAllBytes(new File(task.getFilePath()).toPath()));
        assertEquals(0, installs[0]);

        // a button bound again finds the stored task, and a click on the finished task installs
        DownloadButton again = new DownloadButton(context);
        again.setDownloadInfo(id, "Box", 2, ApiConfig.BASE_URL + "/files/box.apk", "{}",
                new DownloadButton.OnInstallListener() {
                    @Override
                    public void onInstall() {
                        installs[0]++;
                    }
                });
        again.performClick();
        assertEquals(1, installs[0]);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void aFailedVideoPluginDownloadKeepsTheInstalledPlugin() throws Exception {
        File plugin = new File(context.getFilesDir(), "video_plugin/videotools.apk");
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), new byte[]{1, 2, 3});
        VideoPluginManager.init(context, "/no/such/path");

        VideoPluginManager.downloadPlugin(ApiConfig.BASE_URL + "/no/such/plugin.apk");

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(plugin.toPath()));
    }
}
