package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.melvabex.library.video.view.YYVideoPlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** The video tab lists the backend's videos; likes need a signed-in user, and a play is reported once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class VideoFragmentTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private String listUrl;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        listUrl = ApiConfig.BASE_URL + "/boxv2/video/get_list?tab=4&page=0";
        AppConfig.token = null;
        Bundle args = new Bundle();
        args.putString("requestUrl", listUrl);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment fragment = VideoFragment.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (ListView) fragment.getView().findViewById(R.id.listId_Video);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
    }

    @After
    public void tearDown() {
        AppConfig.token = null;
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first video as the backend lists it now. */
    private VideoListBean.DataBean.VideoList firstOnServer() throws Exception {
        return JsonUtils.fromJson(ApiClient.postJson(listUrl, null), VideoListBean.class).getData().getVideoList().get(0);
    }

    @Test
    public void likeNeedsSignInAndThenCountsOnTheServer() throws Exception {
        final String before = firstOnServer().getLikeCount();
        final TextView like = (TextView) list.getChildAt(0).findViewById(R.id.txtId_Thumb_up);

        like.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.AccountFragment_str_please_login),
                ShadowToast.getTextOfLatestToast());
        assertEquals(before, firstOnServer().getLikeCount());

        String login = ApiClient.postJson("/boxv2/user/login", "{}");
        AppConfig.token = new JSONObject(login).getJSONObject("data").getString("token");
        like.performClick();
        final String expected = String.valueOf(Integer.parseInt(before) + 1);
        assertEquals(expected, like.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return expected.equals(firstOnServer().getLikeCount());
            }
        });
        assertTrue(firstOnServer().isLike());
    }

    @Test
    public void aPlayIsCountedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoListBean.DataBean.VideoList video = firstOnServer();
        final int before = Integer.parseInt(video.getPlayCount());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(video.getVideoUrl())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final YYVideoPlayerView player = (YYVideoPlayerView) list.getChildAt(0).findViewById(R.id.video_player);

        player.startButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Integer.parseInt(firstOnServer().getPlayCount()) > before;
            }
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, Integer.parseInt(firstOnServer().getPlayCount()));
        TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.txtId_browse);
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
    }
}
