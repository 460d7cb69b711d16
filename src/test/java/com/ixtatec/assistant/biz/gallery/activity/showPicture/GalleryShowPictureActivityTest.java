package com.ixtatec.assistant.biz.gallery.activity.showPicture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.ixtatec.assistant.gallery.entity.PositionData;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/** A tap on the big image shrinks it away and closes the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class GalleryShowPictureActivityTest {

    @Test
    public void aTapClosesTheGallery() {
        ArrayList<PositionData> images = new ArrayList<PositionData>();
        for (int i = 0; i < 2; i++) {
            PositionData image = new PositionData();
            image.setImageUrl("http://127.0.0.1:1/picture" + i + ".png");
            image.getBounds().set(new Rect(10, 100 + 120 * i, 110, 200 + 120 * i));
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryShowPictureActivity.class)
                .putParcelableArrayListExtra("extra_images_list", images).putExtra("extra_position", 1);
        GalleryShowPictureActivity activity = Robolectric.buildActivity(GalleryShowPictureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getCurrentPosition() == 1 && !activity.isFirstEnter());

        View image = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ShowPictureFragment && page.getArguments().getInt("position") == 1) {
                image = page.getView().findViewById(R.id.img_photoview);
            }
        }
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
    }
}
