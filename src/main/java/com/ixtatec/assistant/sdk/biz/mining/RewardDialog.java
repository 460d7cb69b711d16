package com.ixtatec.assistant.sdk.biz.mining;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

/**
 * The mining reward dialog. With mode 1 (coins ready) its button claims them through the listener;
 * with mode 0 it only closes.
 */
public class RewardDialog extends Dialog implements View.OnClickListener {
    private final OnReceiveListener listener;
    private final TextView titleText;
    private final TextView descText;
    private final TextView coinsText;
    private final TextView receiveButton;
    private int mode;

    public RewardDialog(Context context, OnReceiveListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        setContentView(R.layout.mining_reward_dialog);
        titleText = (TextView) findViewById(R.id.tv_reward_title);
        descText = (TextView) findViewById(R.id.tv_reward_desc);
        coinsText = (TextView) findViewById(R.id.tv_reward_coins);
        receiveButton = (TextView) findViewById(R.id.tv_reward_receive);
        receiveButton.setOnClickListener(this);
    }

    /**
     * mode 1: the coins can be taken now; mode 0: not yet.
     */
    public void setContent(int mode, String title, String desc, int coins) {
        this.mode = mode;
        titleText.setText(title);
        descText.setText(desc);
        coinsText.setText(coins > 0 ? "+" + coins : "");
        receiveButton.setText(mode == 1 ? "领取" : "知道了");
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mode == 1) {
            listener.onReceive();
        }
    }

    public interface OnReceiveListener {
        /**
         * The user confirmed the claim.
         */
        void onReceive();
    }
}
