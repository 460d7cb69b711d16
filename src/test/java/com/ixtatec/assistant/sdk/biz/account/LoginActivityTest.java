package com.ixtatec.assistant.sdk.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.terrariabox.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Sign-in through the WeChat and QQ stand-ins, from the login screen to the stored login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class LoginActivityTest {
    private final String savedBase = ApiConfig.BASE_URL;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        AppUserConfig.getInstance().loginOut();
    }

    @After
    public void tearDown() {
        WXAPIFactory.setInstalled(false);
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private static LoginActivity startLogin(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(extra, extra);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void weChatAuthCodeToTheAppsEntryEndsLoggedIn() {
        WXAPIFactory.setInstalled(true);
        LoginActivity login = startLogin("wechat");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code";
        Intent entry = WXAPIFactory.putResp(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), resp);
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();

        long end = System.currentTimeMillis() + 10000;
        while (!login.isFinishing()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppUserConfig user = AppUserConfig.getInstance();
        assertTrue(user.isAppIsLogin());
        assertEquals(user.getToken(), AppConfig.token);
        assertEquals(50, user.getCoins());
        assertEquals(1, user.getLoginType());
    }

    @Test
    public void weChatNotInstalledFailsTheLogin() {
        LoginActivity login = startLogin("wechat");

        assertTrue(login.isFinishing());
        assertEquals(login.getString(R.string.no_wechat_please_install), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }

    @Test
    public void qqNotInstalledLeavesLoggedOut() {
        LoginActivity login = startLogin("qq");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
    }
}
