package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.terrariabox.community.activity.ArticleDetailActivity;
import com.ixtatec.assistant.terrariabox.community.response.ContentListCommonResponse;
import com.ixtatec.assistant.terrariabox.community.response.ContentListResponse;
import com.ixtatec.assistant.video.activity.HorizontalVideoActivity;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the more-articles or more-videos screen: the paged list of the arguments' list_type
 * (article or video) in the order of show_type (new or hot). Pull to refresh reloads the first
 * page, load-more follows the page's next_page_url. A tapped article opens its detail, a tapped
 * video the landscape player; both carry the arguments' fromPage and fromParams.
 */
public class ContentListFragment extends Fragment {
    private final List<ContentListCommonResponse> items = new ArrayList<ContentListCommonResponse>();
    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;
    private ItemAdapter adapter;
    /**
     * Url of the next page; "" when the last one is shown.
     */
    private String nextPageUrl;
    private String loadingUrl;

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load(firstPageUrl());
        }
    };

    private String firstPageUrl() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return "/boxv2/content/get_raider_list?list_type=" + args.getString("list_type", "article")
                + "&show_type=" + args.getString("show_type", "new") + "&page=0";
    }

    private boolean isVideoList() {
        return getArguments() != null && "video".equals(getArguments().getString("list_type"));
    }

    private void load(String url) {
        loadingUrl = url;
        if (items.isEmpty()) {
            progressLayout.showLoading();
        }
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<ContentListResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<ContentListResponse>() {
        @Override
        public Loader<ContentListResponse> onCreateLoader(int id, Bundle args) {
            return new ContentListLoader(getActivity(), loadingUrl);
        }

        @Override
        public void onLoadFinished(Loader<ContentListResponse> loader, ContentListResponse response) {
            refreshView.stopRefresh();
            refreshView.stopLoadMore(false);
            if (response != null && response.rc == 0 && response.data != null && response.data.raider_list != null) {
                if (loadingUrl.equals(firstPageUrl())) {
                    items.clear();
                }
                items.addAll(response.data.raider_list);
                nextPageUrl = response.data.next_page_url;
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    showError(R.drawable.progress_empty_icon);
                } else {
                    progressLayout.showContent();
                }
            } else if (items.isEmpty()) {
                showError(R.drawable.progress_error_icon);
            } else {
                ToastUtils.showToast(R.string.App_str_net_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<ContentListResponse> loader) {
        }
    };

    private void showError(int icon) {
        progressLayout.showError(icon, getString(R.string.progressActivityErrorButton),
                getString(R.string.progressActivityErrorContentPlaceholder),
                getString(R.string.progressActivityErrorButton), retryClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_information_activity, container, false);
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.progressLayId);
        refreshView = (XRefreshView) rootView.findViewById(R.id.XRefreshView_Id);
        ListView listView = (ListView) rootView.findViewById(R.id.listId_view);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                load(firstPageUrl());
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                if (TextUtils.isEmpty(nextPageUrl)) {
                    refreshView.stopLoadMore(false);
                    ToastUtils.showToast(R.string.App_str_no_more_data);
                } else {
                    load(nextPageUrl);
                }
            }
        });
        load(firstPageUrl());
        return rootView;
    }

    private void open(ContentListCommonResponse item) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String fromPage = args.getString("fromPage", "");
        String fromParams = args.getString("fromParams", "");
        if (!isVideoList()) {
            ArticleDetailActivity.start(getActivity(), item.match_id, item.subject, fromPage, fromParams);
            return;
        }
        try {
            JSONObject entity = new JSONObject();
            entity.put("videoId", String.valueOf(item.match_id));
            entity.put("videoTitle", item.subject);
            Intent intent = new Intent(getActivity(), HorizontalVideoActivity.class);
            intent.putExtra("videoEntity", entity.toString());
            intent.putExtra("video_url", item.video_url);
            intent.putExtra("fromPage", fromPage);
            intent.putExtra("fromParams", fromParams);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of the list: image, title, time and the view count.
     */
    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_item_content, parent, false);
                convertView.findViewById(R.id.layId_ad_container).setVisibility(View.GONE);
            }
            ContentListCommonResponse item = items.get(position);
            ImageLoader.loadImage(parent.getContext(), item.image, (ImageView) convertView.findViewById(R.id.imgId_content_icon));
            ((TextView) convertView.findViewById(R.id.txtId_content_title)).setText(item.subject);
            ((TextView) convertView.findViewById(R.id.view_time)).setText(item.time);
            ((TextView) convertView.findViewById(R.id.view_counts)).setText(item.browse_count);
            return convertView;
        }
    }

    /**
     * Posts the selected game's package name to a list page's url and parses the answer; null
     * when the request or the parsing fails.
     */
    static class ContentListLoader extends AsyncTaskLoader<ContentListResponse> {
        private final String url;

        ContentListLoader(Context context, String url) {
            super(context);
            this.url = url;
            forceLoad();
        }

        @Override
        public ContentListResponse loadInBackground() {
            try {
                JSONObject params = new JSONObject();
                params.put("gamePkgName", AppUtils.getSelectGamePkgName());
                return JsonUtils.fromJson(ApiClient.postJson(url, params.toString()), ContentListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
