package com.ixtatec.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves a video's url to the url its player plays, off the main thread, and remembers each
 * answer. The video plugin's first stream is played when it finds one; otherwise the url itself
 * is played. Loads are keyed by url: a cancelled load never calls back.
 */
public class CacheLoader {

    /**
     * Told on the main thread of a load's outcome.
     */
    public interface LoadListener {
        void onSuccess(VideoUrlResult result);

        void onFail(String videoUrl, String message);
    }

    private static final Map<String, String> resolved = new HashMap<>();
    private static final Map<String, LoadListener> pending = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(Context context, final String videoUrl, LoadListener listener) {
        if (TextUtils.isEmpty(videoUrl)) {
            listener.onFail(videoUrl, "no video url");
            return;
        }
        synchronized (pending) {
            pending.put(videoUrl, listener);
        }
        new Thread() {
            @Override
            public void run() {
                String playUrl;
                synchronized (resolved) {
                    playUrl = resolved.get(videoUrl);
                }
                if (playUrl == null) {
                    List<String> streams = VideoUrlLoader.streamUrls(videoUrl);
                    playUrl = streams == null || streams.isEmpty() ? videoUrl : streams.get(0);
                    synchronized (resolved) {
                        resolved.put(videoUrl, playUrl);
                    }
                }
                final String result = playUrl;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadListener waiting;
                        synchronized (pending) {
                            waiting = pending.remove(videoUrl);
                        }
                        if (waiting != null) {
                            waiting.onSuccess(new VideoUrlResult(result));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Drops the pending load of the url, if any; null drops nothing.
     */
    public static void cancel(String videoUrl) {
        if (videoUrl != null) {
            synchronized (pending) {
                pending.remove(videoUrl);
            }
        }
    }

    public static void cancelAll() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
