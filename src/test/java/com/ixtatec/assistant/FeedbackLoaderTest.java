package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import stubs.backend.BackendServer;

/** Feedback goes to the backend as JSON through ApiClient; an unreachable backend gives no answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class FeedbackLoaderTest {
    private final String savedBase = ApiConfig.BASE_URL;

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private static Bundle feedback() {
        Bundle args = new Bundle();
        args.putString("message", "crashes on start");
        args.putString("contacts", "me@example.org");
        return args;
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);

        String answer = new FeedbackLoader(RuntimeEnvironment.getApplication(), feedback()).requestFeedback();

        JSONObject json = new JSONObject(answer);
        assertEquals(0, json.getInt("rc"));
        assertTrue(json.getJSONObject("data").getJSONObject("showMsg").getBoolean("isShow"));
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
