/*
 * Plays a video full-screen in landscape, first through a native player and, if that reports an
 * error or yields no segments, through a web view. The video's metadata arrives as a JSON string
 * extra and its source as a "video_url" extra. A loader resolves that source into a list of
 * segment URLs, which the native player plays one after another as each completes. Playback starts
 * automatically only on Wi-Fi; on other connections a center pause button is shown instead, and a
 * connectivity receiver shows tips when the network changes. Lifecycle callbacks pause, resume and
 * release both players and unregister the receiver.
 */
package com.ixtatec.assistant.video.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixtatec.assistant.VideoUrlLoader;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.video.bean.VideoEntity;
import com.ixtatec.assistant.video.widget.HorizontalVideoPlayerView;
import com.ixtatec.assistant.video.widget.MyVideoView;
import com.ixtatec.assistant.video.widget.VideoWebViewPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HorizontalVideoActivity extends AppCompatActivity {

    HorizontalVideoPlayerView playerView;
    VideoWebViewPlayer webPlayer;
    RelativeLayout guideLayout;
    /**
     * Source URL from the "video_url" extra; it is passed to the loader and to the web fallback,
     * and stays null when the extra is absent.
     */
    String videoUrl;
    /**
     * Set true only after the entity JSON parses; if parsing throws it stays false, so playVideo
     * skips the loader and the web fallback loads null.
     */
    boolean hasVideoUrl;
    /**
     * Tracks web-view playback so the connectivity receiver can tell whether either player is
     * active.
     */
    boolean webPlaying = false;
    /**
     * Segment URLs from the last successful load; urlIndex points at the one now playing and is
     * advanced by onCompletion.
     */
    List<String> urls = new ArrayList<>();
    int urlIndex = 0;
    private VideoEntity videoEntity;
    String videoId = "";
    String videoTitle = "";


    /**
     * Shows the native player and hides the web view before starting. restartLoader discards any
     * earlier loader with id 1, so each call resolves the URL again; without a URL the player is
     * prepared with null and started directly.
     */
    final void playVideo() {
        playerView.setVisibility(View.VISIBLE);
        webPlayer.setVisibility(View.GONE);
        if (hasVideoUrl) {
            playerView.showLoading();
            getSupportLoaderManager().restartLoader(1, null, loaderCallbacks);
        } else {
            playerView.onPrepareAsync(null);
            playerView.onStartPlay();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_activity_horizontalvideo);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        webPlayer = (VideoWebViewPlayer) findViewById(R.id.webview_horizontal_player);
        playerView = (HorizontalVideoPlayerView) findViewById(R.id.video_horizontalplayer);
        playerView.setActivity(this);

        try {
            // A missing or malformed extra throws here; the catch below leaves hasVideoUrl false
            // and the title and id as empty strings.
            videoEntity = new VideoEntity(new JSONObject(getIntent().getStringExtra("videoEntity")));
            videoTitle = videoEntity.getVideoTitle();
            videoId = videoEntity.getVideoId();
            hasVideoUrl = true;

            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                videoUrl = intent.getExtras().getString("video_url");

            }

            if (TextUtils.isEmpty(null)) {
                TextUtils.isEmpty(null);
            }

            if (!TextUtils.isEmpty(null)) {
                com.facebook.DeviceHelper.isWifi(this);
            }

            TextUtils.isEmpty(null);
        } catch (Exception e) {
            // Failures are only printed; the activity goes on with the defaults.
            e.printStackTrace();
        }

        playerView.setVideoPlayerListener(new MyVideoView.VideoListener() {
            @Override
            public void onPrepared() {
                EventTracker.logEvent("video_success_start_play", "0", "HorizontalVideoActivity", videoTitle, videoId, videoTitle);
            }

            @Override
            public void onCompletion() {
                // 准备播放下一段视频
                if (urls != null && urls.size() - 1 > urlIndex) {
                    urlIndex++;
                    playerView.onPrepareAsync(urls.get(urlIndex));
                    playerView.onStartPlay();
                }
            }

            @Override
            public void onError() {
                // On a native player error, playback moves to the web view, which gets videoUrl
                // when it was set, otherwise null.
                playerView.setVisibility(View.GONE);
                webPlayer.setVisibility(View.VISIBLE);
                com.facebook.DeviceHelper.isWifi(HorizontalVideoActivity.this);
                String url = (hasVideoUrl) ? videoUrl : null;
                webPlayer.loadUrl(url);
            }
        });

        playerView.setOnVideoControlListener(new MyVideoView.ControlListener() {
            @Override
            public void onPlay() {
                finish();
            }

            @Override
            public void onPause() {
                finish();
            }

            @Override
            public void onStop() {
                // The stop control restarts playback through playVideo and shows the gprs_tips
                // message.
                playVideo();
                ToastUtils.show(R.string.gprs_tips);
            }
        });

        webPlayer.setOnWebViewListener(new VideoWebViewPlayer.WebViewListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageError() {

            }

            @Override
            public void onPlayStarted(String title, String url) {
                // webPlaying is true from here until onPlayStopped or onPlayReset clears it.
                webPlaying = true;
                EventTracker.logEvent("video_success_start_play", "0", "HorizontalVideoActivity", videoTitle, videoId, videoTitle);
            }

            @Override
            public void onPlayStopped() {
                webPlaying = false;
            }

            @Override
            public void onPlayReset() {
                // The reset is applied on the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webPlaying = false;
                    }
                });
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // On a connectivity change: if connected but not on Wi-Fi, the gprs_tips message appears
        // only while either player is playing; if disconnected, play_error7 appears whether or not
        // anything plays.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (com.facebook.DeviceHelper.isConnected(context)) {
                        if (!com.facebook.DeviceHelper.isWifi(getBaseContext())) {
                            if (playerView.getVv().isPlaying() || webPlaying) {
                                ToastUtils.show(R.string.gprs_tips);
                            }
                        }
                    } else {
                        ToastUtils.show(R.string.play_error7);
                    }
                }
            }
        };
        // Registered once here and unregistered in onDestroy.
        registerReceiver(networkReceiver, intentFilter);

        playerView.setVisibility(View.VISIBLE);
        webPlayer.setVisibility(View.GONE);
        // Initial choice: Wi-Fi starts playback; another connection shows the pause button and
        // waits for the user; no connection shows play_error7 and nothing plays.
        if (com.facebook.DeviceHelper.isConnected(getBaseContext())) {
            if (com.facebook.DeviceHelper.isWifi(getBaseContext())) {
                playVideo();
            } else {
                playerView.showcenterPauseButton();
            }
        } else {
            ToastUtils.show(R.string.play_error7);
        }


        // The guide overlay is hidden after 3500 ms, and the shown flag is saved only when that
        // delayed hide runs.
        if (!PrefsUtil.isVideoGuideShown(this)) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideLayout.setVisibility(View.GONE);
                    PrefsUtil.setVideoGuideShown(HorizontalVideoActivity.this, true);
                }
            }, 3500);
        }
    }

    /**
     * Field initializer, so the callbacks exist before onCreate and playVideo can use them.
     */
    private final LoaderManager.LoaderCallbacks<List<String>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<String>>() {
        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            // The loader receives videoUrl as it is when the loader is created.
            return new VideoUrlLoader(HorizontalVideoActivity.this.getBaseContext(), videoUrl);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
            if (data != null && data.size() > 0) {
                // Resolved urls replace any earlier ones, and playback starts at the first segment.
                // onCompletion then steps through the rest.
                urls.clear();
                urlIndex = 0;
                urls.addAll(data); // 保存url，用于播放下一段
                playerView.onPrepareAsync(urls.get(urlIndex));
                playerView.onStartPlay();
            } else {
                // A null or empty result falls back to the web view, the same way onError does.
                playerView.setVisibility(View.GONE);
                webPlayer.setVisibility(View.VISIBLE);
                com.facebook.DeviceHelper.isWifi(HorizontalVideoActivity.this);
                String url = (hasVideoUrl) ? videoUrl : null;
                webPlayer.loadUrl(url);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {

        }
    };

    private BroadcastReceiver networkReceiver = null;

    @Override
    protected void onDestroy() {
        // Stops the native player, destroys the web view and unregisters the receiver; each is
        // null-checked.
        super.onDestroy();

        if (playerView != null) {
            playerView.onStop();
        }
        if (webPlayer != null) {
            webPlayer.destroy();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both players are paused, whichever one is visible.
        EventTracker.trackPause(this, HorizontalVideoActivity.class.getName());
        if (playerView != null) {
            playerView.onPausePlay();
        }
        if (webPlayer != null) {
            webPlayer.performPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logEvent("page_show_HorizontalVideoActivity", "0", "HorizontalVideoActivity", videoTitle, videoId, videoTitle);
        EventTracker.trackResume(this, HorizontalVideoActivity.class.getName());
        // Landscape is requested again on each resume, but only when the current request differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (playerView != null) {
            playerView.onResumePlay();
        }
        if (webPlayer != null) {
            webPlayer.performResume();
        }
    }

}
