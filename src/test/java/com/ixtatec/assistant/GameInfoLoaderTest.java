package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameInfoBean;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginType;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageInfo;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageRegistry;
import com.ixtatec.assistant.sdk.sandbox.LocalPluginInfo;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/** The games' infos and plugin lists from /boxv2/launch/get_infos, merged with the plugins known locally. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class GameInfoLoaderTest {
    private final String savedBase = ApiConfig.BASE_URL;

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    @Test
    public void gamesGetTheServersModsOverTheirLocalPluginsAndTheBackupRule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.init(RuntimeEnvironment.getApplication());
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        LocalPackageInfo paid = new LocalPackageInfo(GameConstants.GAME_PACKAGE_NAME);
        LocalPluginInfo local = new LocalPluginInfo();
        local.setPluginPkgName("org.example.mod.fly");
        local.setPluginName("local name");
        paid.getLocalPluginInfoMap().put(local.getPluginPkgName(), local);
        LocalPackageRegistry.putPackage(paid);

        GameInfoLoader loader = new GameInfoLoader(context);
        loader.startLoading();
        Map<String, GameInfoBean.GameInfo> infos = LoaderResults.await(loader);

        // the local mod takes the server's texts, price and state, and is listed once
        List<LocalPluginInfo> plugins = infos.get(GameConstants.GAME_PACKAGE_NAME).getLocalPluginInfos();
        assertEquals(2, plugins.size());
        LocalPluginInfo fly = plugins.get(0);
        assertSame(local, fly);
        assertEquals("飞行模组", fly.getPluginName());
        assertEquals("11", fly.getPluginId());
        assertEquals(100, fly.getPrice());
        assertEquals("fly", fly.getFunctionGroupInfos());
        assertFalse(fly.isHasBought());
        assertEquals(1, fly.getGuideVideos().size());
        assertEquals(0, fly.getType());
        // the memory searcher comes last, with the server's title
        assertEquals(PluginType.memearch.getPkgName(), plugins.get(1).getPluginPkgName());
        assertEquals("搜索并修改数值", plugins.get(1).getDesc());

        // a game the server sent nothing for lists only the memory searcher, with the app's own text
        List<LocalPluginInfo> free = infos.get("com.and.games505.Terraria").getLocalPluginInfos();
        assertEquals(1, free.size());
        assertEquals(context.getString(R.string.mod_memery_desc), free.get(0).getDesc());

        ConfigBean.BackupRule rule = JsonUtils.fromJson(AppUtils.getBackupRule(GameConstants.GAME_PACKAGE_NAME),
                ConfigBean.BackupRule.class);
        assertTrue(rule.getBackupFiles().getDataRule().getExcludes().contains("lib"));
    }

    @Test
    public void serverModsNotFoundLocallyAreListedWithTheirDownload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.init(RuntimeEnvironment.getApplication());
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        LocalPackageRegistry.putPackage(new LocalPackageInfo(GameConstants.GAME_PACKAGE_NAME));

        GameInfoLoader loader = new GameInfoLoader(context);
        loader.startLoading();
        Map<String, GameInfoBean.GameInfo> infos = LoaderResults.await(loader);

        LocalPluginInfo fly = infos.get(GameConstants.GAME_PACKAGE_NAME).getLocalPluginInfos().get(0);
        assertEquals("org.example.mod.fly", fly.getPluginPkgName());
        assertEquals(0, fly.getType());
        assertTrue(fly.getDownloadUrl().endsWith("/files/mod11.apk"));
    }
}
