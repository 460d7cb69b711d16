package com.ixtatec.assistant.terrariabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.IApplicationThread;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.servertransaction.ClientTransaction;
import android.app.servertransaction.LaunchActivityItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.Looper;
import android.util.SparseArray;
import android.window.ActivityWindowInfo;

import com.and.games505.TerrariaPaid.GameActivity;
import com.and.games505.TerrariaPaid.GameService;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ApkSignatures;
import com.ixtatec.assistant.ByteEncoder;
import com.ixtatec.assistant.ProviderCaller;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.SandboxRules;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.c.proxy.ProviderProxy;
import com.melvabex.sandbox.c.proxy.ServiceProxy;
import com.melvabex.sandbox.core.LocalServiceManager;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.hook.SandboxPackageManager;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;
import com.melvabex.sandbox.server.acc.AltAccountService;
import com.melvabex.sandbox.service.AltActivityManager;
import com.melvabex.sandbox.service.AltBinder;
import com.melvabex.sandbox.service.AltClientConfig;
import com.melvabex.sandbox.service.AltPackage;
import com.melvabex.sandbox.service.AltPackageManager;
import com.melvabex.sandbox.service.AltParceledListSlice;
import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.SerialRegistry;
import com.melvabex.sandbox.service.VirtualActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

