/*
 * Shows a mining banner that stays hidden until a status load succeeds. It then either counts down
 * as hh:mm:ss or offers an immediate claim. init must run first, because every loader path uses
 * the LoaderManager and LoadingListener it stores. A tap in the claim state loads through
 * MiningInfoLoader and shows RewardDialog as success or failure. The dialog's onReceive then posts
 * through MiningReceiveLoader, whose countdown restarts the timer. The host must call onDestory to
 * stop the timer.
 */
package com.ixtatec.assistant.sdk.biz.mining;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.AppConfig;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mining.bean.MiningInfoBean;
import com.ixtatec.assistant.widgets.ToastUtils;

public class MiningView extends FrameLayout implements View.OnClickListener, RewardDialog.OnReceiveListener {

    private static final int LID_MINING_INFO = 17;
    private ConstraintLayout layId_root;
    private TextView txtId_status;
    private LoaderManager loaderManager;
    /**
     * While in the countdown state, taps are ignored. The receive state makes a tap start a claim.
     */
    private static final int STATUS_COUNTDOWN = 0;
    private static final int STATUS_RECEIVE = 1;

    private int currentStatus = STATUS_COUNTDOWN;
    /**
     * Starts with a zero-length timer that is never started, so the handlers can always call
     * cancel() on the current timer before replacing it.
     */
    private MiningCountDownTimer countDownTime = new MiningCountDownTimer(0, 1 * 1000);
    private static final int LID_MINING_RECEIVE = 18;
    /**
     * A single dialog is reused for both success and failure; setContent rewrites it before each
     * show.
     */
    private RewardDialog miningDialog;
    private LoadingListener loadingListener;

    public MiningView(@NonNull Context context) {
        this(context, null);
    }

