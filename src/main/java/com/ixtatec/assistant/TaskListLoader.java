/*
 * Loader that fetches the task list, sending the package names of installed non-system apps as
 * extra parameters. The endpoint is fixed once from SdkConfig.useTaskListV3 when the class loads.
 * The package list is gathered in the constructor on the calling thread before the background load
 * is forced.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.SdkConfig;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListLoader extends AsyncTaskLoader {

    private Bundle args;

    /**
     * Evaluated during class initialization, so later changes to SdkConfig.useTaskListV3 do not
     * switch endpoints; true selects v3, false v5.
     */
    public static final String listPath = SdkConfig.useTaskListV3.booleanValue() ? "/boxv2/task/get_list_v3"
            : "/boxv2/task/get_list_v5";
    /**
     * Built once per loader in the constructor and reused by every load of that instance.
     */
    JSONObject extraParams = new JSONObject();

    public TaskListLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        List<PackageInfo> packages = BoxApplication.getInstance().getPackageManager().getInstalledPackages(0);//获取已安装的应用包.
        List<String> packageNames = new ArrayList<String>();
        for (PackageInfo packageInfo : packages) {
            // Apps with FLAG_SYSTEM set are skipped, so a device with only system apps sends an
            // empty list.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) !=0){//跳过系统应用
               continue;
            }
            packageNames.add(packageInfo.packageName);
        }
        try {
            // If this put fails, extraParams lacks installedApp but loading still starts.
            extraParams.put("installedApp", JsonUtils.toJson(packageNames));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        forceLoad();
    }

    public TaskListsBean loadTaskList() {
        TaskListsBean taskListsBean = null;
        try {
            String response = ApiClient.postJson(listPath, extraParams.toString());
            taskListsBean = JsonUtils.fromJson(response, TaskListsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskListsBean;
    }

    @Override
    public Object loadInBackground() {
        return loadTaskList();
    }
}
