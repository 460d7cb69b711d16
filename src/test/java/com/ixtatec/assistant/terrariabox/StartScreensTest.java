package com.ixtatec.assistant.terrariabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.sdk.biz.account.LoginActivity;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskListActivity;
import com.ixtatec.assistant.terrariabox.account.activity.AboutUsActivity;
import com.ixtatec.assistant.terrariabox.account.activity.SettingActivity;
import com.ixtatec.assistant.terrariabox.account.activity.SuggestActivity;
import com.ixtatec.assistant.terrariabox.account.activity.WantContributeActivity;
import com.ixtatec.assistant.terrariabox.startmotor.activity.DownloadManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.activity.VersionsManagerActivity;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The app as it starts from its manifest: the splash, the three tabs with the backend's content,
 * the screens the "mine" and game tabs open, the settings toggles and the feedback form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private static String savedBase;
    private static String backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        savedBase = ApiConfig.BASE_URL;
        backend = "http://127.0.0.1:" + BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private Application app;

    @Before
    public void setUp() {
        ApiConfig.BASE_URL = backend;
        app = RuntimeEnvironment.getApplication();
        AppUserConfig.getInstance().loginOut();
    }

    /** Runs the main looper, its clock moving on, until done holds; fails after 15 seconds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next screen the app started; it must be of the given class. */
    private Intent started(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the intent names, as the system would. */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private MainTabActivity mainTabs() {
        return open(MainTabActivity.class, new Intent(app, MainTabActivity.class));
    }

    private MainTabActivity mineTab() throws InterruptedException {
        MainTabActivity main = mainTabs();
        ((RadioButton) main.findViewById(R.id.main_tab_mine_rb)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void splashLeavesForTheTabs() throws Exception {
        assertEquals(MyApplication.class, app.getClass());
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        until(() -> welcome.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabOpensFromTheRadioBar() throws Exception {
        final MainTabActivity main = mainTabs();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.main_tab_viewpager);
        final ViewPager resources = (ViewPager) main.findViewById(R.id.viewPager);

        ((RadioButton) main.findViewById(R.id.main_tab_res_rb)).performClick();
        until(() -> resources.getAdapter().getCount() > 0);
        assertEquals(0, tabs.getCurrentItem());
        String[] titles = {"材质包", "存档", "资讯", "视频"};
        assertEquals(titles.length, resources.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], resources.getAdapter().getPageTitle(i));
        }

        ((RadioButton) main.findViewById(R.id.main_tab_starter_rb)).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(main.getString(R.string.MainStartFragment_str_game_not_installed),
                ((TextView) main.findViewById(R.id.tv_game_state)).getText().toString());
        assertFalse(main.findViewById(R.id.tv_start_game).isEnabled());

        ((RadioButton) main.findViewById(R.id.main_tab_mine_rb)).performClick();
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(main.getString(R.string.AccountFragment_str_not_login),
                ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void tabEntriesOpenTheirScreens() throws Exception {
        // The download service MyApplication starts, created as the system would.
        Robolectric.buildService(DownloadService.class).create();
        MainTabActivity main = mineTab();
        Object[][] entries = {
                {R.id.ll_task, TaskListActivity.class}, {R.id.ll_market, MarketActivity.class},
                {R.id.ll_setting, SettingActivity.class}, {R.id.ll_suggest, SuggestActivity.class},
                {R.id.ll_want_contribute, WantContributeActivity.class}, {R.id.ll_about_us, AboutUsActivity.class},
                {R.id.tv_download_manager, DownloadManagerActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) entry[1];
            open(cls, started(cls));
        }

        // The versions screen lists the versions the server offers.
        main.findViewById(R.id.tv_game_versions).performClick();
        final RecyclerView versions = (RecyclerView) open(VersionsManagerActivity.class,
                started(VersionsManagerActivity.class)).findViewById(R.id.rv_version_manager);
        until(() -> versions.getAdapter().getItemCount() == 2);

        // A guest asking for purchase records is offered the logins instead.
        main.findViewById(R.id.ll_purchase_record).performClick();
        assertEquals(main.getString(R.string.AccountFragment_str_please_login), ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("wechat", open(LoginActivity.class, started(LoginActivity.class)).getIntent().getStringExtra("wechat"));

        // The start button does nothing but say so while the game is not installed.
        main.findViewById(R.id.tv_start_game).performClick();
        assertEquals(main.getString(R.string.MainStartFragment_str_game_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsTogglesStayWhenTheScreenOpensAgain() throws Exception {
        mineTab().findViewById(R.id.ll_setting).performClick();
        Intent intent = started(SettingActivity.class);
        SettingActivity settings = open(SettingActivity.class, intent);
        settings.findViewById(R.id.tb_hide_image).performClick();
        settings.findViewById(R.id.tb_download_wifi).performClick();
        settings.finish();
        assertTrue(AppInviteContent.Builder.isPictureDisabled());
        assertTrue(AppUtils.isDownloadOnlyWifi());

        // Opened again, the toggles start on: one tap turns each off.
        settings = open(SettingActivity.class, intent);
        settings.findViewById(R.id.tb_hide_image).performClick();
        settings.findViewById(R.id.tb_download_wifi).performClick();
        assertFalse(AppInviteContent.Builder.isPictureDisabled());
        assertFalse(AppUtils.isDownloadOnlyWifi());
    }

    @Test
    public void updateCheckFindsThisBuildNewest() throws Exception {
        final SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.ll_checkout_new_version).performClick();

        until(() -> settings.getString(R.string.str_settings_version_already_neweast_version)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyFeedbackIsRefusedAndARealOneIsSent() throws Exception {
        mineTab().findViewById(R.id.ll_suggest).performClick();
        final SuggestActivity suggest = open(SuggestActivity.class, started(SuggestActivity.class));

        suggest.findViewById(R.id.tv_suggest_submit).performClick();
        assertEquals(suggest.getString(R.string.input_your_suggests), ShadowToast.getTextOfLatestToast());
        assertNull(suggest.getSupportLoaderManager().getLoader(0));

        suggest.contentEdit.setText("crashes on start");
        ((EditText) suggest.findViewById(R.id.et_suggest_connect_way)).setText("me@example.org");
        suggest.findViewById(R.id.tv_suggest_submit).performClick();
        until(() -> suggest.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAnsweredWithoutAMessageStillCloses() throws Exception {
        final SuggestActivity suggest = open(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/boxv2/common/app_feedback", ex -> {
            byte[] body = "{\"rc\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ApiConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            suggest.contentEdit.setText("crashes on start");
            suggest.findViewById(R.id.tv_suggest_submit).performClick();
            until(() -> suggest.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void feedbackWithTheBackendUnreachableKeepsTheForm() throws Exception {
        final SuggestActivity suggest = open(SuggestActivity.class, new Intent(app, SuggestActivity.class));
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();

        suggest.contentEdit.setText("crashes on start");
        suggest.findViewById(R.id.tv_suggest_submit).performClick();
        final Object loader = suggest.getSupportLoaderManager().getLoader(0);
        // the loader drops its task once the answer is handed to the form
        until(() -> ReflectionHelpers.getField(loader, "mTask") == null);

        assertFalse(suggest.isFinishing());
    }
}