/**
 * The sandbox's host side as the app's start builds it: the server, a game installed into it, a
 * stub process attaching, and the game launched into a stub activity; and slot 0's process
 * running the game's code (its activity and service classes are test classes here).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = SandboxHostTest.SlotActivityThread.class)
public class SandboxHostTest {
    private static final String GAME = "com.and.games505.TerrariaPaid";
    private MyApplication app;
    private final Set<String> allowed = new HashSet<>(SandboxRules.allowedPackages);

    /**
     * A stub process's client binder, as the host holds it.
     */
    private static ClientInterface client() {
        final Binder binder = new Binder();
        return (ClientInterface) Proxy.newProxyInstance(ClientInterface.class.getClassLoader(),
                new Class[]{ClientInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("asBinder") ? binder : null;
                    }
                });
    }

    /**
     * Another process's binder as this process sees it: it has no local interface, and its calls
     * reach the object only by transact.
     */
    private static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * A slot process's client that runs one service.
     */
    private static class SlotClient extends ClientInterface.ClientBase {
        @Override
        public List getRunningServices() {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.process = GAME;
            return Collections.singletonList(info);
        }

        public int startServices() { return 0; }
        public int getStartCount(String processName) { return 0; }
        public IBinder getProviderBinder(android.content.pm.ProviderInfo info) { return null; }
        public void dispatchReceiver(ComponentName c, com.melvabex.sandbox.service.PendingResultInfo r, Intent i) { }
        public void scheduleActivityFinish(IBinder token) { }
        public void queueClientDeath(ClientInterface proc, IBinder binder) { }
        public void queueConnected(ClientInterface proc, IBinder binder, ComponentName component) { }
        public void scheduleNewIntent(String creator, IBinder token, Intent intent) { }
        public void setHttpProxy(String host, String port, String exclList, Uri pacFileUrl) { }
        public boolean stopSelfResult(ComponentName component, int startId) { return false; }
        public boolean startActivityForToken(IBinder token, Intent target, Bundle options) { return false; }
        public boolean startActivitiesForToken(IBinder token, Intent[] intents, Bundle options) { return false; }
        public void exit() { }
    }

    /**
     * Stands in for slot 0's provider, which on a device runs in the slot's own process: that
     * process's start attaches it to the host through the "sandbox" provider.
     */
    public static class StubProcess extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle args = new Bundle();
            args.putInt("vpid", 0);
            args.putParcelable("info", new AltClientInfo(Process.myPid(), client()));
            Bundle r = ProviderCaller.call(getContext(), Uri.parse("content://sandbox"), method, null, args);
            return r != null && r.getParcelable("config") != null ? new Bundle() : null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Slot 0's provider in the slot's own process, whose start made the process's client (as
     * MyApplication does there).
     */
    public static class SlotProcess extends ProviderProxy {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (SandboxClient.getVpid() < 0) {
                SandboxClient.create(0);
            }
            return super.call(method, arg, extras);
        }
    }

    /**
     * ActivityThread gives a slot process the package manager its hooks put in place, as on a
     * device; before them Robolectric's, with a binder and no SDK sandbox package (which an
     * activity launch asks for).
     */
    @Implements(value = ActivityThread.class, isInAndroidSdk = false)
    public static class SlotActivityThread extends ShadowActivityThread {
        private static final Binder BINDER = new Binder();

        @Implementation
        public static Object getPackageManager() {
            Object hooked = com.melvabex.sandbox.r.android.app.ActivityThread.sPackageManager.get();
            final Object robolectric = ShadowActivityThread.getPackageManager();
            return hooked != null ? hooked : Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                    new Class[]{IPackageManager.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                            String name = method.getName();
                            return name.equals("asBinder") ? BINDER
                                    : name.equals("getSdkSandboxPackageName") ? null : method.invoke(robolectric, args);
                        }
                    });
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts the app afresh (its server and package store are process-wide, as are a slot's
     * package and service managers) over an empty sandbox.
     */
    @Before
    public void startApp() throws Exception {
        NativeUtils.nativeRmDir("/data/data/" + MyApplication.class.getPackage().getName() + "/" + SandboxConfig.DATA_DIR_NAME);
        clear(VirtualActivityManager.class, "sInstance");
        clear(com.melvabex.sandbox.job.service.SandboxManager.class, "sInstance");
        clear(SandboxPackageManager.class, "instance");
        clear(PackageManagerProxy.class, "instance");
        clear(LocalServiceManager.class, "sInstance");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initDone.block(10000));
    }

    /**
     * What a slot's start changed for the whole process goes back: its package manager and
     * notification hooks, the Google packages it keeps from the game, and the thread's class
     * loader, which binding the game set to the game's (null here).
     */
    @After
    public void leaveSlot() {
        com.melvabex.sandbox.r.android.app.ActivityThread.sPackageManager.set(null);
        com.melvabex.sandbox.r.android.app.NotificationManager.sService.set(null);
        SandboxRules.allowedPackages.addAll(allowed);
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    }

    private PackageService packages() {
        return VirtualActivityManager.getInstance(app).getPackageService();
    }

    /**
     * Installs the test apk for the sandbox user as a plugin package; the result of the install.
     */
    private int install(String resource) throws Exception {
        File apk = new File(app.getFilesDir(), resource.substring(resource.lastIndexOf('/') + 1));
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return packages().installPackage(app.getSandboxUserId(), null, apk.getPath(), 1);
    }

    private String install() throws Exception {
        assertEquals(app.getSandboxUserId(), install("game.apk"));
        return new File(app.getFilesDir(), "game.apk").getPath();
    }

    /**
     * The game installed, and slot 0's process ready to attach when the server starts it.
     */
    private void installWithStubProcess() throws Exception {
        install();
        ShadowContentResolver.registerProviderInternal("sandbox0", Robolectric.setupContentProvider(StubProcess.class));
    }

    @Test
    public void theAppsStartCreatesTheServer() {
        assertTrue(VirtualActivityManager.isRunning());
        assertSame(app, VirtualActivityManager.getInstance(app).getContext());
    }

    @Test
    public void installedGameKeepsItsPackageSignaturesAndComponents() throws Exception {
        String apk = install();

        assertTrue(packages().isInstalledForUser(app.getSandboxUserId(), GAME));
        PackageInfo info = packages().getPackageInfo(app.getSandboxUserId(), null, GAME,
                PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        assertEquals(ApkSignatures.getSignature(apk), ByteEncoder.encode(info.signatures[0].toByteArray()));
        assertEquals(GAME + ".GameActivity", info.activities[0].name);
        assertEquals(GAME + ".GameService", info.services[0].name);
    }

    @Test
    public void updateSignedWithAnotherKeyIsRefused() throws Exception {
        String dir = "/com/ixtatec/assistant/utilities/install/";
        assertEquals(app.getSandboxUserId(), install(dir + "game-a1.apk"));

        assertEquals(-16, install(dir + "game-b2.apk"));
        assertEquals(app.getSandboxUserId(), install(dir + "game-a2.apk"));
        assertEquals(2, packages().getPackageInfo(app.getSandboxUserId(), null, "com.and.games505.Terraria", 0).versionCode);
    }

    /**
     * The host's answer to a slot process that attaches itself to slot 3 with its client.
     */
    private AltClientConfig attach(ClientInterface client) {
        Bundle args = new Bundle();
        args.putInt("vpid", 3);
        args.putInt("vuid", 0);
        args.putString("process_name", GAME);
        args.putString("package_name", GAME);
        args.putParcelable("info", new AltClientInfo(4321, client));
        return ProviderCaller.call(app, Uri.parse("content://sandbox"), "_sandbox_|_initprocess_", null, args).getParcelable("config");
    }

    @Test
    public void slotAndHostCallEachOtherOverTransact() throws Exception {
        ClientInterface slot = ClientInterface.ClientBase.asInterface(remote(new SlotClient()));
        AltActivityManager host = AltActivityManager.ActivityManagerStub.asInterface(remote(attach(slot).altActivityManager.asBinder()));

        host.registerReceiver(0, slot, new Binder(), new IntentFilter("go"));
        assertTrue(host.hasReceiverFor(0, new Intent("go")));
        // The host asks the slot for its services.
        List services = host.getRunningServices(0, 10).getList();
        assertEquals(GAME, ((ActivityManager.RunningServiceInfo) services.get(services.size() - 1)).process);
    }

    @Test
    public void clientConfigReadBackGivesWorkingInterfaces() throws Exception {
        install();
        Parcel parcel = Parcel.obtain();
        attach(client()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AltClientConfig config = AltClientConfig.CREATOR.createFromParcel(parcel);
        // Each host binder as the slot process holds it.
        AltPackageManager packages = AltBinder.asInterface(remote(config.altPackageManager.asBinder()), AltPackageManager.class);
        AltAccountService accounts = AltBinder.asInterface(remote(config.altAccountManager.asBinder()), AltAccountService.class);
        SerialRegistry registry = AltBinder.asInterface(remote(config.altServiceManager.asBinder()), SerialRegistry.class);

        AltParceledListSlice<AltPackage> synced = new AltParceledListSlice<>(null);
        assertTrue(packages.syncPackages(app.getSandboxUserId(), 0, synced) > 0);
        assertEquals(GAME, synced.getList().get(0).packageName);
        Account player = new Account("player", "com.game.account");
        assertTrue(accounts.addAccount(0, player, "secret", null));
        assertEquals(new Account("hero", player.type), accounts.renameAccount(0, player, "hero"));
        assertSame(config.altAccountManager.asBinder(), registry.getService("account"));
    }

    @Test
    public void stubProcessInitCallGetsItsSlot() {
        Bundle args = new Bundle();
        args.putInt("vpid", 3);
        args.putInt("vuid", 0);
        args.putString("process_name", GAME);
        args.putString("package_name", GAME);
        args.putParcelable("info", new AltClientInfo(4321, client()));
        Uri host = Uri.parse("content://sandbox");

        AltClientConfig config = ProviderCaller.call(app, host, "_sandbox_|_initprocess_", null, args).getParcelable("config");
        assertEquals(3, config.vpid);
        assertEquals(GAME, config.initPackage);
        // The slot is taken: another process asking for it gets no config.
        args.putString("process_name", GAME + ":other");
        assertNull(ProviderCaller.call(app, host, "_sandbox_|_initprocess_", null, args).getParcelable("config"));
    }

    /**
     * Start game from the game tab; the stub launch the host hands the system.
     */
    private Intent startGame() {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        AppInviteContent.Builder.bindActivity(tab);
        Robolectric.buildActivity(LauncherActivity.class, shadowOf(tab).getNextStartedActivity()).create();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Start game with the game installed and slot 0's process attaching to the host.
     */
    private Intent launchIntoSlot() throws Exception {
        install();
        ShadowContentResolver.registerProviderInternal("sandbox0", Robolectric.setupContentProvider(SlotProcess.class));
        return startGame();
    }

    @Test
    public void startGameLaunchesItInAStubActivity() throws Exception {
        installWithStubProcess();

        Intent stub = startGame();
        assertEquals(ActivityProxy.class.getName() + "$P0", stub.getComponent().getClassName());
        SandboxIntents.LaunchRequest request = SandboxIntents.unwrapActivityRequest(stub);
        assertEquals(new ComponentName(GAME, GAME + ".GameActivity"), request.component);
        assertEquals(app.getSandboxUserId(), request.uid);
    }

    @Test
    public void stubLaunchInTheSlotCreatesTheGamesActivity() throws Exception {
        Intent stub = launchIntoSlot();
        // As the first stub activity of the slot does before it starts its target.
        SandboxManager.getInstance().installHandlerCallback();
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        ActivityInfo stubInfo = app.getPackageManager().getActivityInfo(
                new ComponentName(app, stub.getComponent().getClassName()), 0);
        IBinder token = new Binder();
        ClientTransaction launch = ClientTransaction.obtain(thread.getApplicationThread());
        launch.addTransactionItem(LaunchActivityItem.obtain(token, stub, 0, stubInfo, new Configuration(), new Configuration(),
                0, null, null, 0, null, null, null, null, null, false, null, new Binder(), null, new Binder(), false, null,
                new Binder(), new ActivityWindowInfo()));

        ((IApplicationThread) thread.getApplicationThread()).scheduleTransaction(launch);
        shadowOf(Looper.getMainLooper()).idle();

        Activity game = thread.getActivity(token);
        assertTrue(game instanceof GameActivity);
        assertEquals(GAME, game.getPackageName());
        assertSame(game.getApplication(), com.melvabex.sandbox.r.android.app.ActivityThread.mInitialApplication.get(thread));
        assertSame(game.getApplication().getClassLoader(), game.getClassLoader());
    }

    @Test
    public void serviceStartedInTheSlotIsTheGamesService() throws Exception {
        launchIntoSlot();
        shadowOf(app).clearStartedServices();
        ComponentName component = new ComponentName(GAME, GAME + ".GameService");
        VirtualActivityManager.getInstance(app).startService(app.getSandboxUserId(), new Intent().setComponent(component));

        Robolectric.buildService(ServiceProxy.P0.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        GameService game = (GameService) LocalServiceManager.getInstance().getOrCreateService(component, false).getService();
        assertEquals(GAME, game.getPackageName());
        assertSame(SandboxManager.getInstance().getInitialApplication(), game.getApplication());
    }

    @Test
    public void gameNotificationIsKeptByTheHostAndGoesWithAForceStop() throws Exception {
        launchIntoSlot();
        INotificationManager service = (INotificationManager) com.melvabex.sandbox.r.android.app.NotificationManager.sService.get();
        VirtualActivityManager host = VirtualActivityManager.getInstance(app);
        NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.enqueueNotificationWithTag(GAME, GAME, "news", 7, new Notification.Builder(app, "game").setSmallIcon(1).build(), 0);
        assertNotNull(host.getNotification(app.getSandboxUserId(), GAME, 7, "news"));
        assertEquals(1, shadowOf(shown).size());

        // A client stands in for the slot's own, whose exit would end this process.
        Object slot = ((SparseArray<?>) ReflectionHelpers.getField(host, "processesByVpid")).get(0);
        ReflectionHelpers.setField(slot, "client", client());
        host.forceStopPackage(app.getSandboxUserId(), GAME);
        assertNull(host.getNotification(app.getSandboxUserId(), GAME, 7, "news"));
        assertEquals(0, shadowOf(shown).size());
    }

    @Test
    public void startedServiceReachesTheStubServiceAsTheSameRequest() throws Exception {
        installWithStubProcess();
        shadowOf(app).clearStartedServices();
        Intent start = new Intent("go").setClassName(GAME, GAME + ".GameService").putExtra("level", 3);

        VirtualActivityManager.getInstance(app).startService(app.getSandboxUserId(), start);

        Intent wrapper = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app.getPackageName(), SandboxConfig.SERVICE_PROXY + "0"), wrapper.getComponent());
        SandboxIntents.LaunchRequest request = SandboxIntents.unwrapServiceRequest(wrapper);
        assertEquals(start.getComponent(), request.component);
        assertEquals(GAME + ".GameService", request.info.name);
        assertEquals(app.getSandboxUserId(), request.uid);
        assertTrue(start.filterEquals(request.intent));
        assertEquals(3, request.intent.getIntExtra("level", 0));
    }

    @Test
    public void proxyQueryToAGameProviderThatCannotBeReachedAnswersNull() throws Exception {
        installWithStubProcess();
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = GAME;
        provider.name = GAME + ".Data";
        provider.authority = GAME + ".data";
        provider.processName = GAME;
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = GAME;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        ContentProviderProxy proxy = Robolectric.setupContentProvider(ContentProviderProxy.class);
        Uri uri = ContentProviderProxy.buildProxyUri(app.getSandboxUserId(),
                provider.authority, Uri.parse("content://" + provider.authority + "/levels"));

        assertNull(proxy.query(uri, null, null, null, null));
        assertNull(proxy.query(uri, null, null, null, null, null));
    }

    @Test
    public void stoppedUserLosesTheGamesReceivers() throws Exception {
        launchIntoSlot();
        VirtualActivityManager host = VirtualActivityManager.getInstance(app);
        SparseArray<Set<String>> registered = ReflectionHelpers.getField(host, "packagesByUser");
        assertTrue(registered.get(app.getSandboxUserId()).contains(GAME));
        Object slot = ((SparseArray<?>) ReflectionHelpers.getField(host, "processesByVpid")).get(0);
        ReflectionHelpers.setField(slot, "client", client());

        host.stopUser(app.getSandboxUserId(), null);

        Set<String> left = registered.get(app.getSandboxUserId());
        assertTrue(String.valueOf(left), left == null || !left.contains(GAME));
    }

    @Test
    public void hiddenComponentIsTheOneNotAllowed() {
        SandboxPackageManager manager = SandboxPackageManager.getInstance(app);
        manager.setHiddenComponents(GAME, new String[]{GAME + ".GameService"});

        assertFalse(manager.isComponentAllowed(GAME, GAME + ".GameService"));
        assertTrue(manager.isComponentAllowed(GAME, GAME + ".GameActivity"));
    }
}
