/*
 * Replacement for JCVideoPlayer's JCUserActionStandard (the library is not on a registry): called
 * members only.
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * The user actions of {@link JCVideoPlayerStandard}, on top of {@link JCUserAction}'s.
 */
public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
