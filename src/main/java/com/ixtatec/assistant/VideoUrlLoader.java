package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;
import java.util.Map;

/**
 * Asks the video plugin for the stream urls of a video page, in play order; null when the plugin
 * is missing or finds none.
 */
public class VideoUrlLoader extends AsyncTaskLoader<List<String>> {
    private final String url;

    public VideoUrlLoader(Context context, String url) {
        super(context);
        this.url = url;
        forceLoad();
    }

    @Override
    public List<String> loadInBackground() {
        return streamUrls(url);
    }

    /**
     * The stream urls of the first video type the plugin found for url, or null.
     */
    static List<String> streamUrls(String url) {
        try {
            Map<String, List<KeyValueItem>> found = VideoPluginManager.fetchVideoUrls(url);
            List<KeyValueItem> items = found == null ? null : found.get(url);
            return items == null || items.isEmpty() ? null : items.get(0).getValues();
        } catch (Throwable e) {
            // The plugin is loaded as code: any failure to load or run it means no urls.
            e.printStackTrace();
            return null;
        }
    }
}
