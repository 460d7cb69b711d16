package com.melvabex.sandbox.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.IAccountManager;
import android.app.AppOpsManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.internal.app.IAppOpsService;
import com.ixtatec.assistant.BadgeIntentRouter;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.core.LocalServiceManager;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.server.acc.AltAccountManager;
import com.melvabex.sandbox.service.AltActivityManager;
import com.melvabex.sandbox.service.AltPackage;
import com.melvabex.sandbox.service.AltPackageManager;
import com.melvabex.sandbox.service.AltParceledListSlice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sandboxed game's calls to system services, through the hooks of its process.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxHooksTest {
    private static final String GAME = "com.game";
    private Context context;
    /** Calls that reached a fake system service or the host, as "method [args]". */
    private final List<String> calls = new ArrayList<>();

    /**
     * A fake of a service interface that answers through answer, or its type's default, and
     * records each call in calls when record is set.
     */
    private <T> T fake(Class<T> type, final boolean record, final InvocationHandler answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (record) {
                    calls.add(method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                }
                Object result = answer != null ? answer.invoke(proxy, method, args) : null;
                Class<?> r = method.getReturnType();
                return result != null || !r.isPrimitive() ? result : r == boolean.class ? false : (Object) 0;
            }
        }));
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Before
    public void startGameProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SandboxClient client = SandboxClient.create(-1);
        set(SandboxClient.class, client, "vuid", 0);
        set(SandboxClient.class, client, "hostPackage", context.getPackageName());
        set(SandboxClient.class, client, "corePackage", context.getPackageName());
        set(SandboxClient.class, client, "initPackage", GAME);
        set(SandboxClient.class, client, "context", context);
        set(PackageManagerProxy.class, null, "instance", null);
        PackageManagerProxy.init(fake(AltPackageManager.class, false, new InvocationHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("syncPackages")) {
                    AltPackage game = new AltPackage();
                    game.packageName = GAME;
                    ((AltParceledListSlice<AltPackage>) args[2]).getList().add(game);
                    return 1;
                }
                return null;
            }
        }));
        calls.clear();
    }

    @Test
    public void appOpsOfTheGameAreAskedAsTheHost() throws Exception {
        IAppOpsService real = fake(IAppOpsService.class, true, null);
        AppOpsHook hook = new AppOpsHook(context, real);
        IAppOpsService appOps = (IAppOpsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAppOpsService.class}, hook);
        int overlay = AppOpsHook.getIntConstant(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW");

        assertEquals(AppOpsManager.MODE_ALLOWED, appOps.checkOperation(AppOpsManager.OP_CAMERA, 10123, GAME));
        assertTrue(calls.toString(), calls.isEmpty());
        appOps.checkOperation(overlay, 10123, GAME);
        assertEquals(Arrays.asList("checkOperation " + Arrays.asList(overlay, Process.myUid(), context.getPackageName())), calls);
    }

    @Test
    public void theGameSeesTheSandboxAccountsNotTheDevices() throws Exception {
        AltAccountManager accounts = new AltAccountManager(context, null, null);
        com.getkeepsafe.relinker.AccountStore.setService(accounts);
        Account sandboxed = new Account("player", "com.game.account");
        accounts.addAccount(0, sandboxed, null, null);
        accounts.addAccount(1, new Account("other", "com.game.account"), null, null);
        IAccountManager real = fake(IAccountManager.class, true, null);
        IAccountManager accountService = (IAccountManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IAccountManager.class}, new AccountServiceHook(context, real));

        assertArrayEquals(new Account[]{sandboxed}, accountService.getAccountsAsUser("com.game.account", 0, GAME));
        assertTrue(calls.toString(), calls.isEmpty());
    }

    @Test
    public void badgeBroadcastIsCountedAndNotSent() {
        SandboxManager.init(context, fake(AltActivityManager.class, true, null));
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", GAME)
                .putExtra("badge_count_class_name", GAME + ".Main")
                .putExtra("badge_count", 5);

        assertTrue(BadgeIntentRouter.handleIntent(badge));
        assertEquals(Arrays.asList("report " + Arrays.asList(0, Process.myPid(), "message_count", GAME + ":5")), calls);
    }

    @Test
    public void gameServiceGoingForegroundWithIntFlagsStaysInTheSandbox() throws Exception {
        LocalServiceManager.init(context);
        ComponentName component = new ComponentName(GAME, GAME + ".GameService");
        LocalServiceManager.RunningService record =
                LocalServiceManager.getInstance().getOrCreateService(component, true);
        IActivityManager real = fake(IActivityManager.class, true, null);
        IActivityManager am = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IActivityManager.class}, new ActivityManagerHook(context, real));

        am.setServiceForeground(component, record, 7, null, 1, 0);

        assertTrue(calls.toString(), calls.isEmpty());
        assertTrue((Boolean) ReflectionHelpers.getField(record, "foreground"));
    }

    @Test
    public void savedGoogleAddressIsKeptOnTheNextStart() throws Exception {
        File saved = new File(context.getDir("lantevik", Context.MODE_PRIVATE), "localaccount.bin");
        FileWriter writer = new FileWriter(saved);
        writer.write("Kqz1a2b@gmail.com");
        writer.close();

        new AccountServiceHook(context, fake(IAccountManager.class, false, null));

        assertEquals("Kqz1a2b@gmail.com", ReflectionHelpers.getStaticField(AccountServiceHook.class, "fakeEmail"));
    }
}
