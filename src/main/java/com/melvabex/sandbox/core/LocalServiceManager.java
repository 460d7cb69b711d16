package com.melvabex.sandbox.core;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import com.melvabex.sandbox.c.client.ClientInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sandboxed services of one stub process: each runs inside the process's stub service
 * (ServiceProxy), is started and bound through it, and is destroyed when it is stopped and no
 * connection is left.
 */
public class LocalServiceManager {
    private static LocalServiceManager sInstance;

    private final Context context;
    private Service hostService;
    private final Map<ComponentName, RunningService> services = new HashMap<>();
    private final Map<ComponentName, Integer> serviceFlags = new HashMap<>();
    /**
     * Connection binder of a client process -> the service it is bound to here.
     */
    private final Map<IBinder, ComponentName> clients = new HashMap<>();
    private final Map<IBinder, ServiceConnectionProxy> connections = new HashMap<>();

    private LocalServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new LocalServiceManager(context);
        }
    }

    public static LocalServiceManager getInstance() {
        return sInstance;
    }

    /**
     * Off: a sandboxed app sees only the accounts its sandbox holds, never a made-up Google one.
     */
    public static boolean shouldFakeGoogleAccount() {
        return false;
    }

    /**
     * The stub service this process's services run in; null once it is destroyed.
     */
    public synchronized void setService(Service service) {
        hostService = service;
    }

    /**
     * The record of a service, made when create is set and there is none.
     */
    public synchronized RunningService getOrCreateService(ComponentName component, boolean create) {
        RunningService service = services.get(component);
        if (service == null && create) {
            service = new RunningService(component);
            services.put(component, service);
        }
        return service;
    }

    /**
     * The bind flags last asked for the service; 0 when none were.
     */
    public synchronized int getServicePriority(ComponentName component) {
        Integer flags = serviceFlags.get(component);
        return flags != null ? flags : 0;
    }

    public synchronized void updateServiceFlags(ComponentName component, int flags) {
        serviceFlags.put(component, flags);
    }

    /**
     * Destroys the services that are neither started nor bound.
     */
    public void stopService() {
        List<RunningService> idle = new ArrayList<>();
        synchronized (this) {
            for (RunningService service : services.values()) {
                if (!service.started && service.bindings.isEmpty()) {
                    idle.add(service);
                }
            }
        }
        for (RunningService service : idle) {
            destroy(service);
        }
    }

    /**
     * How many services of this process are started.
     */
    public synchronized int getStartCount(String processName) {
        int count = 0;
        for (RunningService service : services.values()) {
            if (service.started) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stops a started service when startId is its latest start (or below 0); it is destroyed
     * once no connection is left.
     */
    public boolean stopSelfResult(ComponentName component, int startId) {
        RunningService service;
        synchronized (this) {
            service = services.get(component);
            if (service == null || (startId >= 0 && startId != service.startCount)) {
                return false;
            }
            service.started = false;
        }
        if (service.bindings.isEmpty()) {
            destroy(service);
        }
        return true;
    }

    /**
     * The running services of this process as the activity manager reports them.
     */
    public synchronized List<ActivityManager.RunningServiceInfo> getRunningServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (RunningService service : services.values()) {
            if (service.hasService()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = service.component;
                info.pid = Process.myPid();
                info.uid = Process.myUid();
                info.process = context.getApplicationInfo().processName;
                info.started = service.started;
                info.clientCount = service.bindings.size();
                info.activeSince = service.createTime;
                info.foreground = service.foreground;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * A client process bound the service here through the connection binder.
     */
    public synchronized void queueConnected(ComponentName component, ClientInterface client, IBinder binder) {
        clients.put(binder, component);
    }

    /**
     * A client process's connection went away: the service loses that binding.
     */
    public void queueClientDeath(ClientInterface client, IBinder binder) {
        ComponentName component;
        synchronized (this) {
            component = clients.remove(binder);
        }
        if (component != null && !clients.containsValue(component)) {
            unbindClient(null, component, null);
        }
    }

    /**
     * Drops one binding of the service (all of them with a null type), telling the service
     * when its last one for that intent goes, and destroys it when it is unbound and stopped.
     */
    public void unbindClient(String type, ComponentName component, Intent intent) {
        RunningService service;
        synchronized (this) {
            service = services.get(component);
        }
        if (service == null || !service.hasService()) {
            return;
        }
        if (type == null) {
            service.bindings.clear();
        } else {
            service.bindings.remove(type);
        }
        if (service.bindings.isEmpty()) {
            service.getService().onUnbind(intent != null ? intent : new Intent().setComponent(component));
            if (!service.started) {
                destroy(service);
            }
        }
    }

    /**
     * A connection the app passes to bindService, wrapped so the sandbox can hand it a binder
     * of a service that runs in this process; the same wrapper comes back for the same one.
     */
    public synchronized IServiceConnection wrapConnection(IServiceConnection connection) {
        if (connection instanceof ServiceConnectionProxy) {
            return connection;
        }
        ServiceConnectionProxy proxy = connections.get(connection.asBinder());
        if (proxy == null) {
            proxy = new ServiceConnectionProxy(connection);
            connections.put(connection.asBinder(), proxy);
        }
        return proxy;
    }

    /**
     * The wrapper wrapConnection made for the connection, or the connection when it has none.
     */
    public synchronized IServiceConnection unwrapConnection(IServiceConnection connection) {
        ServiceConnectionProxy proxy = connections.get(connection.asBinder());
        return proxy != null ? proxy : connection;
    }

    /**
     * The binder of a service running in this process that the intent names; null otherwise.
     */
    public IBinder findLocalService(Intent intent) {
        ComponentName component = intent.getComponent();
        RunningService service;
        synchronized (this) {
            service = component != null ? services.get(component) : null;
        }
        return service != null && service.hasService() ? service.bindService(intent.getType(), intent) : null;
    }

    /**
     * The foreground state a service asks for: its rebuilt notification goes up under the stub
     * service while it is foreground and valid, and comes down otherwise.
     */
    public void queueServiceState(ComponentName component, boolean valid, int vpid, Notification notification, boolean foreground) {
        RunningService service = getOrCreateService(component, false);
        if (service != null) {
            service.foreground = foreground;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = component.hashCode();
        if (foreground && valid && notification != null) {
            nm.notify(id, notification);
        } else {
            nm.cancel(id);
        }
    }

    public void dispatchConfigurationChanged(Configuration config) {
        for (Service service : loaded()) {
            service.onConfigurationChanged(config);
        }
    }

    public void dispatchLowMemory() {
        for (Service service : loaded()) {
            service.onLowMemory();
        }
    }

    public void dispatchTrimMemory(int level) {
        for (Service service : loaded()) {
            service.onTrimMemory(level);
        }
    }

    private synchronized List<Service> loaded() {
        List<Service> list = new ArrayList<>();
        for (RunningService service : services.values()) {
            if (service.hasService()) {
                list.add(service.getService());
            }
        }
        return list;
    }

    private void destroy(RunningService service) {
        synchronized (this) {
            services.remove(service.component);
        }
        if (service.hasService()) {
            service.getService().onDestroy();
            service.setService(null);
        }
    }

    /**
     * One sandboxed service of this process; it is the token the service was attached with, so
     * the service's own stopSelf and startForeground calls name it.
     */
    public static class RunningService extends Binder {
        final ComponentName component;
        private Service service;
        boolean started;
        boolean foreground;
        int startCount;
        private int pending;
        final long createTime = SystemClock.elapsedRealtime();
        /**
         * Intent type of each binding -> the binder the service returned for it.
         */
        final Map<String, IBinder> bindings = new HashMap<>();

        RunningService(ComponentName component) {
            this.component = component;
        }

        public boolean hasService() {
            return service != null;
        }

        public void setService(Service service) {
            this.service = service;
        }

        public Service getService() {
            return service;
        }

        /**
         * The service's binder for this binding; the service's onBind runs once per binding
         * type.
         */
        public IBinder bindService(String type, Intent intent) {
            if (bindings.containsKey(type)) {
                return bindings.get(type);
            }
            IBinder binder = service.onBind(intent);
            bindings.put(type, binder);
            return binder;
        }

        public void incrementPending() {
            pending++;
        }

        public void markStarted() {
            started = true;
        }

        public void incrementStart() {
            startCount++;
        }

        public int getStartCount() {
            return startCount;
        }
    }

    /**
     * An app's service connection that a binder of this process can be handed to directly.
     */
    public static class ServiceConnectionProxy extends IServiceConnection.Stub {
        private final IServiceConnection target;
        private final Set<ComponentName> connected = new HashSet<>();

        ServiceConnectionProxy(IServiceConnection target) {
            this.target = target;
        }

        /**
         * Connects the app to a binder of a service that runs in this process.
         */
        public void setBinder(IBinder binder) {
            try {
                target.connected(null, binder, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            if (name != null) {
                connected.add(name);
            }
            target.connected(name, service, dead);
        }
    }
}
