/*
 * Keeps a receiver for package added, removed and replaced broadcasts while the service exists,
 * registering it in onCreate and releasing it in onDestroy. For an added or replaced package, it
 * looks up a pending install record by package name on a new thread. When a record exists, it
 * reports an "installFinish" event built from the record's fields. Removals pass the filter but
 * fall through the switch without any action.
 */
package com.ixtatec.assistant.ad;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.ad.event.InstallInfo;
import com.ixtatec.assistant.terrariabox.startmotor.service.DownloadGGService;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听应用安装完成的服务
 */

public class AdListenService extends Service {


    private BroadcastReceiver receiver;//用于侦听应用安装和卸载的广播接收者
    /**
     * Keeps onCreate from registering the receiver twice and onDestroy from unregistering one that
     * was never registered.
     */
    private boolean registered = false;

    public AdListenService(){
        super();
        // Built in the constructor but registered only in onCreate, using the service as the
        // context.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_PACKAGE_ADDED:
                    case Intent.ACTION_PACKAGE_REPLACED:
                        // For a package: URI, the scheme-specific part is the package name, which
                        // is the key for the pending-ad lookup.
                        final String schemeSpecificPart = intent.getData().getSchemeSpecificPart();
                        if (!TextUtils.isEmpty(schemeSpecificPart)) {
                            // Keeps the lookup and the tracking off the main thread that runs
                            // onReceive; the emptiness check is repeated inside the thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(schemeSpecificPart)) {
                                        InstallInfo info = DownloadGGService.getPendingAd(schemeSpecificPart);
                                        if (info != null) {
                                            // Each field is normalised so that null or empty
                                            // becomes "", which keeps null out of the bundle. The
                                            // record's pid is sent as the event's cid.
                                            String pkgName = TextUtils.isEmpty(info.getPackageName()) ? "" : info.getPackageName();
                                            String type = TextUtils.isEmpty(info.getAdSource()) ? "" : info.getAdSource();
                                            String bid = TextUtils.isEmpty(info.getBid()) ? "" : info.getBid();
                                            String cid = TextUtils.isEmpty(info.getPid()) ? "" : info.getPid();
                                            String adPid = TextUtils.isEmpty(info.getAdPid()) ? "" : info.getAdPid();
                                            String detail = TextUtils.isEmpty(info.getAdDetail()) ? "" : info.getAdDetail();
                                            Map<String, String> bundle = new HashMap<>();
                                            bundle.put("adSource", type);
                                            bundle.put("pkgName", pkgName);
                                            bundle.put("adDetail", detail);
                                            bundle.put("adPid",adPid);
                                            AdEventTracker.track("installFinish", cid, bid, bundle);
                                        }
                                    }
                                }
                            }).start();
                        }
                        break;
                    default:
                }
            }
        };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder with no methods, so clients can bind but have nothing to
        // call.
        return new ServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            registerReceiver(receiver, filter);

            registered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                registered = false;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing; the start mode returned is Service's default.
        return super.onStartCommand(intent, flags, startId);
    }

    public final class ServiceBinder extends Binder {
    }
}
