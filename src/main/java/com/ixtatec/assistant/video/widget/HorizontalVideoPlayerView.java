package com.ixtatec.assistant.video.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Full-screen native player: a MyVideoView with a loading indicator and a centre play button.
 * The video's prepared, completed and error events go to the VideoListener; a tap on the centre
 * play button goes to the ControlListener's onStop, which starts playing.
 */
public class HorizontalVideoPlayerView extends FrameLayout {
    private final MyVideoView videoView;
    private final ProgressBar loadingView;
    private final ImageView centerPlayButton;
    private MyVideoView.VideoListener videoListener;
    private MyVideoView.ControlListener controlListener;
    private Activity activity;
    private boolean pausedByHost;

    public HorizontalVideoPlayerView(Context context) {
        this(context, null);
    }

    public HorizontalVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new MyVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        centerPlayButton = new ImageView(context);
        centerPlayButton.setImageResource(android.R.drawable.ic_media_play);
        centerPlayButton.setVisibility(GONE);
        centerPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                centerPlayButton.setVisibility(GONE);
                if (controlListener != null) {
                    controlListener.onStop();
                }
            }
        });
        addView(centerPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(GONE);
                if (videoListener != null) {
                    videoListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoListener != null) {
                    videoListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingView.setVisibility(GONE);
                if (videoListener != null) {
                    videoListener.onError();
                }
                return true;
            }
        });
    }

    /**
     * The activity that hosts the player.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideoPlayerListener(MyVideoView.VideoListener listener) {
        videoListener = listener;
        videoView.setVideoListener(listener);
    }

    public void setOnVideoControlListener(MyVideoView.ControlListener listener) {
        controlListener = listener;
    }

    public MyVideoView getVv() {
        return videoView;
    }

    public void showLoading() {
        centerPlayButton.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Shows the play button the user taps to start, as when playing would use mobile data.
     */
    public void showcenterPauseButton() {
        loadingView.setVisibility(GONE);
        centerPlayButton.setVisibility(VISIBLE);
    }

    /**
     * Starts preparing the url; a null url is an error the VideoListener hears of.
     */
    public void onPrepareAsync(String url) {
        showLoading();
        if (url == null) {
            loadingView.setVisibility(GONE);
            if (videoListener != null) {
                videoListener.onError();
            }
            return;
        }
        videoView.setVideoPath(url);
    }

    public void onStartPlay() {
        videoView.start();
    }

    public void onPausePlay() {
        pausedByHost = videoView.isPlaying();
        videoView.pause();
    }

    public void onResumePlay() {
        if (pausedByHost) {
            pausedByHost = false;
            videoView.start();
        }
    }

    public void onStop() {
        videoView.stopPlayback();
    }
}
