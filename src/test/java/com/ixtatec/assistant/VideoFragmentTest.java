package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.terrariabox.MainTabActivity;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.video.activity.HorizontalVideoActivity;
import com.ixtatec.assistant.video.widget.HorizontalVideoPlayerView;
import com.melvabex.library.video.view.YYVideoPlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import stubs.backend.BackendServer;

/** The video tab lists the backend's videos; likes need a signed-in user, and a play is reported once. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private String listUrl;
    private MainTabActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        listUrl = ApiConfig.BASE_URL + "/boxv2/video/get_list?tab=4&page=0";
        AppConfig.token = null;
        // The main screen's resources tab, swiped to its video page.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter().getCount() > 3;
            }
        });
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(R.id.listId_Video);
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

    /** Taps the first row's start button and waits until its play has reached the server. */
    private YYVideoPlayerView startFirstVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoListBean.DataBean.VideoList video = firstOnServer();
        final int before = Integer.parseInt(video.getPlayCount());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(video.getVideoUrl())),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        YYVideoPlayerView player = (YYVideoPlayerView) list.getChildAt(0).findViewById(R.id.video_player);

        player.startButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Integer.parseInt(firstOnServer().getPlayCount()) > before;
            }
        });
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void aPlayIsCountedOnceAndItsRowStaysPlaying() throws Exception {
        final int before = Integer.parseInt(firstOnServer().getPlayCount());
        YYVideoPlayerView player = startFirstVideo();

        assertEquals(before + 1, Integer.parseInt(firstOnServer().getPlayCount()));
        TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.txtId_browse);
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, player.thumbImageView.getVisibility());
    }

    @Test
    public void backLeavesFullScreenAndATabChangePausesTheVideo() throws Exception {
        YYVideoPlayerView player = startFirstVideo();
        View row = list.getChildAt(0);

        player.fullscreenButton.performClick();
        assertEquals(main.findViewById(android.R.id.content), player.getParent());
        main.onBackPressed();
        assertEquals(player, row.findViewById(R.id.video_player));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player.isPlaying());

        ((RadioButton) main.findViewById(R.id.main_tab_starter_rb)).performClick();
        assertFalse(player.isPlaying());
        assertFalse(JCMediaManager.instance().mediaPlayer.isPlaying());
    }

    @Test
    public void aPlayCountThatIsNotANumberStillPlays() throws Exception {
        VideoListBean.DataBean.VideoList shownVideo = (VideoListBean.DataBean.VideoList) list.getAdapter().getItem(0);
        shownVideo.setPlayCount("1.2k");
        YYVideoPlayerView player = startFirstVideo();

        TextView shown = (TextView) list.getChildAt(0).findViewById(R.id.txtId_browse);
        assertEquals("1.2k", shown.getText().toString());
        assertTrue(player.isPlaying());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSegmentedVideoPlaysEachSegmentToItsEnd() throws Exception {
        HorizontalVideoActivity screen = Robolectric.buildActivity(HorizontalVideoActivity.class).setup().get();
        Field urls = HorizontalVideoActivity.class.getDeclaredField("urls");
        urls.setAccessible(true);
        ((List<String>) urls.get(screen)).addAll(Arrays.asList("http://127.0.0.1/a1.mp4", "http://127.0.0.1/a2.mp4"));
        HorizontalVideoPlayerView playerView = (HorizontalVideoPlayerView) screen.findViewById(
                com.ixtatec.assistant.terrariabox.R.id.video_horizontalplayer);
        playerView.onPrepareAsync("http://127.0.0.1/a1.mp4");
        ShadowVideoView video = shadowOf(playerView.getVv());

        video.getOnPreparedListener().onPrepared(null);
        assertEquals("http://127.0.0.1/a1.mp4", video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("http://127.0.0.1/a2.mp4", video.getVideoPath());
    }
}
