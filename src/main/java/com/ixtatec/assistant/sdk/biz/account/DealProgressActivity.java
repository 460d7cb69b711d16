package com.ixtatec.assistant.sdk.biz.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.DealProcessLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.beans.DealProcessBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the user's orders and reported purchases stand, as the server tells.
 */
public class DealProgressActivity extends BaseActivity {
    private ListView dealList;
    private TextView emptyView;

    private LoaderManager.LoaderCallbacks<DealProcessBean> dealCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new DealProcessLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            hideProgress();
            showDeals((DealProcessBean) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DealProgressActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_deal_progress);
        dealList = (ListView) findViewById(R.id.lv_deal);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        dealList.setEmptyView(emptyView);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showProgress();
        getSupportLoaderManager().initLoader(dealCallbacks.hashCode(), null, dealCallbacks);
    }

    /**
     * One row per reported purchase, then one per order; a failed request shows the network
     * error.
     */
    private void showDeals(DealProcessBean bean) {
        List<String> rows = new ArrayList<>();
        if (bean == null || bean.getRc() != 0 || bean.getData() == null) {
            emptyView.setText(R.string.str_net_error);
        } else {
            if (bean.getData().getUploads() != null) {
                for (DealProcessBean.DataBean.UploadsBean upload : bean.getData().getUploads()) {
                    rows.add(getString(R.string.deal_progress_upload, upload.getTime(), upload.getContact()));
                }
            }
            if (bean.getData().getOrders() != null) {
                for (DealProcessBean.DataBean.OrdersBean order : bean.getData().getOrders()) {
                    rows.add(order.getCreateTime() + "  " + order.getGoodsName() + "  " + order.getStatusText());
                }
            }
        }
        dealList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
