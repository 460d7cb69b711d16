package com.ixtatec.assistant.terrariabox.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtatec.assistant.gallery.GalleryActivity;
import com.ixtatec.assistant.gallery.bean.PositionData;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.utilities.WebViewJSInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;

/** An article shows the backend's detail, and tapping one of its images opens them in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class ArticleDetailActivityTest {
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
    public void anArticlesImagesOpenTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArticleDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 2, "全Boss召唤物合成表", "test", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, started).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.scrollView).getVisibility() != View.VISIBLE) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("编辑部", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());

        // What the page's script does in a browser: hand the images' urls to the app, then the tap.
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.wv_contents));
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("initList") && html.contains("imageClick"));
        List<String> urls = new ArrayList<String>();
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        while (img.find()) {
            urls.add(img.group(1));
        }
        WebViewJSInterface js = (WebViewJSInterface) page.getJavascriptInterface(WebViewJSInterface.WEBVIEWJSINTERFACE);
        js.initList(String.join(",", urls));
        js.imageClick("1");

        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<PositionData> images = gallery.getParcelableArrayListExtra("extra_images_list");
        assertEquals(2, images.size());
        assertEquals(urls.get(1), images.get(1).getImageUrl());
        assertEquals(1, gallery.getIntExtra("extra_position", -1));
    }

    @Test
    public void anArticleTheServerDoesNotKnowShowsTheRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArticleDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 9999, "none", "test", "");
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_data_error).getVisibility());
    }
}
