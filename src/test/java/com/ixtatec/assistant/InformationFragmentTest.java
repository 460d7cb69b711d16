package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The news tab lists the backend's articles ten at a time and says when there are no more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class InformationFragmentTest {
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

    /** Waits until the list holds count rows. */
    private static void waitForRows(ListView list, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() != count) {
            assertTrue("timed out at " + list.getAdapter().getCount(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A finger drawn upwards over the list once it shows its last row: load more. */
    private static void pullUp(XRefreshView refresh, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float[] ys = {300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
            refresh.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void newsListPagesAndEnds() throws Exception {
        Bundle args = new Bundle();
        args.putString("requestUrl", ApiConfig.BASE_URL + "/boxv2/content/get_list?tab=3&page=0");
        InformationFragment fragment = new InformationFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.listId_view);
        XRefreshView refresh = (XRefreshView) fragment.getView().findViewById(R.id.XRefreshView_Id);

        waitForRows(list, 10);
        pullUp(refresh, list);
        waitForRows(list, 11);
        assertEquals("宠物与坐骑大全", ((com.ixtatec.assistant.sdk.biz.Information.bean.Content.ContentInfo)
                list.getAdapter().getItem(10)).getContentTitle());

        pullUp(refresh, list);
        long end = System.currentTimeMillis() + 10000;
        String noMore = activity.getString(R.string.App_str_no_more_data);
        while (!noMore.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(11, list.getAdapter().getCount());
    }
}
