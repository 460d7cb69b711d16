package com.ixtatec.assistant.sdk.biz.common;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The common service runs the job whose code it is sent, on its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class CommonServiceTest {
    private final String savedBase = ApiConfig.BASE_URL;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        CommonService.rewardsBean = null;
    }

    @After
    public void tearDown() {
        AppConfig.token = null;
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    @Test
    public void refreshCodeQueriesTheUnreceivedRewards() throws Exception {
        // a QQ login finishes the login task, whose reward is not taken yet
        AppConfig.token = new JSONObject(ApiClient.postJson("/boxv2/user/login",
                "{\"type\":\"qq\",\"authCode\":\"code-1\"}")).getJSONObject("data").getString("token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonService.class);
        intent.putExtra("perform_action_code", 2);
        Robolectric.buildService(CommonService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (CommonService.rewardsBean == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertTrue(CommonService.rewardsBean.getData().isIsReceive());
    }
}
