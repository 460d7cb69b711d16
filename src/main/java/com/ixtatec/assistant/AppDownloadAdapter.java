package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtatec.assistant.common.net.NetworkUtils;
import com.ixtatec.assistant.sdk.R;

import java.util.List;

/**
 * Lists ad policy items. Tapping a row asks for confirmation, naming whether Wi-Fi is connected,
 * before the item is passed to the listener.
 */
public class AppDownloadAdapter extends BaseAdapter {
    private Context context;
    private View anchorView;
    private int viewType;
    private List<AdPolicyLoader.AdPolicyItem> items;
    private AlertDialog dialog;
    private ItemClickListener listener;

    private int selectedPosition;

    public interface ItemClickListener {
        public void onItemClick(AdPolicyLoader.AdPolicyItem item);
    }

    public AppDownloadAdapter(List<AdPolicyLoader.AdPolicyItem> items,
                              Context context,
                              View anchorView,
                              int viewType,
                              ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.anchorView = anchorView;
        this.viewType = viewType;
        this.listener = listener;
    }

    /**
     * Stores the position and refreshes the rows before the listener runs. An out-of-range
     * position throws inside the try, so it is only logged and the listener is not called.
     */
    private void onItemSelected(int position) {
        try {
            AdPolicyLoader.AdPolicyItem item = items.get(position);
            this.selectedPosition = position;
            this.notifyDataSetChanged();

            if (listener != null) {
                this.listener.onItemClick(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView still need a non-null list.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        WelcomeAdViewHolder viewHolder = null;

        // Recycled rows keep their holder in the view tag, so the holder is built once per
        // inflated view.
        if (view == null) {
            view = View.inflate(this.context, R.layout.welcom_ad_small_item_layout, null);
            viewHolder = new WelcomeAdViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (WelcomeAdViewHolder)view.getTag();
        }

        // Rows always bind with isSelected false.
        viewHolder.bind(this.items.get(position), false);

        // A fresh click listener is set on every bind, so a recycled view acts on its current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is kept in a field so both button handlers can cancel it; each tap
                // replaces it. Wi-Fi state is read at tap time, not bind time.
                dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle("温馨提示")
                        .setMessage("当前网络为" + (NetworkUtils.isWifiConnected(context) ? "" : "非") + "Wi-Fi网络，开始下载应用?")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "确认" closes the dialog first, then selects the item; "取消" only
                                // closes it.
                                AppDownloadAdapter.this.dialog.cancel();
                                onItemSelected(position);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppDownloadAdapter.this.dialog.cancel();
                            }
                        })
                        .create();

                dialog.show();
            }
        });
        return view;
    }

}
