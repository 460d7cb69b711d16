/*
 * Hosts a tabbed pager whose tabs come from the server. loadTabs shows the loading view and
 * restarts a ResourceTabLoader. When it delivers, TabLoaderCallbacks copies the tab list into the
 * shared tabs field and refreshes both the adapter and the tab strip. TabPagerAdapter then builds
 * one child fragment per tab from its type and click URL. Tabs load on the first lazyLoad and
 * again whenever the video tab asks for a retry. Page changes and the pauseVideos and
 * onBackPressed hooks pass through to the video tab when it exists.
 */
package com.ixtatec.assistant;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.biz.resource.ResourceFragmentFactory;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceTabEntity;
import com.ixtatec.assistant.widgets.PagerSlidingTabStrip;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ResourceFragment extends BaseFragment {

    /**
     * Created on the first request for a type 2 tab and reused afterwards, so every type 2 tab
     * maps to this one instance.
     */
    private InformationFragment materialFragment;
    /**
     * Same single-instance rule for type 3 tabs; also the target of the pause and back-press
     * forwarding below.
     */
    private VideoFragment videoFragment;

    ProgressRelativeLayout progressLayout;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Backing list read by the adapter and filled by the loader callback; it is refilled in place
     * and never reassigned, so the adapter always sees the current tabs.
     */
    private List<ResourceTabEntity.ResourceTabs.Tabs> tabs = new ArrayList<>();
    /**
     * Set only after a non-empty tab list arrives; while it is false, each lazyLoad fetches the
     * tabs again.
     */
    private boolean tabsLoaded = false;
    /**
     * Its hashCode doubles as the loader id, so each restart replaces the previous tab request
     * instead of running a second one.
     */
    private final TabLoaderCallbacks loaderCallbacks = new TabLoaderCallbacks();

    public static ResourceFragment newInstance() {
        return new ResourceFragment();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Switching pages pauses any video rows on screen, so playback does not continue
            // behind another tab.
            if (videoFragment != null)
                videoFragment.pauseVisibleVideos();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Maps a tab type to its fragment. Types 2 and 3 reuse the cached fields, and their requestUrl
     * argument is set only when first created, so a later tab of the same type keeps the first
     * URL. Any other type goes to ResourceFragmentFactory. Example: tabs of types 3, 2 and 5 give
     * the video fragment, the information fragment and a factory-built fragment.
     */
    private Fragment createFragment(int type, String requestUrl) {
        Fragment fragment = null;

        Bundle arguments = new Bundle();
        arguments.putString("requestUrl", requestUrl);

        switch (type) {
            case 2:
                if (materialFragment == null) {
                    materialFragment = new InformationFragment();
                    materialFragment.setArguments(arguments);
                }
                fragment = materialFragment;
                break;
            case 3:
                if (videoFragment == null) {
                    videoFragment = VideoFragment.newInstance(arguments);
                    videoFragment.setListener(new VideoFragment.VideoFragmentListener() {
                    });
                    // A retry from the video list's error view also refetches the tab list.
                    videoFragment.setItemClickListener(new VideoFragment.RetryListener() {
                        @Override
                        public void onRetry() {
                            loadTabs();
                        }
                    });
                }
                fragment = videoFragment;
                break;
            default:
                fragment = ResourceFragmentFactory.create(type, requestUrl);
                break;
        }
        return fragment;
    }

    private void loadTabs() {
        // The loading view stays until onTabsLoaded calls showContent; if that handler returns
        // early, it is left showing.
        progressLayout.showLoading();
        getLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
    }

    @Override
    public void lazyLoad() {
        if (!tabsLoaded) {
            loadTabs();
        }
    }

    public void initViews(View root) {
        progressLayout = (ProgressRelativeLayout) root.findViewById(R.id.progressLayId);

        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.pagerslidingtabstrip);
        tabStrip.setHorizontalFadingEdgeEnabled(false);
        tabStrip.setTextSize(DimenUtils.dpToPx(getContext().getResources(), 15));
        tabStrip.setTextColor(getResources().getColor(R.color.white_color));
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        tabStrip.setTextSize(16);

        // Keeps up to three pages on each side of the current one alive, so moving among nearby
        // tabs does not destroy and recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    public void pauseVideos() {
        if (videoFragment != null)
            videoFragment.pauseVisibleVideos();
    }

    public boolean onBackPressed() {
        // True when the video tab consumed the back press; false when there is no video tab.
        return videoFragment != null ? videoFragment.onBackPressed() : false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout parameters are not applied.
        View root = inflater.inflate(R.layout.resource_fragment, null);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            ActionReporter.reportPageResume("ResourceFragment");
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero until tabs load, so the pager shows no pages before then.
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // otherwise it reuses the one in the child fragment manager.
            ResourceTabEntity.ResourceTabs.Tabs tab = tabs.get(position);
            return ResourceFragment.this.createFragment(tab.getType(), tab.getClickUrl());
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    private class TabLoaderCallbacks implements LoaderManager.LoaderCallbacks {


        @Override
        public Loader<ResourceTabEntity> onCreateLoader(int id, Bundle args) {
            // The request URL is fixed here; the id and args passed in are not used.
            return new ResourceTabLoader(getActivity(), "/boxv2/material/get_tab");
        }

        public void onTabsLoaded(Loader<ResourceTabEntity> loader, ResourceTabEntity data) {

            // Replies arriving after the fragment is detached are dropped, so no views are
            // touched.
            if (getActivity() == null || !isAdded()) {
                return;
            }


            // A null reply or a nonzero rc leaves the loading view up and tabsLoaded false.
            if (data == null || data.getRc() != 0) {
                return;
            }

            List<ResourceTabEntity.ResourceTabs.Tabs> tabs = data.getData().getMaterialTab();

            // Content is shown even for an empty tab list; in that case the tabs already shown
            // stay, and the next lazyLoad fetches again.
            progressLayout.showContent();
            if (tabs != null && tabs.size() > 0) {
                ResourceFragment.this.tabs.clear();
                // Clearing and refilling keeps the same list object that the adapter reads.
                ResourceFragment.this.tabs.addAll(tabs);

                if (tabStrip != null) {
                    tabStrip.setIndicatorColorResource(R.color.white);
                }

                if (pagerAdapter != null) {
                    // The adapter is refreshed before the strip, so the strip sees the new page
                    // count and titles.
                    pagerAdapter.notifyDataSetChanged();
                }

                if (tabStrip != null) {
                    tabStrip.notifyDataSetChanged();
                }

                tabsLoaded = true;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // The callbacks are untyped; the cast relies on onCreateLoader returning a
            // ResourceTabLoader, whose result is a ResourceTabEntity or null.
            onTabsLoaded(loader, (ResourceTabEntity) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

}
