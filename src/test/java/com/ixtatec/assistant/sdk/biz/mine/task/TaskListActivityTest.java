package com.ixtatec.assistant.sdk.biz.mine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;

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

    /** Opens the task list and waits until the server's tasks are listed. */
    private TaskListActivity openWithTasks() throws InterruptedException {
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
        return activity;
    }

    @Test
    public void listsTheServersTasks() throws Exception {
        TaskListActivity activity = openWithTasks();
        ListView list = (ListView) activity.findViewById(R.id.listId_content);
        // a guest sees the login header first, then the five tasks of the server's data
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(3, ((TaskListBean) list.getAdapter().getItem(0)).getShowType());
        assertEquals("新手登录", ((TaskListBean) list.getAdapter().getItem(1)).getName());
        activity.finish();
    }

    @Test
    public void failedPullRefreshFoldsTheHeader() throws Exception {
        AppInviteContent.Builder.initPreferences(RuntimeEnvironment.getApplication());
        TaskListActivity activity = openWithTasks();
        ListView list = (ListView) activity.findViewById(R.id.listId_content);
        // the server is gone, then the user pulls the list down to refresh
        BackendServer.stop();
        XRefreshView refresh = (XRefreshView) activity.findViewById(R.id.xf_refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(refresh.getChildAt(0).getLayoutParams().height > 0);
        long end = System.currentTimeMillis() + 10000;
        while (refresh.getChildAt(0).getLayoutParams().height > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, refresh.getChildAt(0).getLayoutParams().height);
        // the rows already shown stay
        assertEquals(6, list.getAdapter().getCount());
        activity.finish();
    }
}
