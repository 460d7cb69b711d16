/*
 * Shows a two-tab pager of download fragments, in-progress first and finished second, with tab
 * titles that carry live task counts. initView must run before initData and initListener, because
 * both use the pager and tab strip that it looks up. The titles list is shared by reference with
 * the pager adapter. When the download service reports new counts, the listener rewrites that list
 * in place, so only the tab strip needs redrawing.
 */
package com.ixtatec.assistant.terrariabox.startmotor.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtatec.assistant.DownloadedFragment;
import com.ixtatec.assistant.DownloadingFragment;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.PagerSlidingTabStripWithNums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity {

    private ViewPager viewPager;

    public PagerSlidingTabStripWithNums tabStrip;

    private TabPagerAdapter pagerAdapter;

    private List<String> titles = new ArrayList<>();

    /**
     * Launches the screen with fromPage and fromParams as extras, which initData reads back only
     * to tag the page-show event.
     */
    public static void start(Context context, String fromPage, String fromParams) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("fromParams", fromParams);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // Titles start from a resource array and are later replaced by the count listener; their
        // order must match the fragment order below, index 0 for the downloading tab and 1 for the
        // downloaded tab.
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.download_manager_titles_array)));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new DownloadingFragment());
        fragments.add(new DownloadedFragment());
        // The adapter receives the same titles list object, not a copy, which lets the count
        // listener change tab labels without touching the adapter.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        EventTracker.trackPageShow("page_show_result_DownloadManagerActivity", "0", "DownloadManagerActivity", "", getIntent().getStringExtra("fromPage"), getIntent().getStringExtra("fromParams"));
        EventTracker.trackClick("click_jump_DownloadFragment", "DownloadManagerActivity", "", "DownloadManagerActivity", "");
    }

    @Override
    public void initListener() {
        // Each count update rewrites the shared titles list; see downloadListener.
        DownloadService.registerCountListener(downloadListener);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.iv_download_manager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        tabStrip = (PagerSlidingTabStripWithNums) findViewById(R.id.psts_manager);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.vp_manager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd("DownloadManagerActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart("DownloadManagerActivity", "");
    }

    @Override
    public int setContent() {
        return R.layout.startmotor_activity_manager;
    }

    /**
     * Adapter over the fragments built in initData; getCount returns 0 when no fragment list was
     * given, and getPageTitle reads the shared titles list, so a position past its end throws.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so it rebuilds all pages instead of keeping the ones it
            // already has.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Rebuilds both titles from their resource formats with each count inserted as text, e.g.
     * counts 3 and 5 fill the downloading and downloaded formats with "3" and "5"; clearing first
     * and adding at 0 and 1 keeps the tab order used by the fragments.
     */
    private DownloadService.CountListener downloadListener = new DownloadService.CountListener() {
        @Override
        public void onCountChanged(int downloadingCount, int downloadedCount) {
            titles.clear();
            titles.add(0, String.format(getString(R.string.str_downloading_task), String.valueOf(downloadingCount)));
            titles.add(1, String.format(getString(R.string.str_downloaded_task), String.valueOf(downloadedCount)));
            tabStrip.notifyDataSetChanged();
        }
    };
}
