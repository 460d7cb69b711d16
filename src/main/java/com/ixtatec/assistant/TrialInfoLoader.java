package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.basemainstart.bean.FunctionTrialBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the group id and the installed non-system package names to get_trial_info.
 */
public class TrialInfoLoader extends BaseLoader {

    private String infoPath = "/boxv2/launch/get_trial_info";

    private JSONObject requestParams;

    public TrialInfoLoader(Context context, String groupId) {
        super(context);
        requestParams = new JSONObject();

        try {
            requestParams.put("groupId", groupId);
            // The package list is taken at construction, not when the load runs. FLAG_SYSTEM
            // filters out preinstalled system apps.
            List<PackageInfo> packages = BoxApplication.getInstance().getPackageManager().getInstalledPackages(0);
            List<String> pkgNames = new ArrayList<>();

            for (PackageInfo info : packages) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    pkgNames.add(info.packageName);
                }
            }

            // The names are sent as a JSON string, not as a nested array.
            requestParams.put("installedPkgName", JsonUtils.toJson(pkgNames));
        } catch (JSONException e) {
        }
    }

    /**
     * Network and parse exceptions are not caught here.
     */
    public FunctionTrialBean requestTrialInfo() {
        String s = ApiClient.postJson(this.infoPath, requestParams.toString());
        return JsonUtils.fromJson(s, FunctionTrialBean.class);
    }

    @Override
    public Object loadInBackground() {
        return requestTrialInfo();
    }
}
