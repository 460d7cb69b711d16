/*
 * Hosts two ContentListFragment tabs of videos, "new" and "hot", in a ViewPager driven by a
 * sliding tab strip. initView() reads the fromPage/fromParams extras, prepares the tab titles and
 * finds the views. initData() then builds one fragment per tab, whose arguments include those
 * extras, and wires VideoTabAdapter to the pager and strip, so it depends on initView() having
 * run. Resume and pause bracket the page for EventTracker, and each tab selection logs a click
 * event for that tab.
 */
package com.ixtatec.assistant.terrariabox.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.ContentListFragment;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.PagerSlidingTabStripWithNums;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoActivity extends BaseActivity {

    private ImageView backView;
    private ViewPager viewPager;
    private PagerSlidingTabStripWithNums tabStrip;
    /**
     * Index-aligned with titles: position 0 is "new" and position 1 is "hot"; the adapter keeps
     * these same list objects.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private VideoTabAdapter pagerAdapter;
    private TextView titleView;
    private String fromPage = "";
    private String fromParams = "";
    /**
     * Selected tab index; its initial 0 makes initData() open on the "new" tab.
     */
    private int currentPage = 0 ;

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd("MoreVideoActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart("MoreVideoActivity", "");
        EventTracker.trackEvent("page_show_MoreVideoActivity", "0", "MoreVideoActivity", "", fromPage, fromParams);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null){
            // getStringExtra returns null for an absent key, so these can turn null despite their
            // empty defaults.
            fromPage = intent.getStringExtra("fromPage");
            fromParams = intent.getStringExtra("fromParams");
        }
        titles = new ArrayList<String>();
        fragments = new ArrayList<Fragment>();
        // The order of these titles must match the fragment order in initData(), since the adapter
        // looks both up by the same position.
        titles.add(getString(R.string.str_new));
        titles.add(getString(R.string.str_hot));
        tabStrip = (PagerSlidingTabStripWithNums) this.findViewById(R.id.pagerslidingtabstrip);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        tabStrip.setTextSize(com.facebook.DeviceHelper.tabTextSize(this));
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.video_areas));
        backView = (ImageView) findViewById(R.id.img_topic_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        ContentListFragment newVideoListHost = new ContentListFragment();
        Bundle args = new Bundle();
        // Each video fragment's arguments also carry fromPage and fromParams as read in
        // initView(), alongside the list and show types.
        args.putString("fromPage",fromPage);
        args.putString("fromParams",fromParams);
        args.putString("list_type", "video");
        args.putString("show_type", "new");
        newVideoListHost.setArguments(args);
        fragments.add(newVideoListHost);
        ContentListFragment hotVideoListHost = new ContentListFragment();
        Bundle args1 = new Bundle();
        args1.putString("fromPage",fromPage);
        args1.putString("fromParams",fromParams);
        args1.putString("list_type", "video");
        args1.putString("show_type", "hot");
        hotVideoListHost.setArguments(args1);
        fragments.add(hotVideoListHost);
        // Setting the limit to the page count (2) keeps both list fragments alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new VideoTabAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The page listener goes on the tab strip, which was bound to the pager just before.
        tabStrip.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPage);
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Only positions 0 and 1 log a click; any other position is ignored.
            switch (position) {
                case 0:
                    EventTracker.trackClick("click_more_video_new", "", "", "MoreVideoActivity", "");
                    break;
                case 1:
                    EventTracker.trackClick("click_more_video_hot", "", "", "MoreVideoActivity", "");
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public int setContent() {
        // Inflates the same layout resource as the article list screen, so every id looked up in
        // initView() must exist in that layout.
        return R.layout.content_more_article;
    }

    /**
     * Pager adapter over the activity's shared lists; getItem is called only for positions whose
     * fragment the FragmentManager does not already hold.
     */
    final class VideoTabAdapter extends FragmentPagerAdapter {

        private List<String> titles;
        private List<Fragment> fragments;

        public VideoTabAdapter(FragmentManager fm, List titles, List fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // Reports zero pages when constructed with a null fragment list.
            return (fragments == null ? 0 : fragments.size());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes any notifyDataSetChanged rebuild every page.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Relies on titles having an entry for every fragment position; both lists hold two.
            return titles.get(position);
        }
    }

}
