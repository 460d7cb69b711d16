package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Feedback goes to the backend as JSON through ApiClient; an unreachable backend gives no answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class FeedbackLoaderTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private HttpServer server;

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        if (server != null) {
            server.stop(0);
        }
    }

    private static Bundle feedback() {
        Bundle args = new Bundle();
        args.putString("message", "crashes on start");
        args.putString("contacts", "me@example.org");
        return args;
    }

    @Test
    public void postsTheFeedbackAsJsonAndReturnsTheAnswer() throws Exception {
        final String[] received = new String[2];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            received[1] = body.toString("UTF-8");
            byte[] answer = "{\"rc\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();

        String answer = new FeedbackLoader(RuntimeEnvironment.getApplication(), feedback()).requestFeedback();

        assertEquals("{\"rc\":0}", answer);
        assertEquals("POST /boxv2/common/app_feedback", received[0]);
        JSONObject sent = new JSONObject(received[1]);
        assertEquals("crashes on start", sent.getString("message"));
        assertEquals("me@example.org", sent.getString("contacts"));
    }

    @Test
    public void refusedConnectionGivesNoAnswer() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + port;

        assertNull(new FeedbackLoader(RuntimeEnvironment.getApplication(), feedback()).requestFeedback());
    }
}
