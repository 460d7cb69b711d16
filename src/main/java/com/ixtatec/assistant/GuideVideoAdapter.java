package com.ixtatec.assistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.basemainstart.GameInfoBean;
import com.melvabex.library.video.view.YYVideoPlayerView;

import java.util.List;

/**
 * Shows guide videos as a thumbnail with a start button. The playable URL is fetched through
 * CacheLoader only when start is tapped.
 */
public class GuideVideoAdapter extends BaseAdapter {

    private List<GameInfoBean.GuideVideo> guideVideos;
    private Context context;

    public GuideVideoAdapter(Context context, List<GameInfoBean.GuideVideo> guideVideos) {
        this.guideVideos = guideVideos;
        this.context = context;
    }

    public GameInfoBean.GuideVideo getGuideVideo(int position) {
        return this.guideVideos.get(position);
    }

    @Override
    public int getCount() {
        return this.guideVideos == null ? 0 : this.guideVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getGuideVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        VideoViewHolder viewHolder = null;

        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.video_item_layout, null);
            viewHolder = new VideoViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder)view.getTag();
        }

        GameInfoBean.GuideVideo guideVideo = getGuideVideo(position);
        ImageLoader.load2(context, guideVideo.getImage(), viewHolder.playerView.thumbImageView);
        viewHolder.playerView.setUpList(guideVideo.getVideoUrl(), "");
        // The player tag holds the URL of the last started request. Cancelling it on rebind stops
        // a recycled row from starting the previous video; an untagged player passes null.
        CacheLoader.cancel(viewHolder.playerView.getTag() == null ? null
                : (String)viewHolder.playerView.getTag());
        // Resets the row to the start state whatever it showed before.
        viewHolder.playerView.showStart();
        // The listener is rebuilt each bind so it refers to this position's video.
        viewHolder.playerView.setOnStartClickListener(new VideoPlayListener(viewHolder.playerView,
                guideVideo));
        return view;
    }

    private class VideoViewHolder {
        private YYVideoPlayerView playerView;

        public VideoViewHolder(View view) {
            this.playerView = (YYVideoPlayerView)view.findViewById(R.id.video_player);
        }
    }

    /**
     * Handles both the start tap and the load result for one row's video.
     */
    private class VideoPlayListener implements CacheLoader.LoadListener,
            YYVideoPlayerView.StartClickListener {

        private GameInfoBean.GuideVideo video;
        private YYVideoPlayerView playerView;

        public VideoPlayListener(YYVideoPlayerView playerView, GameInfoBean.GuideVideo video) {
            this.playerView = playerView;
            this.video = video;
        }

        @Override
        public void onStartClick() {
            // The URL is tagged before loading so a later rebind can cancel this request.
            playerView.setTag(video.getVideoUrl());
            playerView.showLoading();
            CacheLoader.load(context, video.getVideoUrl(), this);
        }

        @Override
        public void onSuccess(VideoUrlResult result) {
            // Success cancels every pending CacheLoader request, including other rows'.
            CacheLoader.cancelAll();
            playerView.hideLoading();
            playerView.startVideo(result.getUrl());
        }

        @Override
        public void onFail(String requestId, String msg) {
            // Failure also cancels all pending requests and brings back the start button for a
            // retry.
            CacheLoader.cancelAll();
            playerView.showStart();
        }
    }
}
