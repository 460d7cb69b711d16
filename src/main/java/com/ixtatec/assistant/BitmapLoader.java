/*
 * Loader that downloads and decodes the image at one URL on a background thread. The constructor
 * starts loading at once through forceLoad, and loadInBackground returns the Bitmap, or null when
 * the download or the decode fails.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapLoader extends AsyncTaskLoader {

    private String url;

    public BitmapLoader(Context context, String url) {
        super(context);
        this.url = url;
        this.forceLoad();
    }

    public Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        InputStream is = null;
        HttpURLConnection httpConn = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            httpConn = (HttpURLConnection) conn;
            // Connect and read each time out after 3 seconds, which yields null on a slow server.
            httpConn.setConnectTimeout(3 * 1000);
            httpConn.setReadTimeout(3 * 1000);
            int length = httpConn.getContentLength();
            conn.connect();
            is = conn.getInputStream();

            // Sizes the buffer to the reported content length when it is known; a length of -1 or
            // 0 falls back to the default buffer size.
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return bitmap;
    }

    @Override
    public Object loadInBackground() {
        return downloadBitmap();
    }
}
