package com.ixtatec.assistant;

import android.text.TextUtils;

import com.ixtatec.assistant.utilities.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the backend and returns its answer.
 */
public class ApiClient {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * POSTs the JSON body (none when null) to ApiConfig.BASE_URL + path, or to path itself when it
     * is an absolute http(s) URL, and returns the answer's body. The signed-in user's token, when
     * there is one, goes in the "token" header. Throws UncheckedIOException when the backend can't
     * be reached or answers with a status other than 2xx.
     */
    public static String postJson(String path, String json) {
        try {
            return post(path, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String post(String path, String json) throws IOException {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : ApiConfig.BASE_URL + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(AppConfig.token)) {
                connection.setRequestProperty("token", AppConfig.token);
            }
            OutputStream out = connection.getOutputStream();
            try {
                if (json != null) {
                    out.write(json.getBytes("UTF-8"));
                }
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
