package com.ixtatec.assistant.terrariabox.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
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

/** The more-articles screen lists the newest and the most read articles; a row opens its article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class MoreArticleActivityTest {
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

    /** The list of the pager's page, once it shows rows. */
    private static ListView listOf(MoreArticleActivity activity, ViewPager pager, int page) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ListView list = (ListView) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView().findViewById(R.id.listId_view);
            if (list.getAdapter().getCount() > 0) {
                return list;
            }
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String title(ListView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtId_content_title)).getText().toString();
    }

    @Test
    public void listsNewAndHotAndOpensTheTappedArticle() throws Exception {
        MoreArticleActivity activity = Robolectric.buildActivity(MoreArticleActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);

        ListView newest = listOf(activity, pager, 0);
        assertEquals(10, newest.getAdapter().getCount());
        assertEquals("宠物与坐骑大全", title(newest, 0));
        assertEquals("肉山前的准备", title(listOf(activity, pager, 1), 0));

        newest.performItemClick(newest.getChildAt(0), 0, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11, detail.getIntExtra("id", 0));
    }
}
