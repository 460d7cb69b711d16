package com.ixtatec.assistant.sdk.biz.mine.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.ExchangeInfoLoader;
import com.ixtatec.assistant.ExchangeLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.market.beans.ExchangePageBean;
import com.ixtatec.assistant.widgets.ToastUtils;

import org.json.JSONObject;

/**
 * Exchanges coins for game coins or ad removal: shows the goods, the balances and, when the coins
 * suffice, exchanges them.
 */
public class ExchangeGoldActivity extends BaseActivity {
    private String goodsId;
    private TextView exchangeButton;

    private final LoaderManager.LoaderCallbacks<ExchangePageBean> infoCallbacks = new LoaderManager.LoaderCallbacks<ExchangePageBean>() {
        @Override
        public Loader<ExchangePageBean> onCreateLoader(int id, Bundle args) {
            return new ExchangeInfoLoader(ExchangeGoldActivity.this, goodsId);
        }

        @Override
        public void onLoadFinished(Loader<ExchangePageBean> loader, ExchangePageBean page) {
            hideProgress();
            if (page == null) {
                ToastUtils.showRes(R.string.common_no_net);
            } else if (page.getRc() != 0 || page.getData() == null) {
                ToastUtils.show(page.getMsg());
            } else {
                showPage(page.getData());
            }
        }

        @Override
        public void onLoaderReset(Loader<ExchangePageBean> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<String> exchangeCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new ExchangeLoader(ExchangeGoldActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String answer) {
            hideProgress();
            try {
                JSONObject json = new JSONObject(answer);
                if (json.optInt("rc", -1) == 0) {
                    JSONObject showMsg = json.getJSONObject("data").optJSONObject("showMsg");
                    if (showMsg != null && showMsg.optBoolean("isShow")) {
                        ToastUtils.show(showMsg.optString("msg"));
                    }
                    loadInfo();
                } else {
                    ToastUtils.show(json.optString("msg"));
                }
            } catch (Exception e) {
                ToastUtils.showRes(R.string.common_no_net);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * bundle holds the goods id under "goodsId".
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ExchangeGoldActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_exchange);
        goodsId = getIntent().getExtras().getString("goodsId");
        exchangeButton = (TextView) findViewById(R.id.tv_exchange);
        exchangeButton.setEnabled(false);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("goodsId", goodsId);
                showProgress();
                getSupportLoaderManager().restartLoader(exchangeCallbacks.hashCode(), args, exchangeCallbacks);
            }
        });
        loadInfo();
    }

    private void loadInfo() {
        showProgress();
        getSupportLoaderManager().restartLoader(infoCallbacks.hashCode(), null, infoCallbacks);
    }

    private void showPage(ExchangePageBean.DataBean page) {
        ((TextView) findViewById(R.id.tv_goods_name)).setText(page.getGoodsInfo().getName());
        ((TextView) findViewById(R.id.tv_goods_price)).setText(Html.fromHtml(page.getGoodsInfo().getPriceText()));
        ((TextView) findViewById(R.id.tv_exchange_tips)).setText(page.getExchangeTips());
        ((TextView) findViewById(R.id.tv_balance)).setText(getString(R.string.mine_exchange_balance,
                page.getUserInfo().getCoins(), page.getUserInfo().getInAppCoins()));
        exchangeButton.setEnabled(page.isCanExchange());
    }
}
