package com.ixtatec.assistant.terrariabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ApkSignatures;
import com.ixtatec.assistant.ByteEncoder;
import com.ixtatec.assistant.ProviderCaller;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.hook.SandboxPackageManager;
import com.melvabex.sandbox.service.AltClientConfig;
import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.VirtualActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The sandbox's host side as the app's start builds it: the server, a game installed into it, a
 * stub process attaching, and the game launched into a stub activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SandboxHostTest {
    private static final String GAME = "com.and.games505.TerrariaPaid";
    private MyApplication app;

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

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts the app afresh (its server and package store are process-wide) over an empty sandbox.
     */
    @Before
    public void startApp() throws Exception {
        NativeUtils.nativeRmDir("/data/data/" + MyApplication.class.getPackage().getName() + "/" + SandboxConfig.DATA_DIR_NAME);
        clear(VirtualActivityManager.class, "sInstance");
        clear(com.melvabex.sandbox.job.service.SandboxManager.class, "sInstance");
        clear(SandboxPackageManager.class, "instance");
        app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.initDone.block(10000));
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

    @Test
    public void startGameLaunchesItInAStubActivity() throws Exception {
        installWithStubProcess();
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();

        AppInviteContent.Builder.bindActivity(tab);
        Robolectric.buildActivity(LauncherActivity.class, shadowOf(tab).getNextStartedActivity()).create();

        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityProxy.class.getName() + "$P0", stub.getComponent().getClassName());
        SandboxIntents.LaunchRequest request = SandboxIntents.unwrapActivityRequest(stub);
        assertEquals(new ComponentName(GAME, GAME + ".GameActivity"), request.component);
        assertEquals(app.getSandboxUserId(), request.uid);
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
}
