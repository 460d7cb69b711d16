package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the launcher-badge broadcasts a sandboxed app sends and hands their counts to the badge
 * writers, so they count for the sandbox and never reach the real launcher.
 */
public class BadgeIntentRouter {
    /**
     * Per badge action: the extras holding the package, the class and the count.
     */
    private static final String[][] ACTIONS = {
            {"android.intent.action.BADGE_COUNT_UPDATE", "badge_count_package_name", "badge_count_class_name", "badge_count"},
            {"com.sonyericsson.home.action.UPDATE_BADGE", "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                    "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", "com.sonyericsson.home.intent.extra.badge.MESSAGE"},
            {"com.htc.launcher.action.UPDATE_SHORTCUT", "packagename", null, "count"},
            {"org.adw.launcher.counter.SEND", "PNAME", "CNAME", "COUNT"},
            {"com.anddoes.launcher.COUNTER_CHANGED", "package", "class", "count"},
            {"launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", "packageName", "className", "notificationNum"},
    };

    /**
     * Per badge action that names the app by a flattened component: the component and count
     * extras.
     */
    private static final String[][] COMPONENT_ACTIONS = {
            {"com.htc.launcher.action.SET_NOTIFICATION", "com.htc.launcher.extra.COMPONENT", "com.htc.launcher.extra.COUNT"},
            {"android.intent.action.APPLICATION_MESSAGE_UPDATE", "android.intent.extra.update_application_component_name",
                    "android.intent.extra.update_application_message_text"},
    };

    /**
     * True when the broadcast is a launcher badge update; its count has then gone to the sandbox.
     */
    public static boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (action == null) {
            return false;
        }
        for (String[] keys : ACTIONS) {
            if (keys[0].equals(action)) {
                if (extras != null) {
                    write(extras.getString(keys[1]), keys[2] != null ? extras.getString(keys[2]) : null, extras.get(keys[3]));
                }
                return true;
            }
        }
        for (String[] keys : COMPONENT_ACTIONS) {
            if (keys[0].equals(action)) {
                ComponentName component = extras != null ? ComponentName.unflattenFromString(String.valueOf(extras.get(keys[1]))) : null;
                if (component != null) {
                    write(component.getPackageName(), component.getClassName(), extras.get(keys[2]));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hands one count to the writer of the package/class/badgecount rows; a count that is no
     * number, such as an empty message, is 0.
     */
    private static void write(String packageName, String className, Object count) {
        int value = 0;
        if (count instanceof Number) {
            value = ((Number) count).intValue();
        } else if (count != null) {
            try {
                value = Integer.parseInt(count.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("class", className);
        values.put("badgecount", value);
        new VdexFile.PackageBadgeWriter().write(values);
    }
}
