/*
 * Turns the library's standard video widget into a 16:9 player that registers itself as its own
 * user-action receiver, so the library's user events arrive in onEvent, which logs each one and
 * passes some of them on to an optional PlayerListener. The setUp variants record the URL they
 * were given and pick a screen value, and startVideo sets the URL and then calls checkNetPlay.
 * pause, resume and restart drive the shared JCMediaManager player directly, each guarded by
 * currentState, and then move the UI with setUiWitStateAndScreen. Start clicks in the idle or
 * error state can be handed to a StartClickListener, and the error, prepared and wifi-dialog
 * callbacks run the parent first and then the listener.
 */
package com.melvabex.library.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * A video widget that keeps the parent's state machine and adds program-driven controls and
 * listener callbacks. Every listener call is guarded by a null check, so a view with no listeners
 * set just logs its events.
 */
public class YYVideoPlayerView extends JCVideoPlayerStandard implements JCUserActionStandard {

    /**
     * Optional receiver for playback callbacks. Null is allowed and means callbacks are skipped.
     */
    private PlayerListener mOnPlayerListener;
    /**
     * Holds the URL passed to setUpList or setUpNormal. startVideo changes url but not this field,
     * so after startVideo the two can differ.
     */
    private String oUrl;

    public YYVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public YYVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sets the inherited aspect fields to 16 by 9.
        this.widthRatio = 16;
        this.heightRatio = 9;
        // Registers this view as the user-action receiver, so the parent's events reach onEvent
        // below.
        this.setJcUserAction(this);
        topContainer.setBackground(null);
        bottomContainer.setBackground(null);
    }

    public void startVideo(String url) {
        this.url = url;
        // When no setUp call has supplied objects, this gives the array one element before
        // checkNetPlay runs.
        if (null == objects) {
            objects = new String[]{""};
        }
        checkNetPlay();
        // Registers again after the parent's checks, so this view is still the action receiver
        // whatever checkNetPlay changed.
        this.setJcUserAction(this);
    }

    public void setOnPlayerListener(PlayerListener mOnPlayerListener) { this.mOnPlayerListener = mOnPlayerListener;}

    public interface PlayerListener {

        void onThumbClick();

        void onError2(int what, int extra);

        void onPrepared2();

        void onResume();

        void onPause();

        void onAutoComplete();

        void onWifiDialog();
    }

    /**
     * Passes screen value 1, where setUpNormal passes 0. Both store the URL for getOriginUrl
     * before the parent's setUp runs.
     */
    public void setUpList(String url, Object... objects) {
        oUrl = url;
        setUp(url, 1, objects);
    }

    public void setUpNormal(String url, Object... objects) {
        oUrl = url;
        setUp(url, 0, objects);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // Registers again after super.setUp, so this view is the action receiver whatever the
        // parent setup did. The four places that register all keep this rule.
        this.setJcUserAction(this);
    }

    public String getOriginUrl() {
        return oUrl;
    }

    /**
     * Reports 0 in the normal, preparing and error states or when no media player exists, instead
     * of querying the player.
     */
    public int getCurrentPosition() {
        if (currentState == CURRENT_STATE_NORMAL
                || currentState == CURRENT_STATE_PREPARING
                || currentState == CURRENT_STATE_ERROR
                || JCMediaManager.instance().mediaPlayer == null) {
            return 0;
        }
        // Reads from the shared manager's player, so the position is that of whatever media that
        // single instance currently holds.
        return JCMediaManager.instance().mediaPlayer.getCurrentPosition();
    }

    public void showLoading() {
        // Unlike hideLoading, showLoading and showStart change currentState, which in turn changes
        // what getCurrentPosition, pause and resume will do.
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
    }

    public void showStart() {
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    public void hideLoading() {
        // Applies a fixed set of seven visibility values without touching currentState. The state
        // left by showLoading therefore stays in place.
        setAllControlsVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
    }

    public void hidePaddingBackground() {
        topContainer.setBackground(null);
        bottomContainer.setBackground(null);
    }

    /**
     * Only acts in the pause state, the state pause() leaves; ON_CLICK_RESUME tells the listener
     * onResume before playback starts again.
     */
    public void resume() {
        if (currentState == CURRENT_STATE_PAUSE) {
            onEvent(ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Only from the playing or auto-complete state; the seek, progress reset and timer restart all
     * come before the UI is put back into the playing state.
     */
    public void restart() {
        if (currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            // For the auto-complete case, the seek back to zero lets the same media play again
            // without a new setUp.
            JCMediaManager.instance().mediaPlayer.seekTo(0);
            JCMediaManager.instance().mediaPlayer.start();
            progressBar.setProgress(0);
            startProgressTimer();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Only acts in the playing state, the same test isPlaying() uses; it ends in the pause state so
     * that resume() applies afterwards.
     */
    public void pause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            onEvent(ON_CLICK_PAUSE);
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        }
    }

    public boolean isPlaying() {
        return currentState == CURRENT_STATE_PLAYING;
    }

    @Override
    public void showWifiDialog() {
        // The parent shows the dialog first, and only then is the listener told about it.
        super.showWifiDialog();
        if (null != mOnPlayerListener)
            mOnPlayerListener.onWifiDialog();
    }


    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        // Each case logs the event with its title, URL and screen. The start-auto-complete, pause,
        // resume, auto-complete and thumb cases first call the listener. All other cases only log.
        switch (type) {
            case ON_CLICK_START_ICON:
                // The title is the first element of objects. A null or empty array logs an empty
                // title, so an event with no setUp objects still logs without an index error.
                Logger.log("USER_EVENT", "ON_CLICK_START_ICON" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );

                break;
            case ON_CLICK_START_ERROR:
                Logger.log("USER_EVENT", "ON_CLICK_START_ERROR" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_CLICK_START_AUTO_COMPLETE:
                // A start click after completion and a natural completion both reach
                // onAutoComplete, so the listener gets the same callback for the two.
                if (null != mOnPlayerListener)
                    mOnPlayerListener.onAutoComplete();

                Logger.log("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_CLICK_PAUSE:
                if (null != mOnPlayerListener)
                    mOnPlayerListener.onPause();

                Logger.log("USER_EVENT", "ON_CLICK_PAUSE" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_CLICK_RESUME:
                if (null != mOnPlayerListener)
                    mOnPlayerListener.onResume();

                Logger.log("USER_EVENT", "ON_CLICK_RESUME" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_SEEK_POSITION:
                Logger.log("USER_EVENT", "ON_SEEK_POSITION" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_AUTO_COMPLETE:
                if (null != mOnPlayerListener)
                    mOnPlayerListener.onAutoComplete();
                Logger.log("USER_EVENT", "ON_AUTO_COMPLETE" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_ENTER_FULLSCREEN:
                Logger.log("USER_EVENT", "ON_ENTER_FULLSCREEN" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_QUIT_FULLSCREEN:
                Logger.log("USER_EVENT", "ON_QUIT_FULLSCREEN" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            // The bare numeric cases log under the labels written in their messages and call no
            // listener.
            case 9:
                Logger.log("USER_EVENT", "ON_ENTER_TINYSCREEN" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case 10:
                Logger.log("USER_EVENT", "ON_QUIT_TINYSCREEN" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case 11:
                Logger.log("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case 12:
                Logger.log("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_CLICK_START_THUMB:
                if (null != mOnPlayerListener)
                    mOnPlayerListener.onThumbClick();
                Logger.log("USER_EVENT", "ON_CLICK_START_THUMB" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            case ON_CLICK_BLANK:
                Logger.log("USER_EVENT", "ON_CLICK_BLANK" +
                        " title is : " + (objects == null || objects.length == 0 ? "" : objects[0]) +
                        " url is : " + url +
                        " screen is : " + screen
                );
                break;
            default:
                // Any type not matched above is logged only under a generic label, without its
                // title, URL or screen.
                Logger.log("USER_EVENT", "unknow");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Registers again before dispatch, so events fired from the parent's click handling reach
        // onEvent.
        super.setJcUserAction(this);
        // Only the start, fullscreen and start-layout views take part in the redirect below. Every
        // other click goes straight to the parent.
        if (v.getId() == R.id.start || v.getId() == R.id.fullscreen || v.getId() == R.id.start_layout) {
            Logger.log("YYVideoPlayerView", "currentState:" + currentState);
            // In the idle and error states the start click is handed to the listener, if one is set, instead of the player
            if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
                if (mStartClickListener != null) {
                    mStartClickListener.onStartClick();
                } else {
                    super.onClick(v);
                }
            } else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onError(int what, int extra) {
        // The parent handles the error first, so its state change has already happened before
        // onError2 is called.
        super.onError(what, extra);
        if (null != mOnPlayerListener)
            mOnPlayerListener.onError2(what, extra);
    }

    @Override
    public void onPrepared() {
        // As with errors, the parent runs first and onPrepared2 is called afterwards.
        super.onPrepared();
        if (null != mOnPlayerListener)
            mOnPlayerListener.onPrepared2();
    }

    /**
     * An empty subclass that exposes the library's auto-fullscreen listener under this class, with
     * no added behaviour.
     */
    public static class AutoFullscreenListener extends JCVideoPlayer.JCAutoFullscreenListener {

    }

    /**
     * Called in place of the parent's start handling when the start controls are clicked in the
     * idle or error state.
     */
    public interface StartClickListener {
        void onStartClick();
    }

    public void setOnStartClickListener(StartClickListener mStartClickListener) {
        this.mStartClickListener = mStartClickListener;
    }

    /**
     * Null means those start clicks fall through to the parent's own handling.
     */
    private StartClickListener mStartClickListener;


}
