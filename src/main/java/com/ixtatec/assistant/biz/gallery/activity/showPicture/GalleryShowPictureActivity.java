package com.ixtatec.assistant.biz.gallery.activity.showPicture;

import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixtatec.assistant.gallery.entity.PositionData;
import com.ixtatec.assistant.sdk.R;

import java.util.ArrayList;

/**
 * Pages through big images, one ShowPictureFragment each, opened from thumbnails: the extras are
 * the images ("extra_images_list", each with its thumbnail's bounds on screen) and the tapped one
 * ("extra_position"), the gallery's keys. The tapped image zooms out of its thumbnail on entry;
 * back or a tap shrinks the shown image and closes the screen.
 */
public class GalleryShowPictureActivity extends FragmentActivity {
    private ViewPager viewPager;
    private int startPosition;
    private boolean firstEnter = true;
    private boolean exiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<PositionData> images = getIntent().getParcelableArrayListExtra("extra_images_list");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        startPosition = Math.max(0, Math.min(images.size() - 1, getIntent().getIntExtra("extra_position", 0)));
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.gallery_viewPage);
        setContentView(viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                PositionData data = images.get(position);
                Rect bounds = data.getBounds() != null ? data.getBounds() : new Rect();
                return ShowPictureFragment.newInstance(data.getImageUrl(), bounds.width(), bounds.height(), position,
                        bounds.left, bounds.top);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        viewPager.setCurrentItem(startPosition);
    }

    /**
     * Back shrinks the shown image away as a tap does; ignored while that runs.
     */
    @Override
    public void onBackPressed() {
        if (exiting) {
            return;
        }
        Object page = viewPager == null ? null : viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        if (page instanceof ShowPictureFragment && ((ShowPictureFragment) page).getView() != null) {
            ((ShowPictureFragment) page).exit();
        } else {
            finishGallery();
        }
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * Whether pages other than the tapped one animate out too: when the device runs animations.
     */
    public boolean isExitAnimationEnabled() {
        return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /**
     * Closes the gallery without a window animation, as the page's own animation has run.
     */
    public void finishGallery() {
        finish();
        overridePendingTransition(0, 0);
    }
}
