/*
 * Replacement for JCVideoPlayer's JCVideoPlayerStandard (the library is not on a registry):
 * called members only. Its views are built in code by JCVideoPlayer.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

/**
 * The standard player: a thumbnail before playing, a loading spinner while preparing, a tap on
 * the video toggling the bars, and a question before playing over mobile data.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap on the thumbnail starts the video as the start button does; a tap on the playing
     * video shows or hides the bars.
     */
    @Override
    public void onClick(View v) {
        if (v == thumbImageView) {
            if (currentState == CURRENT_STATE_NORMAL) {
                onEvent(JCUserActionStandard.ON_CLICK_START_THUMB);
                startButton.performClick();
            }
        } else if (v == surfaceView) {
            onEvent(JCUserActionStandard.ON_CLICK_BLANK);
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                int bars = bottomContainer.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE : View.VISIBLE;
                int thinBar = bars == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
                setAllControlsVisible(bars, bars, bars, View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, thinBar);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Shows the controls that belong to the state.
     */
    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        switch (state) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                setAllControlsVisible(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case CURRENT_STATE_PREPARING:
                setAllControlsVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PAUSE:
                setAllControlsVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the visibility of each control, in this order: top bar, bottom bar, start button,
     * loading spinner, thumbnail, black cover, thin progress bar.
     */
    public void setAllControlsVisible(int topCon, int bottomCon, int startBtn, int loadingPro,
            int thumbImg, int coverImg, int bottomPro) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startLayout.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(thumbImg);
        coverImageView.setVisibility(coverImg);
        bottomProgressBar.setVisibility(bottomPro);
    }

    /**
     * Asks whether to play over mobile data; yes is remembered for the process and plays.
     */
    @Override
    public void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("Not on Wi-Fi: playing this video uses mobile data. Play anyway?")
                .setPositiveButton("Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mobileDataAllowed = true;
                        prepareVideo();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
