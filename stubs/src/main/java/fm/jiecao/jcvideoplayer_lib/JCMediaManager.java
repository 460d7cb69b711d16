/*
 * Replacement for JCVideoPlayer's JCMediaManager (the library is not on a registry): called
 * members only, playing through Android's MediaPlayer.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one media player of the process and the player view that owns it: starting a video in one
 * view stops the video of any other.
 */
public class JCMediaManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static JCMediaManager instance;

    /** The media player of the video being played; null when none is. */
    public MediaPlayer mediaPlayer;
    /** The view that plays the video; null when none does. */
    JCVideoPlayer owner;

    public static synchronized JCMediaManager instance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    /**
     * Stops any video, puts its view back in the normal state, and starts preparing the url for
     * the player; the player hears of the outcome through onPrepared or onError.
     */
    void prepare(JCVideoPlayer player, String url) {
        JCVideoPlayer previous = owner;
        release();
        if (previous != null && previous != player) {
            previous.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_NORMAL);
        }
        owner = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(player.getContext(), Uri.parse(url));
            SurfaceHolder holder = player.surfaceView.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mediaPlayer.setDisplay(holder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            player.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Releases the media player; no view owns it afterwards.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        owner = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer && owner != null) {
            owner.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && owner != null) {
            owner.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && owner != null) {
            owner.onError(what, extra);
        }
        return true;
    }
}
