package com.ixtatec.assistant;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadTaskInfo;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.widgets.DownloadManagerItemView;
import com.ixtatec.assistant.widgets.GameDownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download manager's "downloading" tab: the game files still downloading, each with its
 * download button, then the resource and app downloads not yet finished. The list follows the
 * changes of both download systems.
 */
public class DownloadingFragment extends Fragment implements DownloadManager.DownloadListener {

    /**
     * Resource and app task types shown in the download manager.
     */
    private static final int[] TYPES = {1, 2, 103, 104};

    private final List<Object> rows = new ArrayList<>();

    private final RowAdapter adapter = new RowAdapter();

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    /**
     * The provider rows of the game files this tab lists.
     */
    protected Uri gameTaskUri() {
        return DownloaderProvider.DOWNLOADING_FILE_URI;
    }

    /**
     * Whether a resource or app task in this stored status belongs to this tab.
     */
    protected boolean showsStatus(int status) {
        return status != 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        getContext().getContentResolver().registerContentObserver(DownloaderProvider.DISTINCT_URI, false, observer);
        DownloadManager.getInstance().addListener(this);
        reload();
    }

    @Override
    public void onStop() {
        getContext().getContentResolver().unregisterContentObserver(observer);
        DownloadManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onDownloadChanged(DownloadTaskInfo info) {
        if (info.getStatus() == 5 || info.getStatus() == 1) {
            reload();
        }
    }

    private void reload() {
        if (getContext() == null) {
            return;
        }
        rows.clear();
        Cursor cursor = getContext().getContentResolver().query(gameTaskUri(), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                com.ixtatec.assistant.downloader.db.DownloadTaskInfo task = DownloadService.cursorToTaskInfo(cursor);
                Object extra = task.getExtendsData() == null ? null : AppInviteContent.Builder.deserialize(task.getExtendsData());
                if (extra instanceof DownloadInfo.DataBean.GameListBean) {
                    DownloadInfo.DataBean.GameListBean bean = (DownloadInfo.DataBean.GameListBean) extra;
                    bean.setDownloadStatus(task.getStatus());
                    bean.setProgress((int) task.getCurrenProgress());
                    bean.setDownloadId(task.getDownloadId());
                    bean.setDownloadNetStatus(task.getNetworkStatus());
                    bean.setDownloadPath(new File(task.getFolder(), task.getFileName()).getAbsolutePath());
                    rows.add(bean);
                }
            }
            cursor.close();
        }
        for (int type : TYPES) {
            List<DownloadTaskInfo> tasks = DownloadDao.queryTasksByType(getContext(), type);
            for (DownloadTaskInfo task : tasks) {
                if (showsStatus(task.getStatus())) {
                    rows.add(task);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Game file rows (a title and a GameDownloadButton) and resource rows (DownloadManagerItemView).
     */
    private final class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof DownloadTaskInfo ? 1 : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof DownloadTaskInfo) {
                DownloadManagerItemView item = view != null ? (DownloadManagerItemView) view
                        : new DownloadManagerItemView(parent.getContext());
                item.setDownloadInfo((DownloadTaskInfo) row);
                return item;
            }
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.startmotor_item_version, parent, false);
            }
            DownloadInfo.DataBean.GameListBean bean = (DownloadInfo.DataBean.GameListBean) row;
            ((TextView) view.findViewById(R.id.tv_version_title)).setText(bean.getName());
            ((TextView) view.findViewById(R.id.tv_version_size)).setText(bean.getSize());
            ((GameDownloadButton) view.findViewById(R.id.gdb_version)).updateUi(bean);
            return view;
        }
    }
}
