/*
 * Shows a scrollable list of reward tasks, loads it through the support LoaderManager and lets the
 * user claim rewards, start a mining reward or launch a task's action. onCreate loads the list
 * once behind a full-screen spinner. Each result that reaches handleTasks schedules another silent
 * reload on the main handler. onResume, pull-to-refresh, finished countdowns and successful claims
 * also reload, and each sets needReload first so the rows are replaced. TaskListAdapter picks a
 * row layout from each task's show type and wires every status button through bindStatusButton,
 * which also owns the per-task countdown timers in countDownTimers; claims go through the reward
 * loader or the two mining loaders and the reward dialog, whose receive action comes back through
 * onReceive.
 */
package com.ixtatec.assistant.sdk.biz.mine.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.TaskListLoader;
import com.ixtatec.assistant.TaskRewardLoader;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.ad.AdDownloadStatusHelper;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean.TasksBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean.TasksBean.RewardsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskRewardsBean;
import com.ixtatec.assistant.sdk.biz.mining.MiningInfoLoader;
import com.ixtatec.assistant.sdk.biz.mining.MiningReceiveLoader;
import com.ixtatec.assistant.sdk.biz.mining.RewardDialog;
import com.ixtatec.assistant.sdk.biz.mining.bean.MiningInfoBean;
import com.ixtatec.assistant.sdk.sandprovider.PluginProvider;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.XRefreshView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.library.widgets.pulltorefresh.smileyloadingview.SmileyHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListActivity extends BaseActivity implements AdDownloadStatusHelper.AdStatusObserver, RewardDialog.OnReceiveListener {

    /**
     * Set to this activity in onCreate before any view or loader uses it; used for layout
     * managers, the smiley header, the reward loader and image loading.
     */
    private Context context;

    /**
     * Full-screen container that switches between loading, error and content states; its loading
     * state is shown only when loadTasks gets needReset true.
     */
    private ProgressRelativeLayout progressLayout;

    private TextView titleView;

    private TextView adStatusButton;

    private ConstraintLayout adStatusLayout;

    private ListView listView;

    private XRefreshView refreshView;

    private TaskListAdapter taskAdapter;

    /**
     * Replaced with a new adapter each time a show type 2 row is bound.
     */
    private TaskItemAdapter taskItemAdapter;

    private RewardDialog miningDialog;

    /**
     * Rows shown by TaskListAdapter in order; the first row may be the synthetic login header that
     * handleTasks inserts. Only handleTasks clears it, and only when needReload is set.
     */
    private List<TaskListBean> taskList = new ArrayList<>();

    /**
     * Filled by onTick with hours, minutes and seconds, each padded to two digits.
     */
    private String countDownFormat = "剩余时间: %02d:%02d:%02d";

    /**
     * Keyed by taskTypeId, so each task type has at most one timer in the map; onDestroy cancels
     * every timer in it so none can call loadTasks after the activity is gone.
     */
    private Map<Integer, TaskCountDownTimer> countDownTimers = new HashMap<>();

    /**
     * Sent with each reward request in loadTaskReward and reset to an empty string after a
     * successful claim.
     */
    private String taskId;

    /**
     * Set before every reload that should replace the rows rather than append to them; handleTasks
     * reads it and resets it to false.
     */
    private boolean needReload;

    /**
     * Task whose status button was last tapped while its status was 2; loadTaskReward reads its
     * taskTypeId.
     */
    private TaskListBean selectedTask;

    private String testRewardText;

    /**
     * Callbacks for the task list loader. loadTasks uses this object's hashCode as the loader id,
     * so every restart reuses one id and replaces the earlier list request instead of running a
     * second one beside it.
     */
    private final LoaderManager.LoaderCallbacks<TaskListsBean> taskLoaderCallbacks = new LoaderManager.LoaderCallbacks<TaskListsBean>() {

        @Override
        public Loader<TaskListsBean> onCreateLoader(int id, Bundle args) {
            // args is always null here because loadTasks passes no bundle.
            return new TaskListLoader(TaskListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<TaskListsBean> loader, TaskListsBean data) {
            handleTasks(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TaskListsBean> loader) {
        }
    };

    /**
     * Bound to the main looper so the periodic refresh runs on the UI thread, where the loaders
     * and list views are touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted by scheduleRefresh and run as a silent pull-to-refresh; that reload's result
     * schedules the next run, so refreshes keep repeating while the activity is not paused.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshListener.onRefresh(true);
        }
    };

    /**
     * Callbacks for the mining receive check started from onReceive; creating the loader shows the
     * loading dialog that handleMiningCheck dismisses.
     */
    private LoaderManager.LoaderCallbacks<MiningInfoBean> miningCheckCallbacks = new LoaderManager.LoaderCallbacks<MiningInfoBean>() {
        @Override
        public Loader<MiningInfoBean> onCreateLoader(int id, Bundle args) {
            // Runs only when a new loader is created, which restartLoader does on every
            // checkMiningStatus call, so each check shows the loading dialog.
            showLoading();
            return new MiningReceiveLoader(TaskListActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            handleMiningCheck(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<MiningInfoBean> loader) {
        }
    };

    /**
     * Read only by refreshRunnable; the pull header gets the equivalent listener set in
     * initRefresh. Passing false to loadTasks keeps the current rows visible while the reload
     * runs.
     */
    private XRefreshView.SimpleXRefreshListener refreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isSilence) {
            super.onRefresh(isSilence);
            needReload = true;
            loadTasks(false);
        }


        @Override
        public void onLoadMore(boolean isSilence) {
            super.onLoadMore(isSilence);
        }
    };

    /**
     * Callbacks for the mining info request started when a mining task's claim button is tapped;
     * handleMiningInfo dismisses the loading dialog shown here.
     */
    private LoaderManager.LoaderCallbacks<MiningInfoBean> miningLoaderCallbacks = new LoaderManager.LoaderCallbacks<MiningInfoBean>() {
        @Override
        public Loader<MiningInfoBean> onCreateLoader(int id, Bundle args) {
            showLoading();
            return new MiningInfoLoader(TaskListActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<MiningInfoBean> loader, MiningInfoBean data) {
            handleMiningInfo(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<MiningInfoBean> loader) {
        }
    };

    /**
     * Callbacks for the reward claim started by loadTaskReward; args carries taskTypeId and
     * taskId.
     */
    private final LoaderManager.LoaderCallbacks<TaskRewardsBean> rewardLoaderCallbacks = new LoaderManager.LoaderCallbacks<TaskRewardsBean>() {

        @Override
        public Loader<TaskRewardsBean> onCreateLoader(int id, Bundle args) {
            return new TaskRewardLoader(context, args);
        }

        @Override
        public void onLoadFinished(Loader<TaskRewardsBean> loader, TaskRewardsBean data) {
            handleRewardResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TaskRewardsBean> loader) {
        }
    };

    /**
     * Order matters: the content view is set before any findViewById, initRefresh assigns listView
     * before the adapter is attached, and the adapter exists before loadTasks so handleTasks can
     * notify it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_task_list);
        context = this;
        initTitle();
        progressLayout = findViewById(R.id.progressLayId);
        initViews();
        initRefresh(); //初始化列表
        taskAdapter = new TaskListAdapter();
        listView.setAdapter(taskAdapter);
        // First load shows the full-screen loader. needReload is still false, so handleTasks
        // appends to the empty list and may put the login header first.
        loadTasks(true);
        // Registration uses the application context, and onDestroy unregisters with the same
        // context.
        AdDownloadStatusHelper.register(getApplicationContext());
        AdDownloadStatusHelper.addObserver(this);
        // The dialog reports the user's receive action back through onReceive on this activity.
        miningDialog = new RewardDialog(this, this);
    }

    private void initViews() {
        adStatusLayout = findViewById(R.id.layId_ad_status);
        titleView = findViewById(R.id.txtId_title);
        adStatusButton = findViewById(R.id.txtId_ad_status);
    }

    /**
     * bundle becomes the intent extras. initTitle later calls getExtras() and reads an optional
     * "title" entry, so callers must pass a bundle.
     */
    public static void start(Context context, Bundle bundle) {
        Intent starter = new Intent(context, TaskListActivity.class);
        starter.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context, such as the application context used by the ad banner buttons.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdDownloadStatusHelper.unregister(getApplicationContext());
        // Cancelling stops pending onTick and onFinish callbacks, which would otherwise write to
        // views and restart the list loader after destruction.
        for (TaskCountDownTimer timer : countDownTimers.values()) {
            timer.cancel();
        }
        countDownTimers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionReporter.reportPageEvent("page_end", "TaskListActivity", null);
        // Stops the periodic reload while the screen is in the background; the next result handled
        // by handleTasks after resuming schedules it again.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionReporter.reportPageEvent("page_start", "TaskListActivity", null);
        // Reloads only when rows are already shown. On the first resume after onCreate the list is
        // still empty and the initial load is already running, so no second request is made.
        if (taskList.size() > 0) {
            needReload = true;
            loadTasks(false);
        }
        // Hides the progress indicator that handleTaskAction leaves visible when a task launch
        // succeeded.
        hideProgress();
    }

    /**
     * Always stops the pull header, but replaces the screen with the error view only when there
     * are no rows; otherwise the old list stays visible. The retry button reloads with the
     * full-screen loading state.
     */
    private void showErrorState() {
        refreshView.stopRefresh();
        if (taskList.size() == 0) {
            progressLayout.showError(R.drawable.common_no_net_connect, getResources().getString(R.string.progressActivityErrorButton),
                    getResources().getString(R.string.common_no_net), getResources().getString(R.string.progressActivityErrorButton), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            loadTasks(true);
                        }
                    });
        }
    }

    /**
     * Adapts taskList to the ListView, one row per TaskListBean, with the row layout chosen by the
     * task's show type.
     */
    private class TaskListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskList.size();
        }

        /**
         * ListView needs every getItemViewType result to lie between 0 and this count minus one,
         * so show types must be 0 to 4, the values getView handles.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            return taskList.get(position).getShowType();
        }

        @Override
        public Object getItem(int i) {
            return taskList.get(i);
        }


        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Shows either the status label or the countdown for a row, styles the label by status and
         * wires its click. Status 6 shows the countdown, and statuses 1 to 5 each set their own
         * text and colours. Any other status leaves the label with the text and style a recycled
         * view already had.
         */
        private void bindStatusButton(final TaskListBean task, TextView statusView, TextView countDownView) {
            if (task.getStatus() == 6) {
                statusView.setVisibility(View.GONE);
                countDownView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
            }
            switch (task.getStatus()) {
                case 3:
                    statusView.setText("已完成");
                    statusView.setBackgroundColor(Color.WHITE);
                    statusView.setTextColor(getResources().getColor(R.color.c_99));
                    break;
                case 2:
                    statusView.setText("可领取");
                    statusView.setTextColor(Color.WHITE);
                    statusView.setBackground(getResources().getDrawable(R.drawable.community_selector_magic_tool_btn));
                    break;
                case 5:
                    statusView.setText("去完成");
                    statusView.setTextColor(getResources().getColor(R.color.app_main));
                    statusView.setBackground(getResources().getDrawable(R.drawable.mine_selector_task_status_do_task_btn));
                    break;
                case 1:
                    statusView.setText("进行中...");
                    statusView.setTextColor(getResources().getColor(R.color.app_main));
                    statusView.setBackgroundColor(Color.WHITE);
                    break;
                case 4:
                    statusView.setText("已结束");
                    statusView.setBackgroundColor(Color.WHITE);
                    statusView.setTextColor(getResources().getColor(R.color.c_99));
                    break;
                case 6:
                    // getView runs again on every rebind and refresh. Any timer already running
                    // for this taskTypeId or in this countdown view is cancelled first, so two
                    // timers never write into the same countdown view. The map keeps the latest
                    // timer per taskTypeId.
                    long remaining = task.getCountDownTime();
                    TaskCountDownTimer timer = countDownTimers.get(task.getTaskTypeId());
                    if (timer != null) {
                        timer.cancel();
                        // The same bean object means the row was only rebound, so the countdown
                        // continues from the stored end time instead of restarting. For example, a
                        // 60000 ms countdown rebound 10 s later continues with about 50000 ms.
                        // After a reload the beans are new objects, so getCountDownTime is used
                        // again.
                        if (timer.task == task) {
                            remaining = timer.endTime - SystemClock.elapsedRealtime();
                        }
                    }
                    // The view tag covers a recycled row view that last showed a different task
                    // type: its old timer sits under another taskTypeId key, so the lookup above
                    // would not find it.
                    Object viewTimer = countDownView.getTag();
                    if (viewTimer instanceof TaskCountDownTimer) {
                        ((TaskCountDownTimer) viewTimer).cancel();
                    }
                    // Counts down the time left of getCountDownTime() in milliseconds. When it
                    // finishes, it reloads the whole list.
                    TaskCountDownTimer countDownTimer = new TaskCountDownTimer(remaining, countDownView);
                    countDownTimer.task = task;
                    countDownTimer.start();
                    // Tagging the view lets the next bind of this recycled view find and cancel
                    // this timer.
                    countDownView.setTag(countDownTimer);
                    countDownTimers.put(task.getTaskTypeId(), countDownTimer);
                    break;
            }
            // The status is read from the bean when the button is tapped, not when it is bound.
            // With status 2, mining tasks go to the mining info loader and other tasks to the
            // reward loader through selectedTask. Status 5 runs the task's action, and taps at any
            // other status do nothing.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task.getStatus() == 2) {
                        selectedTask = task;
                        if (task.isMiningTask()) {
                            startMining(task);
                        } else {
                            loadTaskReward();
                        }
                    } else if (task.getStatus() == 5) {
                        handleTaskAction(task);
                    }
                }


            });
        }

        /**
         * Each recycled view keeps its holder in its tag. Because getItemViewType returns the show
         * type, a convertView handed in here was built for the same show type, so the cast to that
         * holder class matches.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TaskListBean task = taskList.get(position);
            switch (task.getShowType()) {
                case 3:
                    HeaderViewHolder headerViewHolder;
                    if (convertView == null) {
                        convertView = TaskListActivity.this.getLayoutInflater().inflate(R.layout.mine_item_task_header, null);
                        headerViewHolder = new HeaderViewHolder(convertView);
                        convertView.setTag(headerViewHolder);
                    } else {
                        headerViewHolder = (HeaderViewHolder) convertView.getTag();
                    }
                    // Header wording depends on whether the user is a tourist; handleTasks inserts
                    // this row only for users who are not logged in or are tourists.
                    if (AppUserConfig.getInstance().isTourist()) {
                        headerViewHolder.descView.setText(getString(R.string.mine_login_tourist));
                    } else {
                        headerViewHolder.descView.setText(getString(R.string.mine_login_normal));
                    }
                    headerViewHolder.loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows a login hint and closes this screen through the overridden
                            // finish.
                            ToastUtils.show(getString(R.string.mine_login_with_qq_or_wx));
                            finish();
                        }
                    });
                    break;
                case 1:
                    TrainingViewHolder trainingViewHolder;
                    if (convertView == null) {
                        convertView = TaskListActivity.this.getLayoutInflater().inflate(R.layout.mine_item_task_new_user_training, null);
                        trainingViewHolder = new TrainingViewHolder(convertView);
                        convertView.setTag(trainingViewHolder);
                    } else {
                        trainingViewHolder = (TrainingViewHolder) convertView.getTag();
                    }
                    trainingViewHolder.nameView.setText(task.getName());
                    trainingViewHolder.descView.setText(task.getDesc());
                    // The training row lists only the rewards of its first sub-task, so getTasks()
                    // must not be empty; layout mode 1 selects the regular reward item layout.
                    trainingViewHolder.rewardsList.setLayoutManager(new LinearLayoutManager(context));
                    trainingViewHolder.rewardsList.setAdapter(new RewardsAdapter(task.getTasks().get(0).getRewards(), 1));
                    bindStatusButton(task, trainingViewHolder.statusView, trainingViewHolder.countDownView);
                    break;
                case 0:
                    CashBackViewHolder cashBackViewHolder;
                    if (convertView == null) {
                        convertView = TaskListActivity.this.getLayoutInflater().inflate(R.layout.mine_item_task_cash_back, null);
                        cashBackViewHolder = new CashBackViewHolder(convertView);
                        convertView.setTag(cashBackViewHolder);
                    } else {
                        cashBackViewHolder = (CashBackViewHolder) convertView.getTag();
                    }
                    cashBackViewHolder.cashBackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUserConfig.getInstance().isAppIsLogin()) {
                            }
                        }
                    });
                    cashBackViewHolder.nameView.setText(task.getName());
                    cashBackViewHolder.tipsView.setText(Html.fromHtml(task.getDesc()));
                    // setFlags replaces all of the paint's flags with the underline flag, which
                    // clears anti-aliasing, so the next line turns it back on.
                    cashBackViewHolder.cashBackView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    cashBackViewHolder.cashBackView.getPaint().setAntiAlias(true);
                    cashBackViewHolder.descView.setText(task.getDesc());
                    bindStatusButton(task, cashBackViewHolder.statusView, cashBackViewHolder.countDownView);
                    break;
                case 2:
                    TaskWithListViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = TaskListActivity.this.getLayoutInflater().inflate(R.layout.mine_item_task_with_list, null);
                        viewHolder = new TaskWithListViewHolder(convertView);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (TaskWithListViewHolder) convertView.getTag();
                    }
                    viewHolder.nameView.setText(task.getName());
                    viewHolder.tipsView.setText(Html.fromHtml(task.getDesc()));
                    // tipsView gets the description parsed as HTML and is hidden when the
                    // description is empty, while descView gets the raw text.
                    viewHolder.tipsView.setVisibility(TextUtils.isEmpty(task.getDesc()) ? View.GONE : View.VISIBLE);
                    viewHolder.descView.setText(task.getDesc());
                    bindStatusButton(task, viewHolder.statusView, viewHolder.countDownView);
                    // Returning false from canScrollVertically keeps the nested list from
                    // scrolling by itself, so vertical drags go to the outer ListView.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                        
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    viewHolder.taskList.setLayoutManager(layoutManager);
                    List<TasksBean> tasks = task.getTasks();
                    List<TasksBean> showTasks = new ArrayList<>();
                    // The collapsed view picks at most one sub-task; the loop body ends in break,
                    // so it runs at most once and only skips an empty list. If the first sub-task
                    // is received or not done, the first sub-task that is not done is shown, or
                    // none when all are done. Otherwise the first one, done but not yet received,
                    // is shown. Example: [done and received, not done, not done] shows the second;
                    // [done and not received, ...] shows the first.
                    for (int i = 0; i < tasks.size(); i++) {
                        if (tasks.get(0).isReceived() || !tasks.get(0).isDone()) {
                            for (int j = 0; j < tasks.size(); j++) {
                                if (!tasks.get(j).isDone()) {
                                    showTasks.add(tasks.get(j));
                                    break;
                                }
                            }
                        } else {
                            showTasks.add(tasks.get(0));
                        }
                        break;
                    }
                    // The bean's isMoreTask flag decides whether the row is expanded; when it is,
                    // every sub-task is listed.
                    taskItemAdapter = new TaskItemAdapter(task.isMoreTask() ? tasks : showTasks);
                    viewHolder.taskList.setAdapter(taskItemAdapter);
                    viewHolder.moreIcon.setImageResource(task.isMoreTask() ?
                                                         R.drawable.sandbox_game_launch_arrow_up : R.drawable.sandbox_game_launch_arrow_down);
                    final TaskWithListViewHolder finalViewHolder = viewHolder;
                    // The flag is flipped on the bean itself, so the next bind of the same bean
                    // keeps the chosen state. The nested adapter is swapped directly, without
                    // notifying TaskListAdapter.
                    viewHolder.moreContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            task.setMoreTask(!task.isMoreTask());
                            finalViewHolder.moreIcon.setImageResource(task.isMoreTask() ?
                                                                      R.drawable.sandbox_game_launch_arrow_up : R.drawable.sandbox_game_launch_arrow_down);
                            if (task.isMoreTask()) {
                                finalViewHolder.taskList.setAdapter(new TaskItemAdapter(task.getTasks()));
                            } else {
                                // Same one-item selection as the bind above, so collapsing
                                // restores the collapsed view.
                                List<TasksBean> tasks = task.getTasks();
                                List<TasksBean> showTasks = new ArrayList<>();
                                for (int i = 0; i < tasks.size(); i++) {
                                    if (tasks.get(0).isReceived() || !tasks.get(0).isDone()) {
                                        for (int j = 0; j < tasks.size(); j++) {
                                            if (!tasks.get(j).isDone()) {
                                                showTasks.add(tasks.get(j));
                                                break;
                                            }
                                        }
                                    } else {
                                        showTasks.add(tasks.get(0));
                                    }
                                    break;
                                }
                                finalViewHolder.taskList.setAdapter(new TaskItemAdapter(showTasks));
                            }
                        }
                    });
                    break;
                // Show type 4 reuses the list layout but lists every sub-task through
                // TaskDetailAdapter and hides the expand control.
                case 4:
                    TaskWithListViewHolder viewHolder2;
                    if (convertView == null) {
                        convertView = TaskListActivity.this.getLayoutInflater().inflate(R.layout.mine_item_task_with_list, null);
                        viewHolder2 = new TaskWithListViewHolder(convertView);
                        convertView.setTag(viewHolder2);
                    } else {
                        viewHolder2 = (TaskWithListViewHolder) convertView.getTag();
                    }
                    viewHolder2.nameView.setText(task.getName());
                    viewHolder2.tipsView.setText(Html.fromHtml(task.getDesc()));
                    viewHolder2.tipsView.setVisibility(TextUtils.isEmpty(task.getDesc()) ? View.GONE : View.VISIBLE);
                    viewHolder2.descView.setText(task.getDesc());
                    bindStatusButton(task, viewHolder2.statusView, viewHolder2.countDownView);
                    LinearLayoutManager layoutManager2 = new LinearLayoutManager(context) {
                        
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                    viewHolder2.taskList.setLayoutManager(layoutManager2);
                    viewHolder2.taskList.setAdapter(new TaskDetailAdapter(task));
                    viewHolder2.moreContainer.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Lists sub-tasks for show type 2 rows; the constructor keeps the given list itself and makes
     * no copy of it.
     */
    private class TaskItemAdapter extends RecyclerView.Adapter {

        List<TasksBean> tasks = new ArrayList<>();

        public TaskItemAdapter(List<TasksBean> tasks) {
            this.tasks = tasks;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TaskItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        public TaskItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return new TaskItemViewHolder(getLayoutInflater().inflate(R.layout.mine_item_task_list_item, parent, false));
        }

        public void bindItem(TaskItemViewHolder holder, int position) {
            TasksBean task = tasks.get(position);
            // A done sub-task shows the received or the ready-to-receive icon, chosen by
            // isReceived; a sub-task that is not done shows the no-rewards icon.
            if (task.isDone()) {
                holder.iconView.setImageResource(task.isReceived() ? R.drawable.mine_icon_task_received : R.drawable.mine_icon_task_receive);
            } else {
                holder.iconView.setImageResource(R.drawable.mine_icon_task_no_rewards);
            }
            holder.descView.setText(task.getDesc());
            // A null reward description is formatted as an empty string, so the text never
            // contains "null".
            holder.rewardDescView.setText(String.format(getString(R.string.mine_task_reward_desc), task.getRewardDesc() == null ? "" : task.getRewardDesc()));
            if (!TextUtils.isEmpty(task.getCurrentSchedule())) {
                holder.doingView.setText(Html.fromHtml(task.getCurrentSchedule()));
            }
        }
    }

    /**
     * Used for show type 4 rows: every sub-task of the given task, drawn with the mining-style
     * icons and the sub-task status text instead of the schedule text.
     */
    private class TaskDetailAdapter extends TaskItemAdapter {

        private TaskListBean task;

        public TaskDetailAdapter(TaskListBean task) {
            super(task.getTasks());
            this.task = task;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TaskItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        @Override
        public void bindItem(TaskItemViewHolder holder, int position) {
            TasksBean taskItemBean = tasks.get(position);
            if (taskItemBean.isDone()) {
                holder.iconView.setImageResource(taskItemBean.isReceived() ? R.drawable.mine_icon_minetask_received : R.drawable.mine_icon_minetask_receive);
                // Done sub-tasks get the grey status colour and the others the main app colour,
                // set on every bind so recycled holders never keep the wrong colour.
                holder.doingView.setTextColor(getResources().getColor(R.color.c_99));
            } else {
                holder.iconView.setImageResource(R.drawable.mine_icon_minetask_no_rewards);
                holder.doingView.setTextColor(getResources().getColor(R.color.app_main));
            }
            holder.descView.setText(taskItemBean.getDesc());
            holder.rewardDescView.setText(String.format(getString(R.string.mine_task_reward_desc), taskItemBean.getRewardDesc() == null ? "" : taskItemBean.getRewardDesc()));
            // INVISIBLE keeps the label's space, so the row keeps its height with or without a
            // status text; clearing the text stops a recycled holder from showing an old one.
            if (!TextUtils.isEmpty(taskItemBean.getTaskStatusDesc())) {
                holder.doingView.setVisibility(View.VISIBLE);
                holder.doingView.setText(taskItemBean.getTaskStatusDesc());
            } else {
                holder.doingView.setVisibility(View.INVISIBLE);
                holder.doingView.setText("");
            }
        }
    }

    /**
     * One-second countdown for a status 6 row that writes the time left into its label; task and
     * endTime let bindStatusButton resume it when the same bean is rebound.
     */
    private class TaskCountDownTimer extends CountDownTimer {

        private TextView labelView;

        private TaskListBean task;

        private final long endTime;

        public TaskCountDownTimer(long millisInFuture, TextView labelView) {
            super(millisInFuture, 1000);
            this.labelView = labelView;
            // endTime is based on elapsedRealtime, which counts from boot and does not follow
            // wall-clock changes, so the remaining time computed from it stays steady.
            this.endTime = SystemClock.elapsedRealtime() + millisInFuture;
        }

        @Override
        public void onFinish() {
            needReload = true;
            loadTasks(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms gives 3725 s, which is hour 1, minutes 2 and second 5, shown as
            // 01:02:05.
            long seconds = millisUntilFinished / 1000;
            int hour = (int) (seconds / 60 / 60 % 60);
            int minutes = (int) (seconds / 60 % 60);
            int second = (int) (seconds % 60);
            String label = String.format(countDownFormat, hour, minutes, second);
            labelView.setText(label);
        }
    }


    /**
     * Views of the layout shared by show types 2 and 4, looked up once and stored as the row
     * view's tag.
     */
    private class TaskWithListViewHolder {

        private TextView nameView;

        private TextView statusView;

        private TextView descView;

        private TextView tipsView;

        private TextView countDownView;

        private TextView testTipView;

        private RecyclerView taskList;

        private LinearLayout moreContainer;

        private ImageView moreIcon;

        TaskWithListViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.txtId_task_name);
            statusView = itemView.findViewById(R.id.txtId_task_status);
            tipsView = itemView.findViewById(R.id.txtId_task_tips);
            descView = itemView.findViewById(R.id.txtId_task_desc);
            countDownView = itemView.findViewById(R.id.txtId_task_count_down);
            taskList = itemView.findViewById(R.id.list_tasks);
            moreContainer = itemView.findViewById(R.id.ll_task_more_item);
            moreIcon = itemView.findViewById(R.id.iv_task_more_item);
            testTipView = itemView.findViewById(R.id.tv_test_tip);
        }
    }

    /**
     * Views of the show type 1 training row, stored as the row view's tag.
     */
    private class TrainingViewHolder {

        private TextView nameView;

        private TextView statusView;

        private TextView descView;


        private TextView countDownView;

        private RecyclerView rewardsList;

        private TextView testTipView;

        TrainingViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.txtId_task_name);
            statusView = itemView.findViewById(R.id.txtId_task_status);
            descView = itemView.findViewById(R.id.txtId_task_desc);
            rewardsList = itemView.findViewById(R.id.listId_rewards);
            countDownView = itemView.findViewById(R.id.txtId_task_count_down);
            testTipView = itemView.findViewById(R.id.tv_test_tip);
        }
    }

    /**
     * Views of the show type 0 row, stored as the row view's tag.
     */
    private class CashBackViewHolder {

        private TextView nameView;

        private TextView statusView;

        private TextView descView;

        private TextView tipsView;

        private TextView countDownView;

        private TextView cashBackView;

        CashBackViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.txtId_task_name);
            statusView = itemView.findViewById(R.id.txtId_task_status);
            descView = itemView.findViewById(R.id.txtId_task_desc);
            tipsView = itemView.findViewById(R.id.txtId_task_tips);
            cashBackView = itemView.findViewById(R.id.txtId_cash_back);
            countDownView = itemView.findViewById(R.id.txtId_task_count_down);
        }
    }

    /**
     * Views of the show type 3 login header row.
     */
    private class HeaderViewHolder {

        private TextView loginButton;

        private TextView descView;


        HeaderViewHolder(View itemView) {
            loginButton = itemView.findViewById(R.id.btn_login);
            descView = itemView.findViewById(R.id.tv_description);
        }
    }

    /**
     * Each progress event shows the banner with the app name and disables the button, which shows
     * the percentage; for example 42 becomes "42%".
     */
    @Override
    public void onProgressChanged(int progress, String apkName) {
        Logger.debug("<ADDownload> %d ", progress);
        adStatusLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.main_tab_ad_desc, apkName));
        adStatusButton.setEnabled(false);
        adStatusButton.setText(progress + "%");
    }

    @Override
    public void onStatusChanged(String errMsg) {
        adStatusButton.setEnabled(true);
        adStatusLayout.setVisibility(View.VISIBLE);
        adStatusButton.setText("重试");
        titleView.setText(getString(R.string.main_tab_ad_desc, errMsg));
        adStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.mine_item_get_gold));
                TaskListActivity.start(getApplicationContext(), bundle);
            }
        });
    }

    /**
     * Hides the banner but sets up the button to install pkg, with verPkg in the title text.
     */
    @Override
    public void onDownloadComplete(final String pkg, String verPkg) {
        Logger.info("<ADDownload> %s ", pkg);
        adStatusButton.setEnabled(true);
        adStatusLayout.setVisibility(View.GONE);
        adStatusButton.setText("安装");
        titleView.setText(getString(R.string.main_tab_ad_desc, verPkg));
        adStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdDownloadStatusHelper.installAdPackage(pkg);
            }
        });
    }

    @Override
    public void onIdle() {
        Logger.info("<ADDownload> %s ", "onDownloadClear");
        adStatusButton.setEnabled(false);
        adStatusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInstalling(String packageName) {
        Logger.info("<ADDownload> %s ", "onReceiveReward");
        adStatusButton.setEnabled(true);
        adStatusButton.setText("领取");
        adStatusLayout.setVisibility(View.GONE);
        titleView.setText(getString(R.string.main_tab_ad_desc, packageName));
        adStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.mine_item_get_gold));
                TaskListActivity.start(getApplicationContext(), bundle);
            }
        });
    }


    /**
     * The title comes from the "title" extra or falls back to R.string.task_title. It is formatted
     * with the product name, so a title holding one %s gets the name inserted.
     * getIntent().getExtras() must not be null here.
     */
    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskListActivity.this.finish();
            }
        });
        String title = getIntent().getExtras().getString("title", getString(R.string.task_title));
        String curUserName = AppUserConfig.getInstance().getProductName();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(String.format(title, curUserName));
    }

    /**
     * Wires pull-to-refresh on the list: a pull sets needReload and reloads without the
     * full-screen loader. Load-more is passed straight to the base listener.
     */
    private void initRefresh() {
        listView = findViewById(R.id.listId_content);
        refreshView = findViewById(R.id.xf_refresh);
        refreshView.setEnabled(true);
        refreshView.setPullRefreshEnable(true);
        SmileyHeaderView header = new SmileyHeaderView(context);
        refreshView.setCustomHeaderView(header);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isSilence) {
                super.onRefresh(isSilence);
                needReload = true;
                loadTasks(false);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
            }
        });
    }

    /**
     * Handles every task list result and ignores it once the activity is finishing. showContent
     * and scheduleRefresh run before the result is checked, so a failed load also schedules the
     * next periodic reload.
     */
    private void handleTasks(Loader<TaskListsBean> loader, final TaskListsBean data) {
        if (isFinishing()) {
            return;
        }
        ActionReporter.reportPageEvent("page_success", "TaskListActivity", null);
        progressLayout.showContent();
        scheduleRefresh();
        try {
            // rc 0 is the only success code; any other value shows the error state, which keeps
            // existing rows visible if there are any.
            if (data.getRc() == 0) {
                // needReload marks a full replace rather than an append. Every caller that reloads
                // sets it first, so the old rows are cleared before the new page is added and rows
                // are not duplicated. The pull-to-refresh header is stopped here, or in
                // showErrorState on failure.
                if (needReload) {
                    needReload = false;
                    refreshView.stopRefresh();
                    taskList.clear();
                }
                // The login header goes only into an empty list, either the first load or right
                // after clearing, and only for users who are not logged in or are tourists, so it
                // is always the first row.
                if (taskList.size() == 0 && (!AppUserConfig.getInstance().isAppIsLogin()
                    || AppUserConfig.getInstance().isTourist())) {
                    TaskListBean taskListBean2 = new TaskListBean();
                    taskListBean2.setShowType(3);
                    taskList.add(taskListBean2);
                }
                testRewardText = data.getData().getTestRewardText();
                // Server rows are appended after any header. notifyDataSetChanged makes the
                // ListView rebind its rows, and the rebind restarts status 6 timers through
                // bindStatusButton.
                taskList.addAll(data.getData().getTaskList());
                taskAdapter.notifyDataSetChanged();
            } else {
                showErrorState();
            }
            // The server message is shown whatever the rc; a missing data block throws here and
            // lands in the catch below.
            if (data.getData().getShowMsg().isIsShow()) {
                ToastUtils.show(data.getData().getShowMsg().getMsg());
            }
        } catch (Exception e) {
            // Any exception, including a null result or a missing data block, ends in the error
            // state.
            showErrorState();
            e.printStackTrace();
        }
        // Stops the load-more indicator whether the load succeeded or failed.
        refreshView.stopLoadMore(false);
    }

    /**
     * Handles the reward claim result: it is ignored once finishing, and otherwise the loading
     * dialog from loadTaskReward is dismissed first.
     */
    private void handleRewardResult(Loader<TaskRewardsBean> loader, final TaskRewardsBean data) {
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        try {
            if (data.getRc() == 0) {
                // On success the list is reloaded so the claimed task shows its new status, and
                // installed ads are removed through the download helper.
                needReload = true;
                loadTasks(false);
                AdDownloadStatusHelper.removeInstalledAds();
                if (!TextUtils.isEmpty(taskId)) {
                    taskId = "";
                }
                // 领取奖品后通知奖励发放
                Bundle params = new Bundle();
                // The whole result is forwarded as a serializable under the key "params".
                params.putSerializable("params", data);
                CommonService.sendDataAction(params);
            } else if (data.getData().getShowMsg().isIsShow()) {
                ToastUtils.show(data.getData().getShowMsg().getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the result, including a null result, shows a generic
            // data error toast.
            ToastUtils.showRes(R.string.str_data_exception);
        }
    }

    /**
     * needReset true shows the full-screen loader, and false keeps the current rows. restartLoader
     * drops any earlier task list request under this id, so rapid refreshes deliver only the
     * latest result.
     */
    private void loadTasks(boolean needReset) {
        if (needReset) {
            progressLayout.showLoading();
        }
        getSupportLoaderManager().restartLoader(taskLoaderCallbacks.hashCode(), null, taskLoaderCallbacks);
    }

    /**
     * Does nothing until a status 2 tap sets selectedTask. The loading dialog shown here is
     * dismissed in handleRewardResult.
     */
    private void loadTaskReward() {
        if (selectedTask != null) {
            Bundle bundle = new Bundle();
            showLoading();
            bundle.putInt("taskTypeId", selectedTask.getTaskTypeId());
            bundle.putString("taskId", taskId);
            getSupportLoaderManager().restartLoader(rewardLoaderCallbacks.hashCode(), bundle, rewardLoaderCallbacks);
        }
    }

    /**
     * Shows a task's rewards as an icon and a description; layoutMode 0 picks the vertical item
     * layout and any other value the regular one.
     */
    private class RewardsAdapter extends RecyclerView.Adapter {

        private List<RewardsBean> rewards = new ArrayList<>();

        private int layoutMode;


        public RewardsAdapter(List<RewardsBean> rewards, int layoutMode) {
            this.rewards = rewards;
            this.layoutMode = layoutMode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RewardViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return rewards.size();
        }

        public RewardViewHolder createItemView(ViewGroup parent, int viewType) {
            int layoutId = R.layout.mine_item_rewards_item;
            if (layoutMode == 0) {
                layoutId = R.layout.mine_item_rewards_vertical_item;
            }
            return new RewardViewHolder(getLayoutInflater().inflate(layoutId, parent, false));
        }

        public void bindItem(RewardViewHolder holder, int position) {
            final RewardsBean reward = rewards.get(position);
            // Loads the reward picture from its URL into the row's icon through ImageLoader.
            ImageLoader.loadImage(context, reward.getPicUrl(), holder.iconView);
            holder.descView.setText(reward.getDesc());
        }
    }

    private class RewardViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;

        private TextView descView;


        public RewardViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_task_rewards_icon);
            descView = itemView.findViewById(R.id.txtId_task_tips);
        }
    }

    private class TaskItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;

        private TextView descView;

        private TextView doingView;

        private LinearLayout giftLayout;

        private TextView rewardDescView;

        public TaskItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            descView = itemView.findViewById(R.id.txtId_task_tips);
            doingView = itemView.findViewById(R.id.tv_task_doing);
            giftLayout = itemView.findViewById(R.id.layId_task_gift);
            rewardDescView = itemView.findViewById(R.id.tv_task_reward_desc);
        }
    }

    private void checkMiningStatus() {
        // Restarting under one fixed id replaces any check still running, so only the latest
        // result reaches handleMiningCheck.
        getSupportLoaderManager().restartLoader(miningCheckCallbacks.hashCode(), null, miningCheckCallbacks);
    }

    private void startMining(TaskListBean task) {
        // Every tap restarts the same loader id, so a second tap while a request runs replaces it.
        getSupportLoaderManager().restartLoader(miningLoaderCallbacks.hashCode(), null, miningLoaderCallbacks);
    }

    @Override
    public void onReceive() {
        checkMiningStatus();
    }

    private void showMiningSuccess(MiningInfoBean.DataBean data) {
        // Content type 1 is the success form and 0 the failure form of the same reused dialog.
        miningDialog.setContent(1, data.getTitle(), data.getDesc(), data.getCoins());
        miningDialog.show();
    }

    private void showMiningFailure(MiningInfoBean.DataBean data) {
        miningDialog.setContent(0, data.getTitle(), data.getDesc(), data.getCoins());
        miningDialog.show();
    }

    /**
     * rc 0 means the receive was accepted and the list is reloaded; otherwise the server message
     * is shown. A null result only dismisses the loading dialog.
     */
    private void handleMiningCheck(Loader<MiningInfoBean> loader, final MiningInfoBean data) {
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        if (data != null) {
            if (data.getRc() == 0) {
                needReload = true;
                loadTasks(false);
            } else {
                ToastUtils.show(data.getMsg());
            }
        }
    }

    /**
     * Chooses the dialog form from isIsSuccess. A null result only dismisses the loading dialog,
     * and a non-zero rc shows the server message instead of the dialog.
     */
    private void handleMiningInfo(Loader<MiningInfoBean> loader, final MiningInfoBean data) {
        if (isFinishing()) {
            return;
        }
        dismissLoading();
        if (data != null) {
            if (data.getRc() == 0) {
                if (data.getData().isIsSuccess()) {
                    showMiningSuccess(data.getData());
                } else {
                    showMiningFailure(data.getData());
                }
            } else {
                ToastUtils.show(data.getMsg());
            }
        }
    }

    /**
     * Runs the action of a status 5 task; users who are not logged in only see a login hint.
     * Action types other than the four handled below do nothing.
     */
    private void handleTaskAction(TaskListBean task) {
        if (!AppUserConfig.getInstance().isAppIsLogin()) {
            ToastUtils.showRes(R.string.mine_please_login);
            return;
        }
        switch (task.getActionType()) {
            case 100:
                // Hands result code 1001 back to the caller before this screen closes.
                setResult(1001);
                this.finish();
                break;
            case 111:
                Bundle bundle = new Bundle();
                // DailyTaskActivity gets the task's request URL under the key "API".
                bundle.putString("API", task.getRequestUrl());
                DailyTaskActivity.launch(TaskListActivity.this, bundle);
                break;
            case 10000:
                // The progress view is shown before each ad launch and hidden again only when the
                // launch returns false; after a launch that returns true, onResume hides it.
                showProgress();
                String targetId = null;
                // Picks the first sub-task that is neither received nor done; if none matches,
                // targetId stays null and is passed on as null.
                for (TasksBean taskBean : task.getTasks()) {
                    if (!taskBean.isReceived() && TextUtils.isEmpty(targetId) && !taskBean.isDone()) {
                        targetId = taskBean.getTaskId() + "";
                        break;
                    }
                }
                boolean result = PluginAdManager.launchAdTask(task, 2, targetId, 1);
                if (!result) {
                    hideProgress();
                }
                break;
            case 10002:
                showProgress();
                int multiId = 0;
                // Picks the first sub-task inside its time range; if none matches, multiId stays 0
                // and is sent as "0".
                for (TasksBean taskBean : task.getTasks()) {
                    if (taskBean.isInTimeRange()) {
                        multiId = taskBean.getTaskId();
                        break;
                    }
                }
                result = PluginAdManager.launchAdTask(task, 3, multiId + "", 0);
                if (!result) {
                    hideProgress();
                }
                break;
            case 10003:
                showProgress();
                // Uses the first sub-task's id, so getTasks() must not be empty for this action
                // type.
                result = PluginAdManager.launchAdTask(task, 1,
                        task.getTasks().get(0).getTaskId() + "", 0);
                if (!result) {
                    hideProgress();
                }
                break;
        }
    }

    @Override
    public void finish() {
        PluginProvider.releasePayLock();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void scheduleRefresh() {
        // Removing the pending runnable first keeps at most one refresh queued however often loads
        // finish. The interval is read as seconds; for example 30 becomes a 30000 ms delay.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, AdConfigStore.getRefreshInterval() * 1000);
    }
}
