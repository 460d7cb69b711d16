/*
 * Talks to another app's content provider, located by an authority built from that app's package
 * name: through ContentResolver.call it either asks for the launch data of a selected game or asks
 * the provider to start a game. Task details travel in a Bundle under the public key constants,
 * and the reply is read from the result keys.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 游戏盒提供的联运工具类
 */

public class UnionGameHelper {


    /**
     * call接口方法名，获取选中游戏的启动数据
     */
    private static final String METHOD_NAME_SELECTED_GAME_START_METHOD = "SELECTED_GAME_START_METHOD";

    /**
     * call接口游戏盒暴露的方法名，用于激活游戏
     */
    private static final String METHOD_PARAM_START_GAME_METHOD = "START_GAME_METHOD";
    /**
     * 任务ID
     */
    public static final String PARAMS_TASK_ID_KEY = "PARAMS_TASK_ID_KEY";
    /**
     * 游戏时长
     */
    public static final String PARAMS_PLAY_GAME_DURATION_KEY = "PARAMS_PLAY_GAME_DURATION_KEY";
    /**
     * 入口文案
     */
    public static final String PARAMS_ENTERY_GAME_TIPS_KEY = "PARAMS_ENTERY_GAME_TIPS_KEY";
    /**
     * 完成任务文案
     */
    public static final String PARAMS_FINISH_TASK_TIPS_KEY = "PARAMS_FINISH_TASK_TIPS_KEY";

    /**
     * 扩展数据
     */
    public static final String PARAMS_EXTRA_KEY = "PARAMS_EXTRA_KEY";


    /**
     * Result-bundle key for startGame's status; 0 counts as success.
     */
    private static final String METHOD_RESULT_CODE = "RESULT_CODE";

    /**
     * Result-bundle key holding the selected game's launch data string.
     */
    private static final String METHOD_RESULT_SIGN = "RESULT";


    public static Uri getUnionGameUri(String pkgName) {
        return Uri.parse("content://" + pkgName + ".provider.UnionGameProvider");
    }


    public static String getSelectedGameStart(Context context, String packageName, String taskId) {
        String value = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PARAMS_TASK_ID_KEY, taskId);
            Bundle result = context.getContentResolver().call(getUnionGameUri(packageName), METHOD_NAME_SELECTED_GAME_START_METHOD, null, bundle);
            // A null result bundle, an unknown provider or any other exception leaves value null.
            value = result.getString(METHOD_RESULT_SIGN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * 是否能取到选中游戏的启动数据
     */
    public static boolean hasSelectedGameStart(Context context, String packageName, String taskId) {
        // False for both null and empty launch data, so a failed call reads as no data.
        return !TextUtils.isEmpty(getSelectedGameStart(context, packageName, taskId));
    }


    /**
     * @param packageName            目标游戏包名
     * @param taskID                 任务ID
     * @param advertisementNeedTimes 游戏时长
     * @param enterGameTips          入口点击文案
     * @param extra                  其他扩展数据
     * @return true 表示启动成功
     */
    public static boolean startGame(Context context, String packageName, String taskID, int advertisementNeedTimes, String enterGameTips, String extra) {
        boolean value = false;
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PARAMS_TASK_ID_KEY, taskID);
            bundle.putInt(PARAMS_PLAY_GAME_DURATION_KEY, advertisementNeedTimes);
            bundle.putString(PARAMS_ENTERY_GAME_TIPS_KEY, enterGameTips);
            // The finish-task text is always sent as an empty string.
            bundle.putString(PARAMS_FINISH_TASK_TIPS_KEY, "");
            bundle.putString(PARAMS_EXTRA_KEY, extra);
            Bundle result = context.getContentResolver().call(getUnionGameUri(packageName), METHOD_PARAM_START_GAME_METHOD, null, bundle);
            // Bundle.getInt returns 0 for a missing key, so a reply without RESULT_CODE also
            // counts as success.
            int resultCode = result.getInt(METHOD_RESULT_CODE);
            value = resultCode == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether the call succeeded or threw, before the result is returned.
        ApkUtils.refresh(packageName);
        return value;
    }

    /**
     * 准备好任务参数
     *
     * @param packageName
     * @param gameName
     */
    public static void prepareTaskBundle(Context context, String packageName, String gameName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(PARAMS_TASK_ID_KEY, gameName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
