package com.ixtatec.assistant.sdk.biz.mine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** The task list opens and shows the server's tasks under the login header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class TaskListActivityTest {
    private final String savedBase = ApiConfig.BASE_URL;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    @Test
    public void listsTheServersTasks() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Tasks");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class).putExtras(bundle);
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listId_content);

        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() < 2) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // a guest sees the login header first, then the five tasks of the server's data
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(3, ((TaskListBean) list.getAdapter().getItem(0)).getShowType());
        assertEquals("新手登录", ((TaskListBean) list.getAdapter().getItem(1)).getName());
        activity.finish();
    }
}
