package com.ixtatec.assistant.sdk.biz.mine.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.CreateOrderLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.GoodsInfoBean;
import com.ixtatec.assistant.widgets.ToastUtils;

import org.json.JSONObject;

/**
 * Buys diamonds: shows the goods and creates a charge order for it.
 */
public class PayGoodsActivity extends BaseActivity {
    private GoodsInfoBean goodsInfo;

    private final LoaderManager.LoaderCallbacks<JSONObject> orderCallbacks = new LoaderManager.LoaderCallbacks<JSONObject>() {
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            return new CreateOrderLoader(PayGoodsActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject answer) {
            hideProgress();
            if (answer == null) {
                ToastUtils.showRes(R.string.common_no_net);
            } else if (answer.optInt("rc", -1) == 0) {
                ToastUtils.show(getString(R.string.mine_pay_order_created));
                finish();
            } else {
                ToastUtils.show(answer.optString("msg"));
            }
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {
        }
    };

    /**
     * bundle holds the goods under "GoodInfoBean".
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PayGoodsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_pay_goods);
        goodsInfo = (GoodsInfoBean) getIntent().getSerializableExtra("GoodInfoBean");
        ((TextView) findViewById(R.id.tv_goods_name)).setText(goodsInfo.getName());
        ((TextView) findViewById(R.id.tv_goods_price)).setText(Html.fromHtml(goodsInfo.getPriceText()));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("proxyPkgName", getPackageName());
                args.putString("platform", "android");
                args.putString("goodsId", goodsInfo.getGoodsId());
                showProgress();
                getSupportLoaderManager().restartLoader(orderCallbacks.hashCode(), args, orderCallbacks);
            }
        });
    }
}
