/*
 * Shows a pull-to-refresh list of content items that are loaded page by page through a
 * ContentLoader. loadContent restarts one loader whose callbacks read the shared paging state
 * (page, lastId, refreshing, loadingFirstPage), and handleContent updates that state after each
 * result: a refresh replaces the list and a load-more appends to it. The adapter renders the
 * fragment's own contents list, and tapping a row opens its detail URL in a WebViewActivity. When
 * a load returns nothing, either the full-screen error view or a toast appears, depending on
 * whether any items are already listed.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationFragment extends BaseFragment {
    private ContentAdapter adapter;
    private ProgressRelativeLayout progressLayout;
    private XRefreshView refreshView;
    private ListView listView;
    private View rootView;

    /**
     * Content id of the last listed item, sent with each request; it is set to an empty string
     * when that item is null.
     */
    private String lastId;
    /**
     * Backing list shared with ContentAdapter, which reads and changes it directly.
     */
    private List<Content.ContentInfo> contents = new ArrayList<Content.ContentInfo>();
    /**
     * Stays true until the first non-empty result arrives; while it is true, loadContent shows the
     * full-screen loading view.
     */
    private boolean loadingFirstPage = true;
    /**
     * Next page number to request. It starts at 0 and is incremented after each non-empty result.
     */
    private int page = 0;
    /**
     * Set by pull-to-refresh and cleared by load-more or by a non-empty result. While it is set,
     * the request asks for page 0 and the result replaces the list.
     */
    private boolean refreshing = false;

    /**
     * Attached to the error view's button; it brings back the full-screen loading view before
     * reloading.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingFirstPage = true;
            loadContent();
        }
    };

    /**
     * Restarting rather than initializing the loader makes each call build a fresh ContentLoader
     * from the current paging state. The loader id is the hash code of this fragment's callbacks,
     * and the fragment arguments must hold "requestUrl". Nothing is requested while the fragment
     * is not added to an activity.
     */
    private void loadContent() {
        if (loadingFirstPage) progressLayout.showLoading();
        if (getActivity() != null && isAdded()) {
            getActivity().getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), getArguments(), loaderCallbacks);
        }
    }

    private final LoaderManager.LoaderCallbacks<Content> loaderCallbacks = new LoaderManager.LoaderCallbacks<Content>() {
        // The page is 0 during a refresh and the stored page otherwise, and the page size is fixed
        // at 10. The data request is reported before the loader is built.
        public Loader<Content> onCreateLoader(int id, Bundle args) {
            ActionReporter.reportDataRequest("MainInformationFragment", "Information", "");
            return new ContentLoader(getActivity(), refreshing ? 0 : page, lastId, 10, args.getString("requestUrl"));
        }

        // Results that arrive after the fragment is detached are ignored. Example: the first load
        // gets 10 items and page goes from 0 to 1; load-more requests page 1, appends, and page
        // becomes 2; a refresh requests page 0, replaces the list, resets page to 0 and then
        // increments it to 1.
        private void handleContent(Loader<Content> loader, Content data) {
            if (!isAdded() || getActivity() == null) return;
            boolean requestResult = false;
            if (data != null && data.getData() != null && data.getData().getContentInfos() != null && data.getData().getContentInfos().size() > 0) {
                progressLayout.showContent();
                if (refreshing) {
                    adapter.replaceContents(data.getData().getContentInfos());
                    page = 0;
                } else {
                    adapter.appendContents(data.getData().getContentInfos());
                }
                loadingFirstPage = false;
                refreshing = false;
                page++;
                // lastId comes from the last item in the merged list, not from the response alone.
                Content.ContentInfo contentInfo = adapter.getContents().get(adapter.getCount() - 1);
                lastId = contentInfo == null ? "" : contentInfo.getContentId();
                requestResult = true;
            } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
                if (adapter.getContents().size() == 0) {
                    progressLayout.showError(R.drawable.progress_error_icon, getResources().getString(R.string.progressActivityErrorButton),
                            getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                            getResources().getString(R.string.progressActivityErrorButton), retryClickListener);
                } else {
                    ToastUtils.showToast(R.string.App_str_net_error);
                }
            } else {
                if (adapter.getContents().size() == 0) {
                    progressLayout.showError(R.drawable.progress_empty_icon, getResources().getString(R.string.progressActivityErrorButton),
                            getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                            getResources().getString(R.string.progressActivityErrorButton), retryClickListener);
                } else {
                    ToastUtils.showToast(R.string.App_str_no_more_data);
                }
            }
            // Both indicators are stopped on every outcome, so neither the refresh gesture nor the
            // load-more gesture keeps spinning.
            refreshView.stopRefresh();
            refreshView.stopLoadMore(false);
            ActionReporter.reportRequestResult("MainInformationFragment", requestResult);
        }

        public void onLoadFinished(Loader<Content> loader, Content data) {
            handleContent(loader, data);
        }

        public void onLoaderReset(Loader<Content> loader) {

        }
    };

    /**
     * Sets up the list, its adapter and the pull gestures. The adapter has to exist before any
     * load result arrives, because handleContent uses it.
     */
    private void initViews() {
        refreshView = (XRefreshView) rootView.findViewById(R.id.XRefreshView_Id);
        listView = (ListView) rootView.findViewById(R.id.listId_view);
        adapter = new ContentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row that lacks a title or a detail URL does nothing.
                Content.ContentInfo contentInfo = adapter.getContents().get(position);
                if (contentInfo != null) {
                    String title = contentInfo.getContentTitle();
                    String url = contentInfo.getContentDetailUrl();
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) return;
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("requestUrl", url);
                    startActivity(intent);
                }
            }
        });
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            // Pull to refresh: reload from the first page
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshing = true;
                loadContent();
            }

            // Load more: fetch the next page
            @Override
            public void onLoadMore(boolean isSilence) {
                refreshing = false;
                loadContent();
            }
        });
    }

    @Override
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_information_activity, null);
        // progressLayout is looked up before initViews and loadContent because the first
        // loadContent call shows the loading view on it.
        progressLayout = (ProgressRelativeLayout) rootView.findViewById(R.id.progressLayId);
        initViews();
        loadContent();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ActionReporter.reportPageResume("MainInformationFragment");
            Map<String, String> param = new HashMap<>();
            param.put("param_current_page", "MainInformationFragment");
            param.put("param_task_tag", "MainInformationAdView");
            Analytics.reportEvent("action_view_show", param);
        }
    }

    /**
     * Presents the fragment's contents list. replaceContents and appendContents change that list
     * and notify the ListView.
     */
    private class ContentAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater = null;

        private ContentAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private List<Content.ContentInfo> getContents() {
            return contents;
        }

        /**
         * Clears the list first and then delegates to appendContents, which sends the only change
         * notification.
         */
        private void replaceContents(List<Content.ContentInfo> newContents) {
            contents.clear();
            appendContents(newContents);
        }

        private void appendContents(List<Content.ContentInfo> newContents) {
            contents.addAll(newContents);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the same id can point to a different item after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Content.ContentInfo content = contents.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.information_item_content, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.imgId_content_icon);
                holder.title = (TextView) convertView.findViewById(R.id.txtId_content_title);
                holder.viewCount = (TextView) convertView.findViewById(R.id.view_counts);
                holder.updateTime = (TextView) convertView.findViewById(R.id.view_time);
                holder.adContainer = (FrameLayout) convertView.findViewById(R.id.layId_ad_container);
                holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.layId_content_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.loadWithPlaceholder(parent.getContext(), content.getContentIcon(), holder.icon, R.drawable.common_place_bg, R.drawable.common_place_bg);
            holder.title.setText(content.getContentTitle());
            holder.updateTime.setText(content.getUpdateTime());
            holder.viewCount.setText(content.getViewCount());
            holder.contentContainer.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Holds the child views of one row and is stored as that row's tag.
         */
        private class ViewHolder {

            ImageView icon;

            TextView title;

            TextView viewCount;

            TextView updateTime;

            FrameLayout adContainer;

            RelativeLayout contentContainer;

        }
    }
}
