package com.ixtatec.assistant.sdk.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AccountFragment;
import com.ixtatec.assistant.LoaderResults;
import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.ConsumeRecordLoader;
import com.ixtatec.assistant.DealProcessLoader;
import com.ixtatec.assistant.LoginLoader;
import com.ixtatec.assistant.TaskRewardLoader;
import com.ixtatec.assistant.UserInfoLoader;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.beans.ConsumeRecordResponseBean;
import com.ixtatec.assistant.sdk.biz.account.beans.DealProcessBean;
import com.ixtatec.assistant.sdk.biz.account.beans.GetUserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.LoginAppBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.account.manager.LoginObserver;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Login, the mine tab's user info and logout, the purchase record form and the coin records, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class AccountTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private final Context context = RuntimeEnvironment.getApplication();
    private UserInfoBean heard;
    private int notices;
    private final LoginObserver observer = user -> {
        heard = user;
        notices++;
    };

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        // What MyApplication's start does for the screens' shared settings.
        AppInviteContent.Builder.initPreferences(RuntimeEnvironment.getApplication());
        AppUserConfig.getInstance().loginOut();
        AppUserConfig.getInstance().registerObserver(observer);
        notices = 0;
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /**
     * Waits for the loader's answer as the app gets it, on the main thread. The loaders start
     * loading when they are made.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    /** What LoginActivity does once an auth code arrives: LoginLoader, then AppUserConfig. */
    private LoginAppBean loginWith(String type, String authCode) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("authCode", authCode);
        LoginAppBean bean = LoaderResults.await(new LoginLoader(context, args));
        assertEquals(0, bean.getRc());
        AppUserConfig.getInstance().updateUserInfo(new UserInfoWrapper(bean.getData().getToken(), bean.getData().getUserInfo()));
        AppUserConfig.getInstance().notifyLoginChange(bean.getData().getUserInfo());
        return bean;
    }

    /** The mine tab, shown as the main screen shows it. */
    private static ActivityController<FragmentActivity> showTab() {
        ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, AccountFragment.newInstance()).commitNow();
        return tab;
    }

    /** Runs the main looper until the tab's view with the id shows the text; fails after 10 seconds. */
    private static void untilShown(FragmentActivity tab, int id, String text) {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(((TextView) tab.findViewById(id)).getText().toString())) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void authCodeLoginEndsLoggedInWithTheServersTokenAndCoins() {
        LoginAppBean bean = loginWith("wechat", "code-1");

        AppUserConfig user = AppUserConfig.getInstance();
        assertTrue(user.isAppIsLogin());
        assertEquals(bean.getData().getToken(), AppConfig.token);
        assertEquals(50, user.getCoins());
        assertTrue(user.getIsWXBind());
        assertFalse(user.isTourist());
        assertEquals(user.getUserNickName(), heard.getNickname());
        // the next request carries the token, so the server knows the user
        assertEquals(0, ((GetUserInfoBean) LoaderResults.await(new UserInfoLoader(context, null))).getRc());

        // after a restart the stored login is read back and its token handed on again
        AppConfig.token = null;
        AppUserConfig restarted = new AppUserConfig();
        assertTrue(restarted.isAppIsLogin());
        assertEquals(bean.getData().getToken(), AppConfig.token);
        assertEquals(50, restarted.getCoins());
    }

    @Test
    public void claimedTaskCoinsShowWhenTheTabShowsAgain() {
        // a QQ login finishes the login task (type 1, task 101, 20 coins)
        loginWith("qq", "code-5");
        ActivityController<FragmentActivity> tab = showTab();
        String product = AppUserConfig.getInstance().getProductName();
        untilShown(tab.get(), R.id.tv_user_coins, context.getString(R.string.AccountFragment_str_coins, 50, product));
        Bundle claim = new Bundle();
        claim.putInt("taskTypeId", 1);
        claim.putString("taskId", "101");
        LoaderResults.await(new TaskRewardLoader(context, claim));

        tab.pause().resume();

        untilShown(tab.get(), R.id.tv_user_coins, context.getString(R.string.AccountFragment_str_coins, 70, product));
        assertEquals(70, new AppUserConfig().getCoins());
    }

    @Test
    public void logOutFromTheTabLeavesTheGuestState() {
        String token = loginWith("qq", "code-2").getData().getToken();
        FragmentActivity tab = showTab().get();
        assertEquals(View.GONE, tab.findViewById(R.id.tv_login).getVisibility());

        tab.findViewById(R.id.ll_logout).performClick();
        untilShown(tab, R.id.tv_user_name, tab.getString(R.string.AccountFragment_str_not_login));

        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_logout).getVisibility());
        assertFalse(AppUserConfig.getInstance().isAppIsLogin());
        assertNull(AppConfig.token);
        assertNull(heard);
        assertEquals(2, notices);
        assertEquals(0, AppUserConfig.getInstance().getCoins());
        assertFalse(new AppUserConfig().isAppIsLogin());
        // the server dropped the token too
        AppConfig.token = token;
        assertNotEquals(0, ((GetUserInfoBean) LoaderResults.await(new UserInfoLoader(context, null))).getRc());
    }

    @Test
    public void purchaseRecordWithoutContactIsRefusedThenSent() {
        loginWith("wechat", "code-3");
        PurchaseRecordActivity activity = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().get();
        OrderImageFragment image = null;
        ContactFragment contact = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            image = f instanceof OrderImageFragment ? (OrderImageFragment) f : image;
            contact = f instanceof ContactFragment ? (ContactFragment) f : contact;
        }
        image.onImageUploaded(ApiConfig.BASE_URL + "/files/uploads/order/shot.jpg");
        activity.findViewById(R.id.tv_next_or_sure).performClick();

        activity.findViewById(R.id.tv_next_or_sure).performClick();
        assertEquals("请添加联系方式", ShadowToast.getTextOfLatestToast());
        assertTrue(((DealProcessBean) LoaderResults.await(new DealProcessLoader(context))).getData().getUploads().isEmpty());

        ((EditText) contact.getView().findViewById(R.id.et_contact)).setText("12345");
        activity.findViewById(R.id.tv_next_or_sure).performClick();
        long end = System.currentTimeMillis() + 10000;
        Dialog shown = ShadowDialog.getLatestDialog();
        while (shown == null || shown.findViewById(R.id.tv_success_sure) == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        shown.findViewById(R.id.tv_success_sure).performClick();
        assertEquals(DealProgressActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        DealProcessBean deals = LoaderResults.await(new DealProcessLoader(context));
        assertEquals(1, deals.getData().getUploads().size());
        assertEquals("12345", deals.getData().getUploads().get(0).getContact());
    }

    @Test
    public void purchaseRecordFormWorksAfterTheActivityIsRecreated() {
        PurchaseRecordActivity activity = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().recreate().get();
        OrderImageFragment image = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            image = f instanceof OrderImageFragment ? (OrderImageFragment) f : image;
        }
        // the image is uploaded on the page the pager shows, the restored fragment
        image.onImageUploaded(ApiConfig.BASE_URL + "/files/uploads/order/shot.jpg");
        activity.findViewById(R.id.tv_next_or_sure).performClick();
        assertEquals(activity.getString(R.string.AccountFragment_str_sure),
                ((TextView) activity.findViewById(R.id.tv_next_or_sure)).getText().toString());
    }

    @Test
    public void consumeRecordsComeByTypeAndPage() throws Exception {
        loginWith("wechat", "code-4");
        assertEquals(0, new org.json.JSONObject(ApiClient.postJson("/boxv2/exchange/do_v2", "{\"goodsId\":\"g100\"}")).getInt("rc"));

        ConsumeRecordResponseBean coins = LoaderResults.await(new ConsumeRecordLoader(context, 1, 0));
        ConsumeRecordResponseBean gameCoins = LoaderResults.await(new ConsumeRecordLoader(context, 2, 0));
        ConsumeRecordResponseBean nextPage = LoaderResults.await(new ConsumeRecordLoader(context, 1, 1));

        assertEquals(1, coins.getData().getRecords().size());
        assertFalse(coins.getData().isHasMore());
        assertEquals(1, gameCoins.getData().getRecords().size());
        assertNotEquals(coins.getData().getRecords().get(0).getRecordId(), gameCoins.getData().getRecords().get(0).getRecordId());
        assertTrue(nextPage.getData().getRecords().isEmpty());
        // without a login there are no records to page
        AppUserConfig.getInstance().loginOut();
        assertNotEquals(0, ((ConsumeRecordResponseBean) LoaderResults.await(new ConsumeRecordLoader(context, 1, 0))).getRc());
    }
}
