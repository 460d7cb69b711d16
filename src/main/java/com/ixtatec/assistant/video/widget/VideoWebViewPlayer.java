package com.ixtatec.assistant.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a video page in a web view, the fallback when no stream url can be had. The page's
 * player reports through GameVideoJavascriptInterface (as "gameVideo"), and the listener hears of
 * page loads, errors and of play starting, stopping and ending.
 */
public class VideoWebViewPlayer extends WebView implements GameVideoJavascriptInterface.Callback {

    public interface WebViewListener {
        void onPageStarted();

        void onPageError();

        void onPlayStarted(String title, String url);

        void onPlayStopped();

        /**
         * Called on the thread the page's script calls from, not necessarily the main one.
         */
        void onPlayReset();

        void onBackClick();
    }

    private WebViewListener listener;

    public VideoWebViewPlayer(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public VideoWebViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new GameVideoJavascriptInterface(this), "gameVideo");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError();
                }
            }
        });
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void performPause() {
        onPause();
    }

    public void performResume() {
        onResume();
    }

    @Override
    public void startPlay2(String gameId, String url) {
        if (listener != null) {
            listener.onPlayStarted(gameId, url);
        }
    }

    @Override
    public void onVideoResume2() {
    }

    @Override
    public void onVideoPause2() {
        if (listener != null) {
            listener.onPlayStopped();
        }
    }

    @Override
    public void onVideoComplete2() {
        if (listener != null) {
            listener.onPlayReset();
        }
    }

    @Override
    public void onFullScreen2() {
    }
}
