/*
 * Shows a list of incentive tasks, with install tasks first and run tasks after them, along with
 * animated totals for cooldown reduction and trial add time. onCreate wires the views and
 * subscribes to IncentiveTaskManager's change listener. loadTasks then starts two loaders: one
 * caches the server time in serverTime, and the other rebuilds the adapter from
 * IncentiveTaskManager's lists. Every row's lock state, remaining time and button enabling depend
 * on that cached server time, which fetchServerTime also pushes into IncentiveTaskManager. Tapping
 * unlock records a pending package and task tag and may start a countdown. The next onResume
 * reports that run task as finished, passing a flag that depends on whether the countdown has
 * completed.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.download.view.DownloadButton;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.DownloadTaskUtils;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveGate;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveTaskManager;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveInstallTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveRunTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.widgets.RiseNumberTextView;
import com.ixtatec.assistant.sdk.biz.other.loader.IncentiveTaskLoader;
import com.ixtatec.assistant.sdk.biz.other.loader.ServerTimeLoader;
import com.ixtatec.assistant.terrariabox.startmotor.activity.DownloadManagerActivity;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinTestGroupActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = JoinTestGroupActivity.class.getSimpleName();
	private TextView payText;
	private RiseNumberTextView activeTimeText;
	private RiseNumberTextView freezeTimeText;
	private ListView taskListView;
	private TaskListAdapter taskAdapter;
	private ProgressRelativeLayout progressLayout;
	/**
	 * Package of the task most recently tapped; set only by setPendingTask and read in onResume,
	 * where null or empty means nothing is pending.
	 */
	private String pendingPkgName = null;
	/**
	 * Backing list for the adapter; rebuilt by updateTasks with install tasks first, followed by
	 * run tasks.
	 */
	private List<IncentiveTask> tasks = new ArrayList<>();
	private String taskTag;
	/**
	 * Keyed by task tag (the task id as a string): false while that task's countdown runs, true
	 * once it has finished, and absent if no countdown was started.
	 */
	private Map<String, Boolean> clickedMap = new HashMap<>();
	/**
	 * Only one countdown exists at a time; starting another cancels the previous one.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Null until the server-time loader delivers a usable value; later deliveries that are empty
	 * or "null" leave the previous value in place.
	 */
	private String serverTime;


	/**
	 * 加载任务列表的loader
	 */
	private final LoaderManager.LoaderCallbacks<List<IncentiveInstallTask>> installLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<IncentiveInstallTask>>() {
		@Override
		public Loader<List<IncentiveInstallTask>> onCreateLoader(int id, Bundle args) {
			return new IncentiveTaskLoader(JoinTestGroupActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<List<IncentiveInstallTask>> loader, List<IncentiveInstallTask> tasks) {
			// Delegates to handleTasksLoaded, which ignores the delivered list and reads
			// IncentiveTaskManager's current install and run tasks instead.
			handleTasksLoaded(loader, tasks);
		}

		public void handleTasksLoaded(Loader<List<IncentiveInstallTask>> loader, List<IncentiveInstallTask> tasks) {
			// Skips all view work once the activity is closing, because the result can arrive
			// after finish().
			if (isFinishing())
				return;
			progressLayout.showContent();
			try {
				// Any exception while rebuilding the list switches the layout to its error state;
				// the error button calls loadTasks again through ReloadClickListener.
				taskAdapter.updateTasks(IncentiveTaskManager.getInstallTasks(), IncentiveTaskManager.getRunTasks());
			} catch (Exception e) {
				e.printStackTrace();
				progressLayout.showError(R.drawable.progress_error_icon, getResources().getString(R.string.progressActivityErrorButton),
						getResources().getString(R.string.progressActivityErrorContentPlaceholder), getResources().getString(R.string.progressActivityErrorButton),
						new ReloadClickListener());
			}
		}

		@Override
		public void onLoaderReset(Loader<List<IncentiveInstallTask>> loader) {
		}
	};

	private final LoaderManager.LoaderCallbacks<String> serverTimeLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			return new ServerTimeLoader(JoinTestGroupActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String time) {
			handleServerTime(loader, time);
		}

		private void handleServerTime(Loader<String> loader, String time) {
			try {
				// String.valueOf turns a null time into "null", so this one check rejects null,
				// the literal "null" and the empty string alike.
				if (!TextUtils.isEmpty(String.valueOf(time)) && !TextUtils.equals("null", String.valueOf(time))) {
					serverTime = String.valueOf(time);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {
		}
	};

	/**
	 * With retry true, the loader is restarted asynchronously, so the value returned is still the
	 * previously cached one. The cached value, even when null, is pushed into IncentiveTaskManager
	 * on every call.
	 */
	private String fetchServerTime(boolean retry) {
		if (retry)
			getSupportLoaderManager().restartLoader(serverTimeLoaderCallbacks.hashCode(), null, serverTimeLoaderCallbacks);
		IncentiveTaskManager.setCurrentTime(serverTime);
		return serverTime;
	}


	/**
	 * Shared by onCreate and the error screen's reload button. It shows the spinner, refreshes the
	 * server time and reloads the task list.
	 */
	private void loadTasks() {
		progressLayout.showLoading();
		fetchServerTime(true);
		getSupportLoaderManager().restartLoader(installLoaderCallbacks.hashCode(), null, installLoaderCallbacks);

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is handled here, and it closes the screen.
		switch (v.getId()) {
		case R.id.iv_setting_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity_jointestgroup);

		findViewById(R.id.iv_setting_back).setOnClickListener(this);
		payText = (TextView) findViewById(R.id.tv_pay);
		activeTimeText = (RiseNumberTextView) findViewById(R.id.tv_active_time);
		freezeTimeText = (RiseNumberTextView) findViewById(R.id.tv_freeze_time);
		taskListView = (ListView) findViewById(R.id.lv_task);
		progressLayout = (ProgressRelativeLayout) findViewById(R.id.progressLayId);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		taskAdapter = new TaskListAdapter();
		taskListView.setAdapter(taskAdapter);
		payText.setOnClickListener(this);
		// Totals are animated right away from IncentiveTaskManager's current values, before the
		// task list has finished loading.
		refreshPrice();
		animateNumber(freezeTimeText, IncentiveTaskManager.getTotalCooldownReduce());
		animateNumber(activeTimeText, IncentiveTaskManager.getTotalModTrialAddTime());
		// Keeps the list and both totals in step with IncentiveTaskManager. onDestroy clears this
		// listener, so the manager stops calling into a destroyed activity.
		IncentiveTaskManager.setListener(new IncentiveTaskManager.StateListener() {

			@Override
			public void onTasksChanged(List<IncentiveInstallTask> installTasks, List<IncentiveRunTask> runTasks, int totalCooldownReduce, int totalModTrialAddTime) {
				taskAdapter.updateTasks(installTasks, runTasks);
				animateNumber(freezeTimeText, totalCooldownReduce);
				animateNumber(activeTimeText, totalModTrialAddTime);
			}
		});
		loadTasks();

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("param_current_page", "JoinTestGroupActivity");
		properties.put("param_from_page", getIntent().getStringExtra("param_from_page"));
		// The task tag extra is read as an int, defaulting to 0, and reported as its decimal
		// string.
		properties.put("param_task_tag", getIntent().getIntExtra("param_task_tag", 0) + "");
		Analytics.reportEvent("action_page_show_resume", properties);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches from IncentiveTaskManager and stops any running countdown so its onFinish
		// cannot write to clickedMap afterwards.
		IncentiveTaskManager.clearListener();
		if (countDownTimer != null)
			countDownTimer.cancel();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with recordPageEnter in onResume to bracket the time spent on this page.
		Analytics.recordPageLeave("JoinTestGroupActivity", "");
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Runs only after setPendingTask has recorded both a package and a task tag, either
		// through an unlock tap or a receive tap on an install task.
		if (!TextUtils.isEmpty(pendingPkgName) && !TextUtils.isEmpty(taskTag)) {
			// The flag passed is false when this tag's countdown has finished (map value true) and
			// true otherwise, including when no countdown was ever started.
			if (clickedMap.containsKey(taskTag) && clickedMap.get(taskTag)) {
				IncentiveTaskManager.finishRunTask(pendingPkgName, taskTag, false);
			} else {
				IncentiveTaskManager.finishRunTask(pendingPkgName, taskTag, true);
			}
			// Refreshes the rows; the overridden notifyDataSetChanged also restarts the
			// server-time loader.
			taskAdapter.notifyDataSetChanged();
		}
		ActionReporter.reportPageResume("JoinTestGroupActivity");
		Analytics.recordPageEnter("JoinTestGroupActivity", "");
	}

	/**
	 * 重新加载
	 */
	private class ReloadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadTasks();
		}

	}


	private class TaskListAdapter extends BaseAdapter {

		/**
		 * Rebuilds the shared list in place, skipping null inputs, then refreshes the rows, which
		 * also restarts the server-time loader.
		 */
		private void updateTasks(List<IncentiveInstallTask> installTasks, List<IncentiveRunTask> runTasks) {
			if (tasks == null)
				tasks = new ArrayList<>();
			tasks.clear();
			if (installTasks != null) {
				tasks.addAll(installTasks);
			}
			if (runTasks != null) {
				// the first run task with status 0 or 2 becomes the current one, later ones are cleared
				boolean firstTask = true;
				// Run tasks before the first one with status 0 or 2 keep their existing flag. For
				// statuses [1, 0, 2], the first is left untouched, the second becomes current and
				// the third is cleared.
				for (IncentiveRunTask runTask : runTasks) {
					if (firstTask) {
						if (runTask.getTaskStatus() == 0 || runTask.getTaskStatus() == 2) {
							runTask.setCurrentTask(true);
							firstTask = false;
						}
					} else {
						runTask.setCurrentTask(false);
					}
				}

				tasks.addAll(runTasks);
			}
			notifyDataSetChanged();
		}


		public IncentiveTask getTask(int i) {
			return tasks.get(i);
		}

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int i) {
			return getTask(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are simply positions, so they change whenever the list is rebuilt.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TaskViewHolder holder;
			// Standard holder reuse: each row inflates its layout and binds its views only once,
			// then caches the holder in the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(JoinTestGroupActivity.this).inflate(R.layout.join_test_task_list_item, null);
				holder = new TaskViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TaskViewHolder) convertView.getTag();
			}
			// Both connectors are reset first because recycled rows may carry state from earlier
			// positions. The first row then hides its top connector and the last row hides its
			// bottom one.
			holder.topIndicator.setVisibility(View.VISIBLE);
			holder.bottomIndicator.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.topIndicator.setVisibility(View.INVISIBLE);
			}
			if (position == getCount() - 1) {
				holder.bottomIndicator.setVisibility(View.INVISIBLE);
			}

			// Positions are zero-based, but the shown index starts at 1.
			holder.indexText.setText(String.valueOf(position + 1));
			final IncentiveTask task = tasks.get(position);
			ImageLoader.loadWithPlaceholder(JoinTestGroupActivity.this,
					task.getGameIcon(),
					holder.iconView, android.R.drawable.sym_def_app_icon,
					android.R.drawable.sym_def_app_icon);

			holder.titleText.setText(task.getTargetDesc() + "\n" + task.getIncentiveDesc());
			// Clears any click handler a recycled row carried over before the row's state is
			// decided; a new one is attached further down.
			holder.unlockText.setOnClickListener(null);

			// Status 1 shows the unlock view, 2 the receive view, 3 the received view, and 0 a
			// locked state chosen by task type.
			switch (task.getTaskStatus()) {
			case 0:
				// An install task (type 1) in status 0 shows the download button instead of any
				// lock.
				if (task.getTaskType() == 1) {
					holder.showStatus(holder.appLockButton);
				} else {
					if (task.isCurrentTask()) {
						// Without a server time no wait can be computed, so the row shows the "no
						// server time" message in place of its status.
						if (TextUtils.isEmpty(fetchServerTime(false)) || TextUtils.equals(fetchServerTime(false), "null")) {
							holder.lockMaskText.setText(R.string.JoinTestGroupActivity_str_no_get_server_time);
							holder.showLockState(holder.lockMaskText);
						} else {
							// The previous row picks the timing rule. After an install task (type
							// 1), the wait is measured for this task's own package. Otherwise it
							// is measured from the previous task's perform time. With no previous
							// row there is nothing to wait for. A null remaining time means the
							// wait is over, so the unlock button is shown.
							IncentiveTask lastTask = position > 0 ? tasks.get(position - 1) : null;
							String timeRemaining = "";
							if (lastTask == null) {
								timeRemaining = null;
							} else if (lastTask.getTaskType() == 1) {
								if (!TextUtils.isEmpty(task.getGamePkgName())) {
									timeRemaining = IncentiveTaskManager.getTaskRemainingTime(task.getGamePkgName(), fetchServerTime(false));
								}
							} else if (!TextUtils.isEmpty(task.getGamePkgName())) {
								timeRemaining = IncentiveTaskManager.getRemainingTimeIfSameDay(lastTask.getPerformTime(), fetchServerTime(false));
							}
							if (timeRemaining == null) {
								holder.showStatus(holder.unlockText);
							} else {
								holder.lockTimerText.setText("剩余" + timeRemaining + "解锁");
								holder.showLockState(holder.lockTimerText);
							}
						}
					} else {
						// Position equals the previous row's one-based index, so the row at
						// position 3, shown as 4, reads 完成任务3即可解锁.
						holder.lockMaskText.setText("完成任务" + position + "即可解锁");
						holder.showLockState(holder.lockMaskText);
					}
				}
				break;
			case 1:
				holder.showStatus(holder.unlockText);
				break;
			case 2:
				holder.showStatus(holder.receiveText);
				break;
			case 3:
				holder.showStatus(holder.receivedText);
				break;
			}
			// This check runs after the switch and overrides the enabling done by showStatus, so
			// action buttons stay disabled until a server time is cached.
			if (TextUtils.isEmpty(fetchServerTime(false))) {
				holder.appLockButton.setEnabled(false);
				holder.unlockText.setEnabled(false);
				holder.receiveText.setEnabled(false);
			} else {
				holder.appLockButton.setEnabled(true);
				holder.unlockText.setEnabled(true);
				holder.receiveText.setEnabled(true);
			}


			// Describes the game to the download button as resource type 2, serialized to JSON.
			// Once installed, the button opens the download manager screen.
			ResourceDownloadInfo downloadInfo = DownloadTaskUtils.createResourceDownloadInfo(task.getGamePkgName(), 2, task.getGameName(), null,
					null, task.getGameIcon());

			holder.appLockButton.setDownloadInfo(task.getGamePkgName(), task.getGameName(), 2, task.getDownloadUrl(), JsonUtils.toJson(downloadInfo),
					new DownloadButton.OnInstallListener() {
						@Override
						public void onInstall() {
							startActivity(new Intent(JoinTestGroupActivity.this, DownloadManagerActivity.class));
						}
					});

			// Refreshes the rows and reports the tap; the task id is sent as the tag.
			holder.appLockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("param_current_page", "JoinTestGroupActivity");
					properties.put("param_widgets_desc", "tv_status_app_lock");
					properties.put("param_task_tag", String.valueOf(task.getTaskId()));
					Analytics.reportEvent("action_click_btn", properties);
				}

			});

			holder.unlockText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
					// Records this task as pending, using its id as the tag and its required play
					// time. The next onResume then reports the task as finished.
					setPendingTask(task.getGamePkgName(), String.valueOf(task.getTaskId()), task.getUserPlayTime());
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("param_current_page", "JoinTestGroupActivity");
					properties.put("param_widgets_desc", "tv_status_unlock");
					properties.put("param_task_tag", String.valueOf(task.getTaskId()));
					Analytics.reportEvent("action_click_btn", properties);
				}

			});
			// Clears the task's current flag and asks IncentiveTaskManager to advance its status.
			// For install tasks it also records a pending task with play time 0, so no countdown
			// starts.
			holder.receiveText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
					task.setCurrentTask(false);
					IncentiveTaskManager.updateTaskStatus(task.getTaskType(), task.getGamePkgName(), task.getTaskId());
					if (task.getTaskType() == 1) {
						setPendingTask(task.getGamePkgName(), String.valueOf(task.getTaskId()), 0);
					}
					ToastUtils.show("获取奖励");
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("param_current_page", "JoinTestGroupActivity");
					properties.put("param_widgets_desc", "tv_status_receive");
					properties.put("param_task_tag", String.valueOf(task.getTaskId()));
					Analytics.reportEvent("action_click_btn", properties);
				}

			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every refresh restarts the server-time loader and warns the user while no time is
			// cached. A newly loaded time only reaches the rows on a later refresh, because
			// handleServerTime does not refresh the list itself.
			if (TextUtils.isEmpty(fetchServerTime(true))) {
				ToastUtils.show(JoinTestGroupActivity.this.getString(R.string.JoinTestGroupActivity_str_no_get_server_time));
			}

			super.notifyDataSetChanged();
		}

		/**
		 * Holds two groups of row views. statusViews holds the action views, and lockViews holds
		 * the timer text, the mask text and the task container. showStatus and showLockState each
		 * leave exactly one view of their group visible.
		 */
		class TaskViewHolder {
			List<View> statusViews = new ArrayList<>();
			List<View> lockViews = new ArrayList<>();
			View topIndicator;
			View bottomIndicator;
			TextView indexText;
			TextView lockTimerText;
			TextView lockMaskText;
			View taskContainer;
			ImageView iconView;
			TextView titleText;
			TextView unlockText;
			TextView taskLockText;
			TextView receiveText;
			TextView receivedText;
			DownloadButton appLockButton;
			TextView detailsText;

			TaskViewHolder(View view) {
				topIndicator = view.findViewById(R.id.indicator_top);
				bottomIndicator = view.findViewById(R.id.indicator_bottom);
				indexText = (TextView) view.findViewById(R.id.tv_indicator);
				lockTimerText = (TextView) view.findViewById(R.id.tv_lock_timer_mask);
				lockMaskText = (TextView) view.findViewById(R.id.tv_lock_mask);
				taskContainer = view.findViewById(R.id.layId_task_container);
				lockViews.add(lockTimerText);
				lockViews.add(lockMaskText);
				lockViews.add(taskContainer);
				iconView = (ImageView) view.findViewById(R.id.iv_icon);
				titleText = (TextView) view.findViewById(R.id.tv_title);
				unlockText = (TextView) view.findViewById(R.id.tv_status_unlock);
				taskLockText = (TextView) view.findViewById(R.id.tv_status_task_lock);
				receiveText = (TextView) view.findViewById(R.id.tv_status_receive);
				receivedText = (TextView) view.findViewById(R.id.tv_status_received);
				appLockButton = (DownloadButton) view.findViewById(R.id.tv_status_app_lock);
				detailsText = (TextView) view.findViewById(R.id.tv_status_details);
				statusViews.add(unlockText);
				statusViews.add(taskLockText);
				statusViews.add(receiveText);
				statusViews.add(receivedText);
				statusViews.add(appLockButton);
				statusViews.add(detailsText);
			}

			/**
			 * show appropriate incentive state
			 *
			 * @param view 要显示的状态控件
			 */
			void showStatus(View view) {
				// Shows only the given action view, enables it, and switches the lock group to the
				// task container so the action area is visible.
				for (View iteratorView : statusViews) {
					iteratorView.setVisibility(View.GONE);
				}
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				showLockState(taskContainer);
			}

			void showLockState(View view) {
				for (View iteratorView : lockViews) {
					iteratorView.setVisibility(View.GONE);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Animates the text view counting up to the given number over 1500 ms; used for both totals.
	 */
	public static void animateNumber(RiseNumberTextView textView, int number) {
		textView.withNumber(number);
		textView.setDuration(1500);
		textView.start();
	}


	/**
	 * Stores the package and tag for onResume. A countdown starts only when
	 * IncentiveGate.verifyTask fails and a non-zero play time was given.
	 */
	private void setPendingTask(String pkgName, String taskTag, int playTime) {
		this.taskTag = taskTag;
		this.pendingPkgName = pkgName;
		if (!IncentiveGate.verifyTask(pkgName, taskTag, playTime)) {
			if (playTime != 0) {
				startUnlockCountdown(playTime, taskTag);
			}
		}
	}

	/**
	 * The second parameter receives the task tag, not a package name, and it is used as the
	 * clickedMap key. Play time is in seconds, so 30 gives a single 30000 ms timer whose onFinish
	 * marks the tag true.
	 */
	private void startUnlockCountdown(int countdownTime, final String pkgName) {
		// A tag whose countdown has already finished is never restarted, while a tag that is still
		// false starts a fresh timer.
		if (!clickedMap.containsKey(pkgName) || !clickedMap.get(pkgName)) {
			clickedMap.put(pkgName, false);
			// Cancelling the previous timer leaves that task's map entry false, so its onResume
			// later passes true.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			countDownTimer = new CountDownTimer(countdownTime * 1000, countdownTime * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					clickedMap.put(pkgName, true);
				}
			};
			countDownTimer.start();

		}
	}

	/**
	 * 显示金额数量
	 */
	private void refreshPrice() {
		// Any failure while reading the price, including a null result, is logged, and the text
		// keeps its previous value.
		try {
			payText.setText(AppUtils.getDialogByPageId(-100).getShowPrice());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
