package com.melvabex.sandbox.hook;

import android.app.Notification;
import android.content.Context;
import android.os.IInterface;

import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.core.NotificationRebuilder;
import com.melvabex.sandbox.core.SandboxManager;

import java.lang.reflect.Method;

/**
 * Proxy for the "notification" service: calls go out under the host package. A notification
 * that the sandboxed app posts is rebuilt for the host and posted, and cancelled, through the
 * host (SandboxManager), which keeps its record; it is dropped when its notifications are turned
 * off (SandboxConfig.notificationsDisabled).
 */
final class NotificationServiceHook extends HostServiceHook {
    NotificationServiceHook(Context context, IInterface service) {
        super(context, service, Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected final void registerHooks() {
        super.registerHooks();
        hooks.put("enqueueNotificationWithTag", new EnqueueNotificationHook());
        hooks.put("cancelNotificationWithTag", new CancelNotificationHook());
        hooks.put("cancelAllNotifications", new CancelNotificationHook());
    }

    /**
     * The notification follows its id, and the tag comes before the id.
     */
    static final class EnqueueNotificationHook extends HostPackageHook {
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (SandboxConfig.notificationsDisabled) {
                setResult(null);
                return true;
            }
            int index = indexOfInstance(args, Notification.class, 0);
            if (index >= 2 && args[index - 1] instanceof Integer) {
                String pkg = SandboxClient.getInitPackage();
                Notification notification = (Notification) args[index];
                String tag = args[index - 2] instanceof String ? (String) args[index - 2] : null;
                if (SandboxConfig.usePreparedNotification) {
                    args[index] = NotificationRebuilder.prepareNotification(context, pkg, notification, false);
                } else {
                    args[index] = NotificationRebuilder.rebuildNotification(context, pkg, (Integer) args[index - 1], tag, notification, false);
                }
                SandboxManager.getInstance().enqueueNotification(pkg, (Integer) args[index - 1], tag, (Notification) args[index]);
                setResult(null);
                return true;
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * Cancels the app's notification (the tag and id come before the user id), or all of them,
     * through the host.
     */
    static final class CancelNotificationHook extends MethodHook2 {
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            String pkg = SandboxClient.getInitPackage();
            if (method.getName().equals("cancelAllNotifications")) {
                SandboxManager.getInstance().cancelAllNotifications(pkg);
            } else {
                String tag = args[args.length - 3] instanceof String ? (String) args[args.length - 3] : null;
                SandboxManager.getInstance().enqueueNotification(pkg, (Integer) args[args.length - 2], tag, null);
            }
            setResult(null);
            return true;
        }
    }
}
