/*
 * Bridges JavaScript in a WebView page to native code. Each exposed method forwards to the
 * matching Callback method ending in "2", and startPlay passes gameId and url through unchanged.
 * The callback is fixed at construction and may be null, in which case every call does nothing.
 */
package com.ixtatec.assistant.video.widget;

import android.webkit.JavascriptInterface;

public class GameVideoJavascriptInterface {

    private Callback mCallback;

    public GameVideoJavascriptInterface(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Only methods carrying this annotation can be called from page JavaScript once the object is
     * registered on a WebView.
     */
    @JavascriptInterface
    public void startPlay(String gameId, String url) {
        // The null check stops a missing callback from throwing back into the JavaScript caller.
        if (mCallback != null) {
            mCallback.startPlay2(gameId, url);
        }
    }

    @JavascriptInterface
    public void onVideoPause() {

        if (mCallback != null) {
            mCallback.onVideoPause2();
        }
    }

    @JavascriptInterface
    public void onVideoResume() {

        if (mCallback != null) {
            mCallback.onVideoResume2();
        }
    }

    @JavascriptInterface
    public void onFullScreen() {
        if (mCallback != null) {
            mCallback.onFullScreen2();
        }
    }

    @JavascriptInterface
    public void onVideoComplete() {
        if (mCallback != null) {
            mCallback.onVideoComplete2();
        }
    }


    /**
     * Calls from JavaScript arrive on a WebView background thread, so implementations must post
     * any UI work to the main thread.
     */
    public interface Callback {
        public void startPlay2(String gameId, String url);

        public void onVideoComplete2();

        public void onFullScreen2();

        public void onVideoResume2();

        public void onVideoPause2();
    }
}
