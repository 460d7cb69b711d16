package com.ixtatec.assistant.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtatec.assistant.gallery.bean.PositionData;
import com.ixtatec.assistant.gallery.widgets.ViewPagerEx;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.backend.BackendServer;

/** The gallery pages through its images showing n/total, and saves the shown image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class GalleryActivityTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        ArrayList<PositionData> images = new ArrayList<PositionData>();
        for (int i = 1; i <= 3; i++) {
            PositionData image = new PositionData();
            image.setImageUrl(ApiConfig.BASE_URL + "/files/picture" + i + ".png");
            images.add(image);
        }
        Application app = RuntimeEnvironment.getApplication();
        GalleryActivity.launch(app, images, 1, "test", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private String shownCount() {
        return ((TextView) gallery.findViewById(R.id.tv_current_count)).getText() + "/"
                + ((TextView) gallery.findViewById(R.id.tv_total_count)).getText();
    }

    @Test
    public void pagesThroughTheListShowingTheCount() {
        ViewPagerEx pager = (ViewPagerEx) gallery.findViewById(R.id.gallery_viewPage);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", shownCount());

        pager.setCurrentItem(2);
        assertEquals("3/3", shownCount());
        pager.setCurrentItem(0);
        assertEquals("1/3", shownCount());
    }

    @Test
    public void downloadSavesTheShownImage() throws Exception {
        gallery.findViewById(R.id.iv_download).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String message = ShadowToast.getTextOfLatestToast().toString();
        File saved = new File(message.substring(message.indexOf('/')));
        assertEquals("picture2.png", saved.getName());
        try (InputStream in = new URL(ApiConfig.BASE_URL + "/files/picture2.png").openStream()) {
            assertArrayEquals(readAll(in), Files.readAllBytes(saved.toPath()));
        }
        assertTrue(gallery.findViewById(R.id.iv_download).isEnabled());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
