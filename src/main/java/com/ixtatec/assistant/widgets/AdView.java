/*
 * An image view that loads ad items through a support-library loader when tapped and shows them in
 * a grid dialog. A tap shows any items already loaded at once and restarts the loader;
 * onLoadFinished then swaps in the fresh list and shows the dialog again. The close button and a
 * grid item click both dismiss it. setActivity must be called before the first tap, because
 * loading and building the dialog both use that activity.
 */
package com.ixtatec.assistant.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.AdPolicyLoader;
import com.ixtatec.assistant.AppDownloadAdapter;
import com.ixtatec.assistant.sdk.AppConfig;
import com.ixtatec.assistant.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class AdView extends AppCompatImageView implements View.OnClickListener, AppDownloadAdapter.ItemClickListener {
    /**
     * Set only through setActivity and null until then.
     */
    private FragmentActivity activity;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This view handles both its own clicks and the close button's, and onClick tells them
        // apart by identity.
        setOnClickListener(this);
    }

    private void loadAd() {
        // When AppConfig.AppFlags is false, a tap reports and loads nothing.
        if (AppConfig.AppFlags) {
            ActionReporter.reportAdPageLoad(1, "MainTabActivity");
            Bundle bundle = new Bundle();
            bundle.putInt("ad_source", 2);
            bundle.putInt("ad_count", 9);
            bundle.putInt("ad_position", 1);
            // The callbacks' hash code is a stable loader id, so each tap restarts the same loader
            // with the new args instead of adding another.
            activity.getSupportLoaderManager().restartLoader(adLoader.hashCode(), bundle, adLoader);
        }
    }
    /**
     * Cleared and refilled in place rather than reassigned, so the list object handed to the
     * adapter stays the same one.
     */
    List<AdPolicyLoader.AdPolicyItem> adWrapperList = new ArrayList<>();
    private AppDownloadAdapter adDetailAdapter;
    private Dialog adDetailDlg = null;
    private ImageView iv_close;
    private GridView gv_content;

    private void showAdDialog() {

        // The dialog, its views and the adapter are built on the first call and reused. Later
        // calls just refresh the grid and show it again.
        if(adDetailDlg == null) {
            View view = View.inflate(activity, R.layout.ad_detail_layout, null);
            iv_close = (ImageView) view.findViewById(R.id.iv_close);
            gv_content = (GridView) view.findViewById(R.id.gv_content);

            iv_close.setOnClickListener(this);

            adDetailAdapter = new AppDownloadAdapter(adWrapperList, getContext(),gv_content,1,this);
            gv_content.setAdapter(adDetailAdapter);

            adDetailDlg = new Dialog(activity, R.style.dialog);
            adDetailDlg.setContentView(view);

        }

        adDetailAdapter.notifyDataSetChanged();

        // The guard matters because both onClick and onLoadFinished call this method, possibly
        // while the dialog is already open.
        if (!adDetailDlg.isShowing()) {
            adDetailDlg.show();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == iv_close) {
            adDetailDlg.dismiss();
        }else {
            // An empty list means nothing has loaded yet, so the first tap only starts loading.
            if(adWrapperList.size() > 0) {
                showAdDialog();
            }
            loadAd();
        }
    }

    @Override
    public void onItemClick(AdPolicyLoader.AdPolicyItem adPolicyItem) {
        adDetailDlg.dismiss();
    }

    private final LoaderManager.LoaderCallbacks<List<AdPolicyLoader.AdPolicyItem>> adLoader = new LoaderManager.LoaderCallbacks<List<AdPolicyLoader.AdPolicyItem>>() {
        @Override
        public Loader<List<AdPolicyLoader.AdPolicyItem>> onCreateLoader(int id, Bundle args) {
            return new AdPolicyLoader(activity, args);
        }

        @Override
        public void onLoadFinished(Loader<List<AdPolicyLoader.AdPolicyItem>> loader, List<AdPolicyLoader.AdPolicyItem> data) {
            // Results that arrive after the activity is gone or finishing are dropped instead of
            // opening a dialog on it.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Fewer than nine items, the count loadAd asks for, keeps the old list and opens no
            // dialog.
            if (data != null && data.size() >= 9) {
                adWrapperList.clear();
                adWrapperList.addAll(data);

                showAdDialog();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AdPolicyLoader.AdPolicyItem>> loader) {}
    };

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
}