    public MiningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_tab_mining_layout, this);
        layId_root = (ConstraintLayout) view.findViewById(R.id.layId_root);
        txtId_status = (TextView) view.findViewById(R.id.txtId_status);
        layId_root.setOnClickListener(this);
        // Hidden until the status load returns rc 0.
        layId_root.setVisibility(GONE);

        miningDialog = new RewardDialog(getContext(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layId_root:
                // Taps during the countdown do nothing.
                if (currentStatus == STATUS_RECEIVE)
                    receiveMining();
                break;
        }
    }

    private void notifyServerReceiveResult() {
        // The loader id is this callbacks object's hashCode, so each callbacks object keeps its
        // own id. restartLoader drops any earlier run under that id and loads again.
        loaderManager.restartLoader(notifyServerReceiveResultCallbacks.hashCode(), null, notifyServerReceiveResultCallbacks);
    }

    private LoaderManager.LoaderCallbacks<MiningInfoBean> receiveMiningCallback = new LoaderManager.LoaderCallbacks<MiningInfoBean>() {
        @Override
        public Loader<MiningInfoBean> onCreateLoader(int id, Bundle args) {
            // Relies on init having set loadingListener; before that, this call would throw a
            // NullPointerException.
            loadingListener.showLoading();
            return new MiningInfoLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<MiningInfoBean> loader) {

        }

        public void handleResult(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            loadingListener.dismissLoading();
            if (data != null) {
                // When rc is 0, isIsSuccess picks dialog mode 1 (success) or 0 (failure). Any
                // other rc shows the server message as a toast. A null result only hides the
                // loading indicator.
                if (data.getRc() == 0) {
                    if (data.getData().isIsSuccess())
                        showReceiveSuccessDialog(data.getData());
                    else
                        showReceiveFailDialog(data.getData());
                } else {
                    ToastUtils.show(data.getMsg());
                }
            }
        }

    };
    private LoaderManager.LoaderCallbacks<MiningInfoBean> notifyServerReceiveResultCallbacks = new LoaderManager.LoaderCallbacks<MiningInfoBean>() {
        @Override
        public Loader<MiningInfoBean> onCreateLoader(int id, Bundle args) {
            loadingListener.showLoading();

            return new MiningReceiveLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<MiningInfoBean> loader) {

        }

        public void handleResult(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            loadingListener.dismissLoading();
            if (data != null) {
                if (data.getRc() == 0) {
                    // After the server accepts the claim, the view goes back to counting down from
                    // the server's new countdown in milliseconds.
                    currentStatus = STATUS_COUNTDOWN;

                    // The old timer is cancelled before it is replaced, so that two timers do not
                    // write to the same TextView.
                    countDownTime.cancel();
                    countDownTime = new MiningCountDownTimer(data.getData().getCountDown(), 1 * 1000);
                    countDownTime.start();
                } else {
                    ToastUtils.show(data.getMsg());
                }
            }

        }
    };
    private String format = "%02d:%02d:%02d";

    private void receiveMining() {
        loaderManager.restartLoader(receiveMiningCallback.hashCode(), null, receiveMiningCallback);
    }

    private void showReceiveFailDialog(MiningInfoBean.DataBean dataBean) {
        miningDialog.setContent(0, dataBean.getTitle(), dataBean.getDesc(), dataBean.getCoins());
        miningDialog.show();
    }

    private void showReceiveSuccessDialog(MiningInfoBean.DataBean dataBean) {
        miningDialog.setContent(1, dataBean.getTitle(), dataBean.getDesc(), dataBean.getCoins());
        miningDialog.show();
    }

    private class MiningCountDownTimer extends CountDownTimer {
        public MiningCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For 5,430,000 ms: 5430 s gives hour 1, minute 90 % 60 = 30 and second 5430 % 60 =
            // 30, which displays as 01:30:30.
            int hour = (int) (millisUntilFinished / 1000 / 60 / 60 % 60);
            int minute = (int) (millisUntilFinished / 1000 / 60 % 60);
            int secend = (int) (millisUntilFinished / 1000 % 60);
            txtId_status.setText(String.format(format, hour, minute, secend));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the claim becomes available, so the next tap calls
            // receiveMining.
            currentStatus = STATUS_RECEIVE;
            txtId_status.setText("立即领取");
        }
    }

    /**
     * Must be called before any tap or dialog callback. When AppConfig.AppFlags is false, no
     * status load runs and the banner stays hidden.
     */
    public void init(LoaderManager loaderManager, LoadingListener loadingListener) {
        this.loaderManager = loaderManager;
        this.loadingListener = loadingListener;
        if (AppConfig.AppFlags) {
            loaderManager.restartLoader(miningInfoLoaderCallbacks.hashCode(), null, miningInfoLoaderCallbacks);
        }
    }


    private LoaderManager.LoaderCallbacks<MiningInfoBean> miningInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<MiningInfoBean>() {
        @Override
        public Loader<MiningInfoBean> onCreateLoader(int id, Bundle args) {
            return new MiningInfoLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<MiningInfoBean> loader) {

        }

        public void handleResult(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            loadingListener.dismissLoading();
            if (data != null) {
                if (data.getRc() == 0) {
                    layId_root.setVisibility(VISIBLE);
                    // isCountDown chooses between timing down for getCountDown milliseconds and
                    // offering the claim at once.
                    if (data.getData().isCountDown()) {
                        currentStatus = STATUS_COUNTDOWN;
                        countDownTime.cancel();
                        countDownTime = new MiningCountDownTimer(data.getData().getCountDown(), 1 * 1000);
                        countDownTime.start();
                    } else {
                        currentStatus = STATUS_RECEIVE;
                        txtId_status.setText("立即领取");
                    }
                }
            }
        }
    };

    /**
     * A CountDownTimer keeps ticking until it is cancelled, so the host should call this when the
     * view is torn down.
     */
    public void onDestory() {
        if (countDownTime != null) {
            countDownTime.cancel();
        }
    }

    @Override
    public void onReceive() {
        notifyServerReceiveResult();
    }

    public interface LoadingListener {
        void showLoading();

        void dismissLoading();
    }
}
