/*
 * Replacement for JCVideoPlayer's JCUserAction (the library is not on a registry): called members
 * only.
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * Told of each user action on a player and of what playback does in answer.
 */
public interface JCUserAction {
    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_SEEK_POSITION = 5;
    int ON_AUTO_COMPLETE = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;

    /**
     * One event of the given type, with the player's url, screen and setUp objects.
     */
    void onEvent(int type, String url, int screen, Object... objects);
}
