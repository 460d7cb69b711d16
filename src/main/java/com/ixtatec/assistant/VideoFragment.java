/*
 * Shows a paged, pull-to-refresh list of videos with inline players, likes and play counts.
 * loadVideos and the refresh listener restart a VideoListLoader through the activity's loader
 * manager. videoListCallbacks then replaces or appends to the list, depending on the refreshing
 * flag, and keeps nextPageUrl for the next page. Each row's like button and player fire
 * ThumbUpLoader and PlayCountLoader requests while updating the counts on screen, so the list is
 * not reloaded. Lifecycle hooks keep the accelerometer listener registered only while the fragment
 * is resumed, and release every player when it pauses.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.AccountManager2;
import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;
import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.video.view.YYVideoPlayerView;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {

    /**
     * Tag used for page-view and ad-page reports and for logging.
     */
    public static String logTag = "VideoFragment";

    /**
     * Holds every page fetched since the last refresh; VideoAdapter reads it by row position.
     */
    private List<VideoListBean.DataBean.VideoList> videos = new ArrayList<>();
    private View rootView;
    private ProgressRelativeLayout progressLayout;
    private ListView listView;
    private XRefreshView refreshView;
    private VideoAdapter adapter;
    /**
     * URL of the next page from the last successful reply; when empty or null, load-more stops
     * with a "no more" toast.
     */
    private String nextPageUrl;
    /**
     * Starts true, so the first reply replaces rather than appends. A pull-down sets it true; each
     * reply and each load-more clears it.
     */
    private boolean refreshing = true;
    private VideoFragmentListener listener;

    /**
     * Obtained in onCreate and used in onResume and onPause, so those rely on onCreate having run
     * first.
     */
    private SensorManager sensorManager;
    /**
     * Registered for accelerometer events only between onResume and onPause.
     */
    private YYVideoPlayerView.AutoFullscreenListener orientationListener;
    /**
     * Host callback, fired after the error view's retry has restarted the list load.
     */
    private RetryListener itemClickListener;

    /**
     * The loader id is this object's hashCode, so first loads, refreshes and next-page loads all
     * share one id, and each restart replaces any list request still running.
     */
    private final LoaderManager.LoaderCallbacks<VideoListBean> videoListCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<VideoListBean> onCreateLoader(int id, Bundle args) {
            return new VideoListLoader(getActivity(), args);
        }

        public void onVideoListLoaded(Loader<VideoListBean> loader, VideoListBean data) {
            // Replies that arrive after the fragment is detached are ignored.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            try {
                progressLayout.showContent();
                if (data != null && data.getRc() == 0) {
                    nextPageUrl = data.getData().getNextPageUrl();
                    // Example: a first reply of 10 videos gives 10 rows. A load-more reply of 10
                    // more, with refreshing false, appends to make 20. After a pull-down sets
                    // refreshing, the next reply replaces all 20.
                    if (refreshing) {
                        videos.clear();
                    }

                    videos.addAll(data.getData().getVideoList());
                    adapter.notifyDataSetChanged();
                }

                // The error view appears only when nothing at all is listed, so a failed next-page
                // load keeps the rows already shown.
                if (videos.size() == 0) {
                    progressLayout.showError(
                            R.drawable.progress_error_icon,
                            getResources().getString(R.string.progressActivityErrorButton),
                            getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                            getResources().getString(R.string.progressActivityErrorButton),
                            new RetryClickListener());
                }

                // Cleared after every reply, successful or not, so the next reply appends unless
                // another pull-down sets it again.
                refreshing = false;

                // Both indicators are stopped because this one handler serves refreshes and
                // load-more alike.
                refreshView.stopRefresh();
                refreshView.stopLoadMore(false);

            } catch (Exception e) {
                // Any exception here is logged and swallowed, which leaves the refresh indicators
                // as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onVideoListLoaded(loader, (VideoListBean) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };
    /**
     * Like requests. The reply is not used, because the row was already updated in the click
     * handler.
     */
    private final LoaderManager.LoaderCallbacks<ThumbUpBean> thumbUpCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<ThumbUpBean> onCreateLoader(int id, Bundle args) {
            return new ThumbUpLoader(getActivity(), args);
        }

        public void onThumbUpLoaded(Loader<ThumbUpBean> loader, ThumbUpBean data) {

        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onThumbUpLoaded(loader, (ThumbUpBean) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };
    /**
     * Play reports. The reply is not used, because the count was already bumped in onPrepared2.
     */
    private final LoaderManager.LoaderCallbacks<String> playCountCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new PlayCountLoader(getActivity(), args);
        }

        public void onPlayCountLoaded(Loader<String> loader, String data) {

        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onPlayCountLoaded(loader, (String) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


    public static VideoFragment newInstance(Bundle args) {
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True swaps the list for the loading view; pull-down passes false since the header already
     * shows progress.
     */
    private void loadVideos(boolean showProgress) {

        if (showProgress) {
            progressLayout.showLoading();
        }

        Bundle args = new Bundle();
        // Always requests the first page from the requestUrl argument, never nextPageUrl.
        args.putString("PARAMS_VIDEO_API_KEY", getArguments().getString("requestUrl"));

        // restartLoader below needs an attached activity, so a detached fragment skips the
        // request.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        getActivity().getSupportLoaderManager().restartLoader(videoListCallbacks.hashCode(), args, videoListCallbacks);
    }

    private void setupRefresh() {
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);

        SmileyHeaderView headerView = new SmileyHeaderView(getActivity());
        refreshView.setCustomHeaderView(headerView);

        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down: the next reply replaces the whole list.
                refreshing = true;
                loadVideos(false);
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                refreshing = false;
                // With refreshing cleared just above, this branch is taken only when nextPageUrl
                // is empty or null.
                if (refreshing || TextUtils.isEmpty(nextPageUrl)) {
                    refreshView.stopLoadMore(false);
                    ToastUtils.show(R.string.app_str_no_more);
                } else {
                    Bundle args = new Bundle();
                    // The next-page URL is sent under the same key as the first-page URL, so the
                    // same loader serves both.
                    args.putString("PARAMS_VIDEO_API_KEY", nextPageUrl);
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    getActivity().getSupportLoaderManager().restartLoader(videoListCallbacks.hashCode(), args, videoListCallbacks);
                }
            }
        });

        // The adapter exists before the first load starts, so the callback always has one to
        // notify.
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        ActionReporter.reportAdPageLoad(11, logTag);
        // onCreateView calls this, so each newly created view starts a full first-page load with
        // the loading view.
        loadVideos(true);
    }

    private void findViews() {
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.progressLayId);
        listView = (ListView) rootView.findViewById(R.id.listId_Video);
        refreshView = (XRefreshView) rootView.findViewById(R.id.XRefreshView_Id);
    }

    @Override
    public void lazyLoad() {
        // Only redraws rows; fetching is started from onCreateView, not here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each entry of videos to one list row with its own player, like button and counts.
     */
    private class VideoAdapter extends BaseAdapter {

        /**
         * Two view types are declared to match TYPE_VIDEO and TYPE_AD, so recycled rows are only
         * reused for the same type.
         */
        private final int VIEW_TYPE_COUNT = 2;
        private final int TYPE_VIDEO = 0;
        private final int TYPE_AD = 1;


        private int toPosition(int listPosition) {
            // Identity mapping: list row n shows videos entry n.
            int position = listPosition;
            return position;
        }

        @Override
        public int getCount() {
            return videos.size() == 0 ? 0 : videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VideoViewHolder viewHolder;
            // New rows inflate the layout for their type and store a holder in the tag. Recycled
            // rows reuse that holder, so the code below must reset every view it uses.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case TYPE_VIDEO:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_item, parent, false);
                        break;
                    case TYPE_AD:
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.video_ad_list_item, parent, false);
                        break;
                }
                viewHolder = new VideoViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            Logger.debug("VideoFragment", "" + viewHolder.hashCode());
            switch (getItemViewType(position)) {
                case TYPE_VIDEO:
                    final VideoListBean.DataBean.VideoList video = videos.get(toPosition(position));
                    viewHolder.viewText.setText(video.getPlayCount());
                    viewHolder.titleText.setText(video.getVideoTitle());
                    viewHolder.likeText.setText(video.getLikeCount());
                    // setCompoundDrawables uses bounds as given, and a drawable fresh from
                    // getDrawable has empty bounds. Copying the old drawable's bounds keeps the
                    // icon visible at the same size.
                    Drawable drawable = viewHolder.likeText.getCompoundDrawables()[0];

                    int id = video.isLike() ? R.drawable.video_list_thumbed : R.drawable.video_list_thumb;

                    Drawable draw = getResources().getDrawable(id);
                    draw.setBounds(drawable.getBounds());
                    viewHolder.likeText.setCompoundDrawables(draw, null, null, null);

                    // Disables liking for a video that is already liked.
                    viewHolder.likeText.setEnabled(!video.isLike());

                    viewHolder.likeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Without a login, only a toast is shown: no request and no change to
                            // the row.
                            if (!AccountManager2.getInstance().isLoggedIn()) {
                                ToastUtils.show(R.string.AccountFragment_str_please_login);
                                return;
                            }

                            Bundle args = new Bundle();
                            args.putInt("videoId", video.getVideoId());

                            if (getActivity() != null && isAdded()) {
                                // Each like restarts the same loader id, which replaces any like
                                // request still pending.
                                getActivity().getSupportLoaderManager().restartLoader(thumbUpCallbacks.hashCode(), args, thumbUpCallbacks);
                            }

                            try {
                                // Example: "7" becomes "8". A non-numeric count throws, is logged,
                                // and keeps its old text, while the video is still marked as liked
                                // below.
                                int count = Integer.valueOf(video.getLikeCount());
                                video.setLikeCount(String.valueOf(count + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            video.setLike(true);
                            videos.remove(toPosition(position));
                            videos.add(toPosition(position), video);

                            // The row is updated in place, copying bounds as in the bind above.
                            Drawable drawable = viewHolder.likeText.getCompoundDrawables()[0];
                            Drawable draw = getResources().getDrawable(R.drawable.video_list_thumbed);
                            draw.setBounds(drawable.getBounds());
                            viewHolder.likeText.setCompoundDrawables(draw, null, null, null);

                            viewHolder.likeText.setText(video.getLikeCount());
                            viewHolder.likeText.setEnabled(false);
                        }
                    });

                    viewHolder.player.setUpList(video.getVideoUrl(), "");
                    // The player's tag holds the URL of the last load started from this row.
                    // Cancelling it stops a load begun for a video that this recycled row no
                    // longer shows; a null tag means none was started.
                    CacheLoader.cancel(viewHolder.player.getTag() == null ? null : (String) viewHolder.player.getTag());
                    // Resets the player to its start state for the newly bound video.
                    viewHolder.player.showStart();

                    viewHolder.player.setOnStartClickListener(new YYVideoPlayerView.StartClickListener() {
                        @Override
                        public void onStartClick() {
                            // Records which URL is loading, so a later rebind of this row can
                            // cancel it.
                            viewHolder.player.setTag(video.getVideoUrl());
                            viewHolder.player.showLoading();
                            // The player is started with the URL from the result, not the list's
                            // original video URL.
                            CacheLoader.load(getActivity(), video.getVideoUrl(), new CacheLoader.LoadListener() {
                                @Override
                                public void onSuccess(VideoUrlResult result) {
                                    CacheLoader.cancelAll();
                                    Logger.debug("VideoFragment", "finalViewHolder:" + viewHolder.hashCode());
                                    viewHolder.player.hideLoading();
                                    viewHolder.player.startVideo(result.getUrl());
                                }

                                @Override
                                public void onFail(String videoUrl, String message) {
                                    Logger.debug("VideoFragment", "onFail:");
                                    CacheLoader.cancelAll();
                                    // On failure the row goes back to its start button, so the
                                    // user can try again.
                                    viewHolder.player.showStart();
                                }
                            });
                        }
                    });

                    viewHolder.player.setOnPlayerListener(new YYVideoPlayerView.PlayerListener() {
                        @Override
                        public void onPrepared2() {
                            // Bumps the shown count locally, so "12" becomes "13", updates this
                            // row's count (a redraw would put the playing row back to its start
                            // look), then reports the play to the server.
                            try {
                                int count = Integer.valueOf(video.getPlayCount());
                                video.setPlayCount(count + 1 + "");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            viewHolder.viewText.setText(video.getPlayCount());

                            Bundle args = new Bundle();
                            args.putInt("PARAMS_VIDEO_ID", video.getVideoId());
                            // Play reports use the fragment's own loader manager, while list and
                            // like requests use the activity's.
                            getLoaderManager().restartLoader(playCountCallbacks.hashCode(), args, playCountCallbacks);
                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onResume() {

                        }

                        @Override
                        public void onAutoComplete() {

                        }

                        @Override
                        public void onError2(int what, int extra) {

                        }

                        @Override
                        public void onThumbClick() {

                        }

                        @Override
                        public void onWifiDialog() {

                        }
                    });

                    // The thumbnail is loaded on every bind, replacing the image left by a
                    // recycled row.
                    ImageLoader.load2(getActivity(), video.getVideoImage(), viewHolder.player.thumbImageView);
                    break;
                case TYPE_AD:
                    break;
            }

            return convertView;
        }
    }

    /**
     * Caches one row's views. It is stored as the row's tag, which pauseVisibleVideos also relies
     * on to find the players.
     */
    private class VideoViewHolder {
        private FrameLayout container;
        private YYVideoPlayerView player;
        private TextView descText;
        private TextView likeText;
        private TextView viewText;
        private TextView titleText;

        VideoViewHolder(View rootView) {
            container = (FrameLayout) rootView.findViewById(R.id.layId_video_container);
            player = (YYVideoPlayerView) rootView.findViewById(R.id.video_player);
            descText = (TextView) rootView.findViewById(R.id.txtId_desc);
            likeText = (TextView) rootView.findViewById(R.id.txtId_Thumb_up);
            viewText = (TextView) rootView.findViewById(R.id.txtId_browse);
            titleText = (TextView) rootView.findViewById(R.id.txtId_Video_Name);
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reloads with the loading view, then lets the host react; ResourceFragment refetches
            // its tabs.
            loadVideos(true);
            if (itemClickListener != null) {
                itemClickListener.onRetry();
            }
        }
    }

    public void setListener(VideoFragmentListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(RetryListener listener) {
        this.itemClickListener = listener;
    }

    public interface RetryListener {
        void onRetry();
    }

    public interface VideoFragmentListener {

    }

    public boolean onBackPressed() {
        // Delegates to the player class's static handler; ResourceFragment passes the result on as
        // whether the back press was consumed.
        return YYVideoPlayerView.backPress();
    }


    public void pauseVisibleVideos() {

        if (listView != null) {
            // Only rows currently laid out are children of the ListView, so players in rows off
            // screen are not touched.
            int childCount = listView.getChildCount();
            for (int index = 0; index < childCount; index++) {

                Object tag = listView.getChildAt(index).getTag();
                // Children whose tag is not a holder are skipped.
                if (tag != null && tag instanceof VideoViewHolder) {
                    VideoViewHolder holder = (VideoViewHolder) tag;
                    if (holder.player != null) {
                        holder.player.pause();
                    }
                }

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an attached activity; sensorManager must exist before onResume and onPause use
        // it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        orientationListener = new YYVideoPlayerView.AutoFullscreenListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so layout parameters apply.
        // setupRefresh then starts a fresh first-page load for this view.
        rootView = inflater.inflate(R.layout.video_list_fragment_layout, container, false);
        findViews();
        setupRefresh();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player and stops orientation tracking while the fragment is in the
        // background; this pairs with the registration in onResume.
        YYVideoPlayerView.releaseAllVideos();
        sensorManager.unregisterListener(orientationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The accelerometer feeds the auto-fullscreen listener only while the fragment is in the
        // foreground.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a page view under logTag only when the fragment becomes visible.
        if (isVisibleToUser) {
            ActionReporter.reportPageResume(logTag);
        }
    }

}
