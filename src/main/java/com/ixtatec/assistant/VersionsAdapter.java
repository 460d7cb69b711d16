package com.ixtatec.assistant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.widgets.GameDownloadButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of downloadable game versions: title, size and a GameDownloadButton showing the version's
 * download state.
 */
public class VersionsAdapter extends RecyclerView.Adapter<VersionsAdapter.Holder> {

    private final Context context;

    private List<DownloadInfo.DataBean.GameListBean> data = new ArrayList<>();

    public VersionsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DownloadInfo.DataBean.GameListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.startmotor_item_version, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DownloadInfo.DataBean.GameListBean bean = data.get(position);
        holder.title.setText(bean.getName());
        holder.size.setText(bean.getSize());
        holder.button.updateUi(bean);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView size;
        final GameDownloadButton button;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_version_title);
            size = (TextView) itemView.findViewById(R.id.tv_version_size);
            button = (GameDownloadButton) itemView.findViewById(R.id.gdb_version);
        }
    }
}
