/*
 * Rewrites a notification posted by a sandboxed package so the host can show it.
 * processNotification sets the small icon to the package's uid value. For plugin packages it
 * rebuilds the notification, turns icons into bitmaps and replaces custom RemoteViews with
 * snapshots laid into host layouts. For other packages it swaps icons for host resources and may
 * wrap old views. Both paths then redirect the sound URI and every content and click PendingIntent
 * through SandboxManager, and may move a vendor message count. The ten overlay slots in itemIds
 * are resolved once and shared by all later snapshot builds.
 */
package com.melvabex.sandbox.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.RemoteViews;

import com.ixtatec.assistant.DeviceUtils;
import com.ixtatec.assistant.SandboxRules;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.r.android.app.NotificationL;
import com.melvabex.sandbox.r.android.app.NotificationM;
import com.melvabex.sandbox.r.android.app.NotificationN;
import com.melvabex.sandbox.service.PendingIntentData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * notification 重建工具类
 */
public final class NotificationRebuilder {

    /**
     * Carries the built views from the main-thread runnable back to the waiting caller in
     * buildRemoteViews; the field is written before the ConditionVariable is opened, so the reader
     * sees it after block returns.
     */
    static final class RemoteViewsHolder {
        RemoteViews views;
    }

    /**
     * Resource ids of one clickable overlay slot in the host snapshot layouts, resolved by name in
     * fillItemViews.
     */
    public static final class ItemViewIds {

        /**
         * contentId is the whole slot and is hidden when unused; topId and leftId are sized to
         * push the image down and right; imageId shows the child snapshot and receives the click.
         */
        int contentId;
        int topId;
        int leftId;
        int imageId;

        /**
         * Leaves every id at zero.
         */
        public ItemViewIds(){

        };

        public ItemViewIds(int contentId, int topId, int leftId, int imageId){
            this.contentId = contentId;
            this.topId = topId;
            this.leftId = leftId;
            this.imageId = imageId;
        }
    }

    /**
     * Lazily filled on the first fillItemViews call that has clicks, using that call's context
     * package, then reused for all later notifications.
     */
    private static ItemViewIds[] itemIds = null;

