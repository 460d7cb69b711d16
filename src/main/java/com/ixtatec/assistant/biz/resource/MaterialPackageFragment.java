package com.ixtatec.assistant.biz.resource;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.ResourceListLoader;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.terrariabox.modResource.detail.ResourceDetailActivity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDataEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceEntity;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.widgets.LoadingMoreView;
import com.ixtatec.assistant.widgets.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * List page of a resource tab: loads the tab's list URL page by page as the list is scrolled to
 * its end, and opens an item's detail on a tap. Material packs open as page type 1.
 */
public class MaterialPackageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ResourceEntity> {

    private final List<ResourceDataEntity.ItemEntity> items = new ArrayList<>();
    private ResourceDataEntity.TopAdItemEntity ggDownload;
    private String nextUrl;
    private boolean loading;
    private boolean loaded;
    private LoadingView loadingView;
    private LoadingMoreView loadingMoreView;
    private ItemAdapter adapter;

    /**
     * The page type ResourceDetailActivity is opened with.
     */
    protected int getPageType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.resource_list_fragment, container, false);
        loadingView = (LoadingView) root.findViewById(R.id.loadingview);
        ListView listView = (ListView) root.findViewById(R.id.resource_list);
        loadingMoreView = new LoadingMoreView(getContext());
        listView.addFooterView(loadingMoreView, null, false);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loaded && firstVisibleItem + visibleItemCount >= totalItemCount && !TextUtils.isEmpty(nextUrl)) {
                    load(nextUrl);
                }
            }
        });
        loadingView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setLoadingType(LoadingView.LOADING_TYPE_NORMAL);
                load(getArguments().getString("requestUrl"));
            }
        });
        return root;
    }

    @Override
    public void lazyLoad() {
        if (!loaded) {
            load(getArguments().getString("requestUrl"));
        }
    }

    private void load(String url) {
        if (loading) {
            return;
        }
        loading = true;
        if (loaded) {
            loadingMoreView.setDisplayMode(LoadingMoreView.DISPLAY_MODE_LOADING);
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        getLoaderManager().restartLoader(0, args, this);
    }

    /**
     * A locked item stays shut and shows how to unlock it; any other opens its detail.
     */
    void openItem(ResourceDataEntity.ItemEntity item) {
        if (item.getNeed_lock() == 1) {
            ToastUtils.showMessage(ggDownload != null ? ggDownload.getDesc() : getString(R.string.str_resource_locked));
            return;
        }
        ResourceDetailActivity.launch(getActivity(), item.getResourceId(), item.getTitle(), getPageType());
    }

    @Override
    public Loader<ResourceEntity> onCreateLoader(int id, Bundle args) {
        return new ResourceListLoader(getActivity(), args.getString("url"));
    }

    @Override
    public void onLoadFinished(Loader<ResourceEntity> loader, ResourceEntity result) {
        loading = false;
        if (result == null || result.getRc() != 0 || result.getData() == null) {
            if (loaded) {
                loadingMoreView.setDisplayMode(LoadingMoreView.DISPLAY_MODE_FAILED);
            } else {
                loadingView.setLoadingType(LoadingView.LOADING_TYPE_FAILED);
            }
            return;
        }
        ResourceDataEntity data = result.getData();
        if (data.getGg_download() != null) {
            ggDownload = data.getGg_download();
        }
        if (data.getmaterial_list() != null) {
            items.addAll(data.getmaterial_list());
        }
        nextUrl = data.getLoadMoreUrl();
        loaded = true;
        loadingView.setVisibility(View.GONE);
        loadingMoreView.setDisplayMode(TextUtils.isEmpty(nextUrl) ? LoadingMoreView.DISPLAY_MODE_FINISH : LoadingMoreView.DISPLAY_MODE_NONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ResourceEntity> loader) {
    }

    /**
     * One row per resource: picture, title, author, size and download count.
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
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.resource_list_item, parent, false);
            }
            ResourceDataEntity.ItemEntity item = items.get(position);
            ImageLoader.loadImage(parent.getContext(), item.getPic(), (ImageView) convertView.findViewById(R.id.img_pic));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_author)).setText(getString(R.string.str_developer_author, item.getAuthor()));
            ((TextView) convertView.findViewById(R.id.tv_size)).setText(getString(R.string.str_resource_size_and_downloads,
                    item.getSize(), item.getDownloadCount()));
            return convertView;
        }
    }
}
