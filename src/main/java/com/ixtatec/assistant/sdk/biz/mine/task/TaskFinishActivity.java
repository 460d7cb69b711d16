package com.ixtatec.assistant.sdk.biz.mine.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskRewardsBean;

/**
 * Shows the rewards just taken for finished tasks, with the coins they brought.
 */
public class TaskFinishActivity extends Activity {
    private static final String EXTRA_REWARDS = "rewards";

    /**
     * Opens the screen for the claimed rewards. The second argument is not used; fromTask is kept
     * with the extras.
     */
    public static void start(Context context, Bundle extras, TaskRewardsBean rewards, boolean fromTask) {
        Intent intent = new Intent(context, TaskFinishActivity.class);
        intent.putExtra(EXTRA_REWARDS, rewards);
        intent.putExtra("fromTask", fromTask);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_task_finish);
        TaskRewardsBean rewards = (TaskRewardsBean) getIntent().getSerializableExtra(EXTRA_REWARDS);
        StringBuilder text = new StringBuilder();
        for (TaskRewardsBean.DataBean.RewardsBean reward : rewards.getData().getRewards()) {
            text.append(reward.getDesc()).append('\n');
        }
        ((TextView) findViewById(R.id.tv_finish_rewards)).setText(text.toString().trim());
        ((TextView) findViewById(R.id.tv_finish_coins)).setText(getString(R.string.mine_task_finish_coins,
                rewards.getData().getCoins(), rewards.getData().getUserCoins()));
        findViewById(R.id.tv_finish_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
