package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginType;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageInfo;
import com.ixtatec.assistant.sdk.sandbox.LocalPackageRegistry;
import com.ixtatec.assistant.sdk.sandbox.LocalPluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists one game's plugins from the local registry only, with no network request.
 */
public class PluginListLoader extends BaseLoader {
    private String pkgName;

    public PluginListLoader(Context context, String pkgName) {
        super(context);
        this.pkgName = pkgName;
    }

    public List<LocalPluginInfo> loadPluginList() {
        LocalPackageInfo packageInfo = LocalPackageRegistry.getPackageInfo(pkgName);

        List<LocalPluginInfo> plugins = new ArrayList<LocalPluginInfo>();

        // A missing package or plugin map leaves only the memory-search entry.
        if (packageInfo != null) {
            if (packageInfo.getLocalPluginInfoMap() != null) {
                for (Map.Entry<String, LocalPluginInfo> entry :
                        packageInfo.getLocalPluginInfoMap().entrySet()) {
                    plugins.add(entry.getValue());
                }
            }
        }

        // This is the same built-in entry GameInfoLoader builds, always last, but with no server
        // title or description override.
        LocalPluginInfo memearchModel = new LocalPluginInfo();
        memearchModel.setPluginId(String.valueOf(2));
        memearchModel.setPluginName("内存搜索器");
        memearchModel.setType(1);
        memearchModel.setDesc(getContext().getString(R.string.mod_memery_desc));
        memearchModel.setPluginPkgName(PluginType.memearch.getPkgName());

        plugins.add(memearchModel);
        return plugins;
    }

    @Override
    public Object loadInBackground() {
        return this.loadPluginList();
    }
}