    /**
     * Snapshot width: on Lollipop and later the screen width minus 8dp on each side. If
     * dpToPx(context,8) returns 24, a 1080px screen gives 1080 - 48 = 1032px.
     */
    private static int getAvailableWidth(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context,8) * 2;
        }else{
            return DeviceUtils.getScreenWidth(context);
        }
    }

    /**
     * 清除 Notification 声音/震动/灯光
     */
    public static Notification clearAlerts(Notification notification) {
        // audioAttributes exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        }
        // -1 is Notification.STREAM_DEFAULT; with sound null it plays nothing.
        notification.audioStreamType = -1;
        notification.ledARGB = 0;
        notification.ledOffMS = 0;
        notification.ledOnMS = 0;
        // Clears the light flag and zeroes the LED values so no light shows; defaults = 0 below
        // also drops DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS. The same instance is
        // changed and returned.
        notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults = 0;
        return notification;
    }

    /**
     * 重写一些icon view等信息
     */
    public static Notification rebuildNotification(Context context,String pkg, int id, String tag, Notification notification, boolean skipMsgCount){
        // processNotification can return a different instance after a builder rebuild, so the
        // result must be reassigned.
        notification = processNotification(context,pkg,id,tag,notification,skipMsgCount);
        // The lock-screen public version goes through the same pass with the same pkg, id and tag,
        // so its intents are redirected under the same key scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.publicVersion != null) {
            notification.publicVersion = processNotification(context,pkg,id,tag,notification.publicVersion,skipMsgCount);
        }
        return notification;
    }

    /**
     * 为下一步绘制notification做一些准备工作，对不认证的api进行反射处理
     */
    public static Notification prepareNotification(Context context,String pkg,Notification notification,boolean skipMsgCount){
        //prepare notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // recoverBuilder is called by reflection; a null builder leaves the notification as it
            // was.
            Notification.Builder builder = NotificationN.Builder.recoverBuilder.invoke(context,notification);
            if(builder != null){
                notification = builder.build();
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification notification1 = NotificationL.Builder.rebuild.invoke(context,notification);
            if(notification1 != null){
                notification = notification1;
            }
        }


        // The sound URI is redirected for the current vuid; a null sound is left alone.
        if (notification.sound != null) {
            notification.sound = IntentRedirector.redirectUri(SandboxClient.getVuid(),context, notification.sound);
        }

        // Callers that pass skipMsgCount get the notification back before the message count is
        // touched.
        if(skipMsgCount) return notification;

        //rebuild message count if needed
        try {
            // The extraNotification field and its count methods exist only on some builds; any
            // failure (missing field or method, a null builder, a failed invoke) is swallowed and
            // the notification is returned as is. When it works, the count is reported to
            // SandboxManager for this vuid and pkg and then reset to 0 on the builder.
            final Field privateNotification = notification.getClass().getDeclaredField("extraNotification");
            Object builder = privateNotification.get(notification);
            int count = (Integer)builder.getClass().getDeclaredMethod("getMessageCount").invoke(builder);
            SandboxManager.getInstance().updateMessageCount(SandboxClient.getVuid(),pkg,null,count);
            builder.getClass().getDeclaredMethod("setMessageCount",int.class).invoke(builder,0);
        }catch (Exception e){

        }
        return notification;
    }


    /**
     * rewrite pendingintent
     */
    private static PendingIntent rewritePendingIntent(String pkg, int id, String tag, String pkid, PendingIntent pendingIntent) {
        // The redirect key is tag + pkid, so tag "t" with pkid "_all" gives "t_all", and a null
        // tag gives "null_all" by Java string concatenation.
        SandboxManager proxyManager = SandboxManager.getInstance();
        IBinder target = PendingIntentData.getTarget(pendingIntent);
        int vpid = -1;
        // With no target token vpid stays -1, and the intent is redirected.
        if (target != null) {
            vpid = proxyManager.getTaskIdForToken(target);
        }
        // Intents whose token maps to task id 1 or 4 keep their original PendingIntent; if
        // redirectPendingIntent returns null, the original is kept as well.
        if (vpid != 1 && vpid != 4) {
            PendingIntent rewritedPendingIntent = SandboxManager.getInstance().redirectPendingIntent(pkg, id, tag+pkid, pendingIntent);
            if (rewritedPendingIntent != null) {
                pendingIntent = rewritedPendingIntent;
            }
        }

        return pendingIntent;
    }


    /**
     * 重写notification icon相关
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Icon rebuildIcon(Context context,String pkg,Icon original,int uid) {
        // Only the two icon types checked here are rewritten; any other type is returned
        // unchanged.
        final int type = com.melvabex.sandbox.r.android.graphics.drawable.Icon.getType.invoke(original);
        if (type == 2 || type == 4) {
            // mString1 holds the icon's resource package; if it names the host, it is pointed at
            // pkg so loadDrawable below resolves against the sandboxed package.
            final String resPkg = com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.get(original);
            if (TextUtils.equals(SandboxClient.getHostPackage(), resPkg)) {
                com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.set(original,pkg);
            }
            // The drawable is turned into a bitmap so the returned icon no longer depends on
            // resolving package resources.
            final Drawable drawable = original.loadDrawable(context);
            Bitmap baseBitmap = null;
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable
                        && ((BitmapDrawable) drawable).getBitmap() != null) {
                    baseBitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // Drawables that are not bitmap-backed are drawn onto a canvas at their
                    // intrinsic size. A drawable reporting a size of 0 or less, such as a
                    // ColorDrawable with -1, gets a 1x1 bitmap instead.
                    final int width = drawable.getIntrinsicWidth();
                    final int height = drawable.getIntrinsicHeight();
                    if (width > 0 && height > 0) {
                        baseBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    } else {
                        baseBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                    final Canvas canvas = new Canvas(baseBitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
            if (baseBitmap != null) {
                original = Icon.createWithBitmap(baseBitmap);
            } else{
                // If the drawable cannot be loaded, the host package resource numbered uid is used
                // instead.
                original = Icon.createWithResource(SandboxClient.getHostPackage(), uid);
            }
        }
        return original;
    }

    /**
     * 收集所有click的pendingintent
     */
    private static SparseArray<PendingIntent> collectClickIntents(RemoteViews views){
        // Reads the private action list by reflection and keeps only click actions, keyed by view
        // id. A later action for the same id overwrites an earlier one. SparseArray keeps keys in
        // ascending order, which sets the slot order used in fillItemViews.
        final List<Object> actions = com.melvabex.sandbox.r.android.widget.RemoteViews.mActions.get(views);
        SparseArray<PendingIntent> clicks = new SparseArray<PendingIntent>();
        if (actions != null && actions.size()>0) {
            for (final Object action : actions) {
                // From API 17 the click action class is looked up separately and may be null, in
                // which case no clicks are collected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class != null
                            && com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class.isInstance(action)) {
                        final int id = com.melvabex.sandbox.r.android.widget.RemoteViews.ActionJellyBean17.viewId.get(action);
                        PendingIntent pendingIntent = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.get(action);
                        clicks.put(id,pendingIntent);
                    }
                } else {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.Class.isInstance(action)) {
                        final int id = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.viewId.get(action);
                        PendingIntent pendingIntent = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.get(action);
                        clicks.put(id,pendingIntent);
                    }
                }
            }
        }
        return clicks;
    }

    /**
     * 在主线程创建 remoteviews
     */
    private static RemoteViews buildRemoteViews(final Context context,final RemoteViews content,final boolean isCompact,final String pkg){
        RemoteViews remoteView = null;
        // Inflating and drawing views must happen on the main thread. A call from another thread
        // posts the work there and waits. A call from the main thread runs the work directly,
        // because posting and then blocking on the main thread would never return.
        if(Thread.currentThread() != Looper.getMainLooper().getThread()){
            final RemoteViewsHolder holder = new RemoteViewsHolder();
            final ConditionVariable done = new ConditionVariable();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isCompact){
                        holder.views = buildCompactView(context,content,pkg);
                    }else {
                        holder.views = buildExpandedView(context,content,pkg);
                    }
                    done.open();
                }
            });
            // block waits until the runnable calls open after storing its result.
            done.block();
            remoteView = holder.views;
        }else {
            if(isCompact){
                remoteView = buildCompactView(context,content,pkg);
            }else {
                remoteView = buildExpandedView(context,content,pkg);
            }
        }
        return remoteView;
    }


    /**
     * 把 remoteviews 包装到宿主的 layout 中
     */
    private static RemoteViews wrapRemoteViews(RemoteViews origin,String pkg) {
        // The top byte of a resource id is its package id: 0x7f0b0012 >> 24 = 127 passes, while a
        // framework id such as 0x01090000 >> 24 = 1 does not. Flyme builds and the listed packages
        // are skipped through shouldRebuild.
        final int layoutId = origin.getLayoutId();
        if ((layoutId >> 24) > 1 && shouldRebuild(pkg)) {
            // Views already built in the host package, or already using the wrapper layout, are
            // not wrapped again.
            if (!SandboxClient.getHostPackage().equals(origin.getPackage()) && origin.getLayoutId() != com.melvabex.sandbox.res.LayoutIds.notificationWrapper) {
                final RemoteViews content = new RemoteViews(SandboxClient.getHostPackage(),
                        com.melvabex.sandbox.res.LayoutIds.notificationWrapper);
                // The app's views are nested inside the host wrapper's container, and the wrapper
                // replaces them.
                content.addView(com.melvabex.sandbox.res.ViewIds.container, origin);
                origin = content;
            }
        }
        return origin;
    }

    /**
     * fill items to buildview for rewirte pendingintent
     */
    private static void fillItemViews(Context context, RemoteViews rebuilt,SparseArray<PendingIntent> clicks,View orgRemoteViews){
        // With no clicks, the rebuilt views are left as they are; callers only pick a clickable
        // layout when clicks exist.
        int clickCount = clicks.size();
        if(clickCount <= 0) return;
        if(itemIds == null){
            itemIds = new ItemViewIds[10];
            for(int i=0;i<itemIds.length;i++){
                // Slots are found by the names content0..content9, item_top0..9, item_left0..9 and
                // item_content0..9 in the context's package; getIdentifier returns 0 for any name
                // it cannot find.
                int contentId = context.getResources().getIdentifier("content"+i,"id",context.getPackageName());
                int topId = context.getResources().getIdentifier("item_top"+i,"id",context.getPackageName());
                int leftId = context.getResources().getIdentifier("item_left"+i,"id",context.getPackageName());
                int imageId = context.getResources().getIdentifier("item_content"+i,"id",context.getPackageName());
                itemIds[i] = new ItemViewIds(contentId,topId,leftId,imageId);
            }
        }

        int i = 0;
        final int[] offset = new int[2];
        // j walks every click, but i advances only when the clicked view exists in the inflated
        // tree. After ten matched views, any remaining clicks get no overlay.
        for(int j=0;j<clickCount;j++){
            View childView = orgRemoteViews.findViewById(clicks.keyAt(j));
            if(childView != null){
                if(i>=itemIds.length) break;
                // Each matched child is snapshotted on its own. The left spacer width and top
                // spacer height are set to its offset inside the root, so the image and its click
                // sit where the child was drawn.
                childView.buildDrawingCache();
                computeOffset(orgRemoteViews,childView,offset);
                rebuilt.setInt(itemIds[i].leftId,"setWidth",offset[0]);
                rebuilt.setInt(itemIds[i].topId,"setHeight",offset[1]);
                rebuilt.setImageViewBitmap(itemIds[i].imageId, childView.getDrawingCache());
                rebuilt.setOnClickPendingIntent(itemIds[i].imageId, clicks.valueAt(j));
                i++;
            }
        }
        // Slots left unused are hidden so they show nothing and take no clicks.
        for(;i<itemIds.length;i++){
            rebuilt.setViewVisibility(itemIds[i].contentId,View.GONE);
        }
    }

    /**
     * compute drawing cache view offset
     */
    private static void computeOffset(View root,View self,int[] offset){
        // Adds getLeft and getTop up the parent chain until reaching root. A child at (40,12)
        // inside a parent at (0,20) under root gives (40,32). Scroll and translation are not
        // counted, and if root is not an ancestor the sum runs to the top of the hierarchy.
        offset[0] = self.getLeft();
        offset[1] = self.getTop();
        ViewParent parent = self.getParent();
        while (parent instanceof View && parent != root) {
            final View v = (View)parent;
            offset[0] += v.getLeft();
            offset[1] += v.getTop();
            parent = parent.getParent();
        }
    }

    /**
     * 重写点击的pendingIntent
     */
    private static void rewriteClickIntents(String pkg, int id, String tag, String pkid, RemoteViews content) {
        // Click actions are changed in place inside the RemoteViews. pkid + j gives each action
        // its own key, so the fourth action in the content view gets tag + "_content_3".
        final List<Object> actions = com.melvabex.sandbox.r.android.widget.RemoteViews.mActions.get(content);
        if (actions != null) {
            for (int j = 0; j < actions.size(); j++) {
                final Object action = actions.get(j);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class != null
                            && com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class.isInstance(action)) {
                        final PendingIntent org = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.get(action);
                        final PendingIntent changed = rewritePendingIntent(pkg, id, tag, pkid + j, org);
                        // The action is written back only when redirect returned a different
                        // instance.
                        if (changed != org) {
                            com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.set(action, changed);
                        }
                    }
                } else {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.Class.isInstance(action)) {
                        final PendingIntent org = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.get(action);
                        final PendingIntent changed = rewritePendingIntent(pkg, id, tag, pkid + j, org);
                        if (changed != org) {
                            com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.set(action, changed);
                        }
                    }
                }
            }
        }
    }

    private static boolean isValidLayoutId(int layoutId) {
        // True for a nonzero id whose package byte is above 1, meaning it is not a framework
        // resource.
        return layoutId != 0 && (layoutId >> 24) > 1;
    }

    private static boolean shouldRebuild(String pkg) {
        // Builds whose display string contains "flyme os" (any case), and packages in
        // SandboxRules.qqPackages, are never rebuilt, wrapped or recoloured.
        boolean isFlyme = Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme os");
        return !isFlyme && !SandboxRules.qqPackages.contains(pkg);
    }

    /**
     * 处理通知相关信息，包括pendingintent的重写，icon的重新加载等
     */
    private static Notification processNotification(Context context,String pkg,int id,String tag,Notification notification,boolean skipMsgCount) {
        // The value from getUidForPackage becomes the small icon id. Later it is also used as a
        // host resource id in Icon.createWithResource.
        final int uid = SandboxManager.getInstance().getUidForPackage(pkg);
        notification.icon = uid;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // On KitKat and earlier, the icon is reset to 0 when it is nonzero and there is no
            // contentView.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (!(notification.icon == 0 || notification.contentView != null)) {
                    notification.icon = 0;
                }
            } else {
                // From Lollipop through M, the icon is reset to 0 when it is nonzero and the
                // hidden isValid returns false. If the reflection fails, the trace is printed and
                // the icon is kept.
                try {
                    Method isValid = notification.getClass().getDeclaredMethod("isValid");
                    boolean valid = (Boolean) isValid.invoke(notification);
                    if (!(notification.icon == 0 || (valid))) {
                        notification.icon = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        // Plugin packages get full rebuilding with bitmap icons and snapshots; other packages only
        // get host icons and optional wrapping.
        if (PackageManagerProxy.getInstance().isPlugin(pkg)) {
            //prepare notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Notification.Builder builder = NotificationN.Builder.recoverBuilder.invoke(context,notification);
                if(builder != null){
                    notification = builder.build();
                }
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notification notification1 = NotificationL.Builder.rebuild.invoke(context,notification);
                if(notification1 != null){
                    notification = notification1;
                }
            }

            boolean contentViewRebuilt = false;
            boolean bigContentViewRebuilt = false;
            boolean headsUpContentViewRebuilt = false;
            // Extras exist from KitKat on; the flags read below are taken only from there, so
            // older devices always rebuild any custom views that are present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Before M, the "android.icon" extra is replaced with the new icon id only if
                    // it held an app-package resource id.
                    if (isValidLayoutId(notification.extras.getInt("android.icon", 0))) {
                        notification.extras.putInt("android.icon", notification.icon);
                    }
                } else {
                    // From M on, the small and large icons are rasterized by rebuildIcon and
                    // written into the private fields by reflection. The small icon is also stored
                    // in extras.
                    final Icon icon = notification.getSmallIcon();
                    if (icon != null) {
                        Icon changed = rebuildIcon(context, pkg, icon, uid);
                        NotificationM.mSmallIcon.set(notification,changed);
                        notification.extras.putParcelable("android.icon", changed);
                    }
                    final Icon largeIcon = notification.getLargeIcon();
                    if (largeIcon != null) {
                        Icon changed = rebuildIcon(context, pkg, largeIcon, uid);
                        NotificationM.mLargeIcon.set(notification,changed);
                    }
                }
                // A view whose rebuild flag is true in extras is left as the app supplied it.
                contentViewRebuilt = notification.extras.getBoolean("android.rebuild.contentView", false);
                bigContentViewRebuilt = notification.extras.getBoolean("android.rebuild.bigView", false);
                headsUpContentViewRebuilt = notification.extras.getBoolean("android.rebuild.hudView", false);

            }
            // The collapsed view uses the compact snapshot; the big and heads-up views below use
            // the expanded one.
            if (!contentViewRebuilt && notification.contentView != null) {
                notification.contentView = buildRemoteViews(context,notification.contentView,true,pkg);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!bigContentViewRebuilt && notification.bigContentView != null) {
                    notification.bigContentView = buildRemoteViews(context,notification.bigContentView,false,pkg);
                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!headsUpContentViewRebuilt && notification.headsUpContentView != null) {
                    notification.headsUpContentView = buildRemoteViews(context,notification.headsUpContentView,false,pkg);
                }
            }
            // Sets the sandbox's initial application label into the framework's app_name_text view
            // id, only when both a contentView and that application exist.
            Application labelApp = SandboxManager.getInstance().getInitialApplication();
            if (notification.contentView != null && labelApp != null) {
                notification.contentView.setTextViewText(Resources.getSystem().getIdentifier("app_name_text","id","android"),labelApp.getApplicationInfo().loadLabel(labelApp.getPackageManager()));
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Non-plugin small icons on M and later always become the host resource uid; a
                // large icon is replaced only when one is present.
                Icon icon = Icon.createWithResource(SandboxClient.getHostPackage(),uid);
                NotificationM.mSmallIcon.set(notification,icon);
                notification.extras.putParcelable("android.icon", icon);

                if(notification.getLargeIcon() != null){
                    icon = Icon.createWithResource(SandboxClient.getHostPackage(),uid);
                    NotificationM.mLargeIcon.set(notification,icon);
                }
            }

            // wrap
            Application application = SandboxManager.getInstance().getInitialApplication();
            // Wrapping happens only when the device is Lollipop or later and the initial
            // application targets an older SDK.
            if(application != null && application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                if(notification.contentView != null){
                    notification.contentView = wrapRemoteViews(notification.contentView,pkg);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (notification.bigContentView != null) {
                        notification.bigContentView = wrapRemoteViews(notification.bigContentView,pkg);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView = wrapRemoteViews(notification.headsUpContentView,pkg);
                    }
                }
            }
        }

        //rebuild message count if needed
        if(!skipMsgCount){
            // Same vendor message-count transfer as in prepareNotification, with failures ignored.
            try {
                final Field privateNotification = notification.getClass().getDeclaredField("extraNotification");
                Object builder = privateNotification.get(notification);
                int count = (Integer)builder.getClass().getDeclaredMethod("getMessageCount").invoke(builder);
                SandboxManager.getInstance().updateMessageCount(SandboxClient.getVuid(),pkg,null,count);
                builder.getClass().getDeclaredMethod("setMessageCount",int.class).invoke(builder,0);
            }catch (Exception e){

            }
        }


        if (notification.sound != null) {
            notification.sound = IntentRedirector.redirectUri(SandboxClient.getVuid(),context, notification.sound);
        }

        // Each redirected intent gets its own key: "_all" for the content intent, and "_content_",
        // "_bigcontent_" or "_headsup_" plus the action index for view clicks.
        if (notification.contentIntent != null) {
            notification.contentIntent = rewritePendingIntent(pkg, id, tag, "_all", notification.contentIntent);
        }
        if (notification.contentView != null) {
            rewriteClickIntents(pkg, id, tag, "_content_", notification.contentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (notification.bigContentView != null) {
                rewriteClickIntents(pkg, id, tag, "_bigcontent_", notification.bigContentView);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notification.headsUpContentView != null) {
                rewriteClickIntents(pkg, id, tag, "_headsup_", notification.headsUpContentView);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N on, info text is copied into sub text when only the former is set.
            if(notification.extras != null &&
                    notification.extras.getString(Notification.EXTRA_INFO_TEXT) != null &&
                    notification.extras.getString(Notification.EXTRA_SUB_TEXT) == null){
                notification.extras.putString(Notification.EXTRA_SUB_TEXT,notification.extras.getString(Notification.EXTRA_INFO_TEXT));
            }
        }
        return notification;
    }

    /**
     * 设置背景色
     */
    private static void fixBackgroundColor(RemoteViews views, String pkg) {
        // The colour is set on the host background view id and is chosen by the initial
        // application's target SDK: #1a1a1a below Lollipop, #ffffff otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applies only on Lollipop and later, when rebuilding is allowed and the layout id is
            // an app layout id.
            if (shouldRebuild(pkg) && isValidLayoutId(views.getLayoutId())) {
                Application initialApp = SandboxManager.getInstance().getInitialApplication();
                if (initialApp.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    views.setInt(com.melvabex.sandbox.res.ViewIds.background, "setBackgroundColor", Color.parseColor("#1a1a1a"));
                } else {
                    views.setInt(com.melvabex.sandbox.res.ViewIds.background, "setBackgroundColor", Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * 处理收起状态下的remoteviews，把第三方的view捕捉成一张图片加入到系统的remoteviews中
     */
    private static RemoteViews buildCompactView(Context context, RemoteViews views,String pkg) {
        // Inflates the app's views in the host application context and lays them out at exactly
        // the available width by 64dp. The drawing cache then becomes the bitmap shown in the host
        // layout's snapshot view. Click overlays are added only when clicks exist.
        SparseArray<PendingIntent> clicks = collectClickIntents(views);
        boolean hasAction = clicks.size() > 0;
        final View remoteViews = views.apply(context.getApplicationContext(), null);
        remoteViews.setDrawingCacheEnabled(true);
        remoteViews.measure(
                View.MeasureSpec.makeMeasureSpec(getAvailableWidth(context),View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DeviceUtils.dpToPx(context,64),View.MeasureSpec.EXACTLY));
        remoteViews.layout(0, 0, remoteViews.getMeasuredWidth(), remoteViews.getMeasuredHeight());
        remoteViews.buildDrawingCache();

        final Bitmap drawingCache = remoteViews.getDrawingCache();

        // The rebuilt views belong to the host package, so they only reference host layouts and
        // ids.
        final RemoteViews rebuilt = new RemoteViews(context.getPackageName(), hasAction ? com.melvabex.sandbox.res.LayoutIds.notificationCompactClickable : com.melvabex.sandbox.res.LayoutIds.notificationCompact);

        rebuilt.setImageViewBitmap(com.melvabex.sandbox.res.ViewIds.snapshot, drawingCache);
        fillItemViews(context,rebuilt,clicks,remoteViews);

        fixBackgroundColor(rebuilt,pkg);
        return rebuilt;
    }

    /**
     * 	处理展开状态下的remoteviews，把第三方的view捕捉成一张图片加入到系统的remoteviews中
     */
    private static RemoteViews buildExpandedView(Context context, RemoteViews views,String pkg) {
        SparseArray<PendingIntent> clicks = collectClickIntents(views);
        boolean hasAction = clicks.size() > 0;

        // Expanded snapshots are never shorter than 65dp.
        int minHeight = DeviceUtils.dpToPx(context,65);

        final View remoteViews = views.apply(context.getApplicationContext(), null);
        remoteViews.setDrawingCacheEnabled(true);
        // Mode 0 is UNSPECIFIED, so the view takes its natural height, and the -2 size is only a
        // hint.
        remoteViews.measure(
                View.MeasureSpec.makeMeasureSpec(getAvailableWidth(context),View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(-2,0));
        //fix height
        if (remoteViews.getMeasuredHeight() < minHeight) {
            remoteViews.measure(
                    View.MeasureSpec.makeMeasureSpec(getAvailableWidth(context),View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(minHeight,View.MeasureSpec.EXACTLY));
        }
        remoteViews.layout(0, 0, remoteViews.getMeasuredWidth(), remoteViews.getMeasuredHeight());
        remoteViews.buildDrawingCache();

        final Bitmap drawingCache = remoteViews.getDrawingCache();

        // Picks the clickable expanded layout only when the app's views had click actions,
        // matching the slots that fillItemViews fills.
        final RemoteViews rebuilt = new RemoteViews(context.getPackageName(), hasAction ? com.melvabex.sandbox.res.LayoutIds.notificationExpandedClickable : com.melvabex.sandbox.res.LayoutIds.notificationExpanded);
        rebuilt.setImageViewBitmap(com.melvabex.sandbox.res.ViewIds.snapshot, drawingCache);
        fillItemViews(context,rebuilt,clicks,remoteViews);
        fixBackgroundColor(rebuilt,pkg);
        return rebuilt;
    }
}
