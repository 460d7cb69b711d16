package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameConfigManager;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameInfoBean;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameResourceInfo;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginType;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageInfo;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageRegistry;
import com.ixtatec.assistant.sdk.sandbox.LocalPluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches server info for every configured game and merges it with that game's locally parsed
 * plugins. The result is keyed by package name.
 */
public class GameInfoLoader extends BaseLoader {
    private String infoPath = "/boxv2/launch/get_infos";

    private JSONObject requestParams;
    private Map<String, GameInfoBean.GameInfo> gameInfoMap;

    List<GameResourceInfo> gameResources;

    public GameInfoLoader(Context context) {
        super(context);

        gameInfoMap = new HashMap<String, GameInfoBean.GameInfo>();
        // The game list is read once here; both the request and the merge use this snapshot.
        gameResources = GameConfigManager.getGameResources();

        JSONArray pkgArray = new JSONArray();

        for (GameResourceInfo resource: gameResources) {
            JSONObject pkg = new JSONObject();

            // On a JSONException the partly filled entry is still added to the array.
            try {
                pkg.put("pkgName", resource.getGamePkgName());
                pkg.put("verCode", ApkUtils.getVersionCode(resource.getGamePkgName()));
            } catch (JSONException e) {
            }

            pkgArray.put(pkg);
        }

        requestParams = new JSONObject();

        try {
            requestParams.put("pkgs", pkgArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取模块列表
     * @param pkgName   游戏包名
     * @param gameInfo  游戏信息
     */
    private List<LocalPluginInfo> buildPluginList(String pkgName, GameInfoBean.GameInfo gameInfo) {
        // Result order: local plugins (server data copied on top where names match), then server
        // plugins not found locally, then the memory-search entry, always last.
        List<LocalPluginInfo> plugins = new ArrayList<LocalPluginInfo>();

        // 收集服务器返回的模块列表
        List<GameInfoBean.PluginInfo> pluginInfos = new ArrayList<GameInfoBean.PluginInfo>();

        if (gameInfo != null && gameInfo.getMods() != null) {
            pluginInfos.addAll(gameInfo.getMods());
        }

        // Keyed by plugin package name; when the server repeats a name, the later entry wins.
        Map<String, GameInfoBean.PluginInfo> plugins1 = new HashMap<String, GameInfoBean.PluginInfo>();
        for (GameInfoBean.PluginInfo p : pluginInfos) {
            plugins1.put(p.getPkgName(), p);
        }

        // 获取解析出来的模块
        LocalPackageInfo packageInfo = LocalPackageRegistry.getPackageInfo(pkgName);
        Map<String, LocalPluginInfo> plugins2 = new HashMap<String, LocalPluginInfo>();

        if (packageInfo != null) {
            if (packageInfo.getLocalPluginInfoMap() != null) {
                plugins2.putAll(packageInfo.getLocalPluginInfoMap());
            }

            for (Map.Entry<String, LocalPluginInfo> entry : plugins2.entrySet()) {
                LocalPluginInfo localInfo = entry.getValue();

                // Local plugins match server ones by the local plugin's package name.
                if (plugins1.containsKey(entry.getValue().getPluginPkgName())) {
                    GameInfoBean.PluginInfo info = plugins1.get(entry.getValue().getPluginPkgName());
                    localInfo.setDesc(info.getDesc());
                    localInfo.setFunctionGroupInfos(info.getGroupInfo());
                    // Server-described plugins get type 0; the built-in memory-search entry uses
                    // 1.
                    localInfo.setType(0);
                    localInfo.setGuideVideos(info.getGuideVideos());
                    localInfo.setHasBought(info.isHasBought());
                    localInfo.setImages(info.getImages());
                    localInfo.setPluginName(info.getName());
                    localInfo.setPriceText(info.getPriceText());
                    localInfo.setPluginId(info.getPluginId() + "");
                    localInfo.setSupport(info.isSupport());
                    localInfo.setPrice(info.getPrice());
                    localInfo.setVerCode(info.getVerCode());
                }

                plugins.add(localInfo);
            }
        }

        for (GameInfoBean.PluginInfo module : pluginInfos) {
            // 如果服务器返回的模块列表，不在本地的模块列表中
            if (!plugins2.containsKey(module.getPkgName() + "")) {
                LocalPluginInfo pluginInfo = module.changeToLocalPluginInfo();
                pluginInfo.setType(0);
                plugins.add(pluginInfo);
            }
        }

        Map<String, GameInfoBean.InnerPluginInfo> models = new HashMap<String, GameInfoBean.InnerPluginInfo>();

        if (gameInfo != null && gameInfo.getCommonMods() != null) {
            for (GameInfoBean.InnerPluginInfo model : gameInfo.getCommonMods()) {
                models.put(model.getPkgName(), model);
            }
        }

        // This entry is added for every game, even with no server data. A common-mods entry with
        // the same package name replaces its title and description.
        LocalPluginInfo memearchModel = new LocalPluginInfo();
        memearchModel.setPluginId(String.valueOf(2));
        memearchModel.setPluginName("内存搜索器");
        memearchModel.setPluginPkgName(PluginType.memearch.getPkgName());
        memearchModel.setType(1);
        memearchModel.setDesc(getContext().getString(R.string.mod_memery_desc));
        memearchModel.setPluginPkgName(PluginType.memearch.getPkgName());

        if (models.containsKey(PluginType.memearch.getPkgName())) {
            GameInfoBean.InnerPluginInfo info = models.get(PluginType.memearch.getPkgName());
            memearchModel.setPluginName(info.getTitle());
            memearchModel.setDesc(info.getDesc());
        }

        plugins.add(memearchModel);
        LocalPackageRegistry.putPackage(packageInfo);
        return plugins;
    }

    /**
     * Returns null when the response, its data or its app list is missing or empty. Otherwise
     * every configured game gets an entry, with an empty GameInfo when the server sent none for
     * it.
     */
    public Map<String, GameInfoBean.GameInfo> loadGameInfos() {
        String str = ApiClient.postJson(this.infoPath, this.requestParams.toString());
        GameInfoBean bean = JsonUtils.fromJson(str, GameInfoBean.class);

        if (bean == null || bean.getData() == null || bean.getData().getAppInfos().isEmpty()) {
            return null;
        }

        List<GameInfoBean.GameInfo> gameInfos = bean.getData().getAppInfos();

        Map<String, GameInfoBean.GameInfo> gameInfoMap = new HashMap<String, GameInfoBean.GameInfo>();

        for (GameInfoBean.GameInfo info : gameInfos) {
            // Duplicate package names in the response keep the last one.
            gameInfoMap.put(info.getPkgName(), info);
        }

        for (GameResourceInfo resource: gameResources) {
            String pkgName = resource.getGamePkgName();
            GameInfoBean.GameInfo gameInfo = new GameInfoBean.GameInfo();

            if (gameInfoMap.containsKey(resource.getGamePkgName())) {
                gameInfo = gameInfoMap.get(resource.getGamePkgName());

                // A backup rule is stored per package only when the server sends one.
                if (gameInfo.getBackupRule() != null) {
                    String ruleStr = JsonUtils.toJson(gameInfo.getBackupRule());
                    AppUtils.setBackupRule(resource.getGamePkgName(), ruleStr);
                }
            }

            gameInfo.setPkgName(pkgName);
            gameInfo.setLocalPluginInfos(buildPluginList(pkgName, gameInfo));
            // Results go into the field map, not the local one above, so entries from earlier
            // loads of this instance remain.
            this.gameInfoMap.put(pkgName, gameInfo);
        }

        return this.gameInfoMap;
    }

    @Override
    public Object loadInBackground() {
        return this.loadGameInfos();
    }
}
