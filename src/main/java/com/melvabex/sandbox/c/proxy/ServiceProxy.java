package com.melvabex.sandbox.c.proxy;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.core.LocalServiceManager;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.c.client.IServiceBinder;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.server.proxy.ServiceNotificationRemover;

import java.util.HashMap;
import java.util.Map;

public class ServiceProxy extends Service {
    private LocalServiceManager serviceManager;
    private SandboxManager activityManager;
    private SandboxClient client;

    private void initManagers() {
        if (!client.isInitialized() || serviceManager != null) {
            return;
        }
        serviceManager = LocalServiceManager.getInstance();
        activityManager = SandboxManager.getInstance();
        serviceManager.setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            SandboxIntents.LaunchRequest data = SandboxIntents.unwrapDirectServiceRequest(intent);
            if (data != null) {
                if (client.initProcess(this, data.uid, data.info.packageName, data.info.processName)) {
                    initManagers();
                    if (TextUtils.equals(data.info.processName, SandboxClient.getProcessName())
                            && data.uid == SandboxClient.getVuid()) {
                        LocalServiceManager.RunningService service = serviceManager.getOrCreateService(data.component, true);
                        if (serviceManager.getServicePriority(data.component) != 0 || service.hasService()) {
                            if (!service.hasService()) {
                                ServiceInfo info = (ServiceInfo) data.info;
                                Service inner = activityManager.loadService(info, data.component, service);
                                service.setService(inner);
                            }
                            if (service.hasService()) {
                                data.intent.setExtrasClassLoader(service.getService().getClassLoader());
                                IBinder binder = service.bindService(intent.getType(), data.intent);
                                service.incrementPending();
                                return new ServiceBinderWrapper(data.component, binder).asBinder();
                            }
                        }
                        return null;
                    }
                    Object[] objArr = {data.info.processName, Integer.valueOf(data.uid),
                            SandboxClient.getProcessName(), Integer.valueOf(SandboxClient.getVuid())};
                    return null;
                }
                Object[] objArr2 = {data.info.processName, Integer.valueOf(data.uid)};
                stopSelf();
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (serviceManager != null) {
            serviceManager.dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        client = SandboxClient.getInstance();
        synchronized (client) {
            initManagers();
        }
        if (PackageManagerProxy.getCapabilities().hidesServiceNotification()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                SandboxManager.getInstance().setServiceForeground(new ComponentName(getPackageName(), getClass().getName()), SandboxClient.getVuid());
            } else {
                ServiceNotificationRemover.remove(this, SandboxClient.getVpid());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceManager != null) {
            serviceManager.setService(null);
        }
        if (SandboxClient.isStarted()) {
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        if (serviceManager != null) {
            serviceManager.dispatchLowMemory();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            SandboxIntents.LaunchRequest data = SandboxIntents.unwrapServiceRequest(intent);
            if (data != null) {
                if (client.initProcess(this, data.uid, data.info.packageName, data.info.processName)) {
                    String action = null;
                    if (data.intent != null) {
                        action = data.intent.getAction();
                    }
                    if (action == null || !action.startsWith("com.google.android.chimera")) {
                        initManagers();
                        if (TextUtils.equals(data.info.processName, SandboxClient.getProcessName())
                                && data.uid == SandboxClient.getVuid()) {
                            LocalServiceManager.RunningService service = serviceManager.getOrCreateService(data.component, true);
                            if (!service.hasService()) {
                                ServiceInfo info = (ServiceInfo) data.info;
                                Service inner = activityManager.loadService(info, data.component, service);
                                service.setService(inner);
                            }
                            if (service.hasService()) {
                                service.markStarted();
                                service.incrementStart();
                                Intent unwrapped = SandboxIntents.unpackExtrasWithLoader(data.intent, service.getService().getClassLoader());
                                int result = service.getService().onStartCommand(unwrapped, flags, service.getStartCount());
                                // A sticky service is restarted with its last intent.
                                if (result == Service.START_STICKY) {
                                    return Service.START_REDELIVER_INTENT;
                                }
                                return result;
                            }
                            return Service.START_NOT_STICKY;
                        }
                        client.startService(this, data.uid, data.intent);
                        return START_NOT_STICKY;
                    }
                } else {
                    client.startService(this, data.uid, data.intent);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            } else {
                return START_NOT_STICKY;
            }
        } else {
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        if (serviceManager != null) {
            serviceManager.dispatchTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (client.isInitialized() && intent != null) {
            SandboxIntents.LaunchRequest data = SandboxIntents.unwrapDirectServiceRequest(intent);
            if (data != null) {
                LocalServiceManager.getInstance().unbindClient(intent.getType(), data.component,
                        data.intent);
            }
        }
        return false;
    }

    final static class ServiceBinderWrapper extends IServiceBinder.BinderStub {
        private static Map<String, BinderWrapperFactory> wrappers;

        static {
            wrappers = new HashMap<>();
            ServiceBinderWrapper.wrappers.put("android.accounts.IAccountAuthenticator",
                    new BinderWrapperFactory() {
                        @Override
                        public final Binder wrap(Binder binder) {
                            return new IdentityBinder(binder);
                        }
                    });
        }

        private ComponentName component;
        private IBinder binder;

        public ServiceBinderWrapper(ComponentName component, IBinder binder) {
            this.component = component;
            if (!(binder instanceof Binder)) {
                this.binder = binder;
                return;
            }
            Binder b = (Binder) binder;
            BinderWrapperFactory factory = ServiceBinderWrapper.wrappers.get(b.getInterfaceDescriptor());
            this.binder = factory != null ? factory.wrap(b) : binder;
        }

        @Override
        public final ComponentName getComponent() {
            return this.component;
        }

        @Override
        public final IBinder getBinder() {
            return this.binder;
        }
    }

    interface BinderWrapperFactory {
        Binder wrap(Binder binder);
    }

    final static class IdentityBinder extends Binder {
        private Binder target;
        private long callingIdentity;

        public IdentityBinder(Binder target) {
            // Calling identity with uid 1000 (system) in the high word and this process's pid in the low word.
            callingIdentity = (1000L << 32) | android.os.Process.myPid();
            this.target = target;
        }

        @Override
        public final void attachInterface(IInterface owner, String descriptor) {
            this.target.attachInterface(owner, descriptor);
        }

        @Override
        public final String getInterfaceDescriptor() {
            return this.target.getInterfaceDescriptor();
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            long token = Binder.clearCallingIdentity();
            try {
                Binder.restoreCallingIdentity(callingIdentity);
                return this.target.transact(code, data, reply, flags);
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }

        @Override
        public final IInterface queryLocalInterface(String descriptor) {
            return this.target.queryLocalInterface(descriptor);
        }
    }

    public static class P0 extends ServiceProxy {}
    public static class P1 extends ServiceProxy {}
    public static class P2 extends ServiceProxy {}
    public static class P3 extends ServiceProxy {}
    public static class P4 extends ServiceProxy {}
    public static class P5 extends ServiceProxy {}
    public static class P6 extends ServiceProxy {}
    public static class P7 extends ServiceProxy {}
    public static class P8 extends ServiceProxy {}
    public static class P9 extends ServiceProxy {}
    public static class P10 extends ServiceProxy {}
    public static class P11 extends ServiceProxy {}
    public static class P12 extends ServiceProxy {}
    public static class P13 extends ServiceProxy {}
    public static class P14 extends ServiceProxy {}
    public static class P15 extends ServiceProxy {}
    public static class P16 extends ServiceProxy {}
    public static class P17 extends ServiceProxy {}
    public static class P18 extends ServiceProxy {}
    public static class P19 extends ServiceProxy {}
    public static class P20 extends ServiceProxy {}
    public static class P21 extends ServiceProxy {}
    public static class P22 extends ServiceProxy {}
    public static class P23 extends ServiceProxy {}
}
