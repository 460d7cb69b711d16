package com.ixtatec.assistant.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests under the utilities name: posts go through com.ixtatec.assistant.ApiClient; files are
 * fetched here.
 */
public class ApiClient {

    /**
     * Receives the progress and end of a download.
     */
    public interface DownloadListener {
        void onFailed();

        void onProgress(long total, long current);

        void onFinished();
    }

    /**
     * Same as com.ixtatec.assistant.ApiClient.postJson.
     */
    public static String post(String path, String body) throws IOException {
        return com.ixtatec.assistant.ApiClient.postJson(path, body);
    }

    /**
     * GETs url into dest, reporting (total, current) bytes after each chunk, total being the
     * answer's length (-1 when unknown), then onFinished. On any failure the partial file is
     * deleted and onFailed is called instead.
     */
    public static void downloadFile(String url, File dest, DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            long total = connection.getContentLength();
            long current = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                    current += n;
                    listener.onProgress(total, current);
                }
            } finally {
                in.close();
                out.close();
            }
            listener.onFinished();
        } catch (IOException e) {
            dest.delete();
            listener.onFailed();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
