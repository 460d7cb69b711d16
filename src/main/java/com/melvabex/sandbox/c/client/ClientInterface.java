package com.melvabex.sandbox.c.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvabex.sandbox.service.AltBinder;
import com.melvabex.sandbox.service.PendingResultInfo;

import java.util.List;

/**
 * A stub process as the host sees it: the host asks it to run providers, receivers, services and
 * activity results. SandboxClient is its implementation in each stub process.
 */
public interface ClientInterface extends IInterface {

    int startServices() throws RemoteException;

    int getStartCount(String processName) throws RemoteException;

    IBinder getProviderBinder(ProviderInfo providerInfo) throws RemoteException;

    void dispatchReceiver(ComponentName component, PendingResultInfo prInfo, Intent intent) throws RemoteException;

    void scheduleActivityFinish(IBinder activityToken) throws RemoteException;

    void queueClientDeath(ClientInterface proc, IBinder binder) throws RemoteException;

    void queueConnected(ClientInterface proc, IBinder binder, ComponentName component) throws RemoteException;

    void scheduleNewIntent(String creator, IBinder token, Intent intent) throws RemoteException;

    void setHttpProxy(String host, String port, String exclList, Uri pacFileUrl) throws RemoteException;

    boolean stopSelfResult(ComponentName component, int startId) throws RemoteException;

    boolean startActivityForToken(IBinder token, Intent target, Bundle options) throws RemoteException;

    boolean startActivitiesForToken(IBinder token, Intent[] intents, Bundle options) throws RemoteException;

    void exit() throws RemoteException;

    List getRunningServices() throws RemoteException;

    /**
     * Base of the client implementation: a binder whose calls cross from the host.
     */
    abstract class ClientBase extends AltBinder implements ClientInterface {

        public ClientBase() {
            super(ClientInterface.class);
        }

        /**
         * The client behind a binder: this process's object, else a proxy of another process's;
         * null for a null binder.
         */
        public static ClientInterface asInterface(IBinder binder) {
            return asInterface(binder, ClientInterface.class);
        }
    }
}
