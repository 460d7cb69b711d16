package com.ixtatec.assistant;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.sandbox.p.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the image at a url into the app's pictures folder and gives the message to show: where
 * it was saved, or that it could not be.
 */
public class ImagePathLoader extends AsyncTaskLoader<String> {
    private final String url;

    public ImagePathLoader(Context context, String url) {
        super(context);
        this.url = url;
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        Context context = getContext();
        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            dir.mkdirs();
            String name = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(dir, name.isEmpty() ? System.currentTimeMillis() + ".png" : name);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                FileUtils.copyToFile(connection.getInputStream(), file);
            } finally {
                connection.disconnect();
            }
            return context.getString(R.string.str_image_saved, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.str_image_save_fail);
        }
    }
}
