/*
 * Runs downloads in the background as an Android service. Static methods wrap each request (start,
 * resume, retry, pause, delete) in a DownModel and post it with a numeric code to a handler on a
 * dedicated thread, which calls the shared DownloadManager. Download events come back through
 * DownloadCallBack, which forwards them to weakly held observers whose id matches the task or is
 * -1 and can also update a per-task notification. A content observer on the task table pushes
 * downloading and finished counts to count listeners, and broadcast receivers react to network
 * changes and notification actions. The static methods rely on onCreate having set serviceHandler,
 * instance and notificationManager first.
 */
package com.ixtatec.assistant.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;
import com.ixtatec.assistant.terrariabox.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @描述 类描述：后台下载服务的主要类，app直接与此类进行交互.
 */
public class DownloadService extends Service {

	/**
	 * 所有Observer集合
	 */
	private static List<WeakReference<Observer>> observers = new ArrayList<>();

	/**
	 * 下载数据库变化时遍历的监听集合
	 */
	static List<WeakReference<AccessToken.a>> contentObservers = new ArrayList<>();
	/**
	 * 下载中与下载完成计数的监听集合
	 */
	static List<WeakReference<CountListener>> progressListeners = new ArrayList<>();
	/**
	 * 游戏安装完成广播时遍历的监听集合
	 */
	private static List<WeakReference<AccessToken.a>> countListeners = new ArrayList<>();

	/**
	 * 所有任务通知的Builder集合
	 */
	private static Map<Integer, NotificationCompat.Builder> notificationBuilders = new ArrayMap<>();

	/**
	 * 后台线程handler，主要处理应用消息分发
	 */
	private static ServiceHandler serviceHandler;

	/**
	 * 用于分发应用监听的消息，由于Observer可能不是在主线程定义
	 */
	private final static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			try {
				// Expects msg.obj to be a DownloadInfoModel and msg.what to be the notification
				// id; any exception, such as a wrong object type or a missing extra, is caught and
				// printed so the main thread keeps running.
				DownloadInfoModel info = (DownloadInfoModel) msg.obj;
				int action = msg.what;
				bundle = new Bundle();
				bundle.putInt("status", info.getStatus());
				bundle.putString("game_id", info.getExtra().getString("game_id"));
				NotificationCompat.Builder mBuilder;
				// Reusing the cached builder for the same id means repeated messages update one
				// notification instead of creating several.
				if (notificationBuilders.containsKey(action)) {
					mBuilder = notificationBuilders.get(action);
				} else {
					// A new builder needs instance, so this only works after onCreate has run.
					mBuilder = new NotificationCompat.Builder(instance);
				}
				Intent intent = new Intent("com.ixtatec.assistant.downloader.self.service.DELETE_NOTIFICATION_ACTION");

				intent.putExtra("_id", info.getDownloadId());
				intent.putExtra("folder", info.getDir().getAbsolutePath());
				intent.putExtra("file_name", info.getExtra().getString("file_name"));

				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(instance, action, new Intent("com.ixtatec.assistant.downloader.self.service.CLICKED_DOWNLOADING_ACTION"), PendingIntent.FLAG_UPDATE_CURRENT);
				info.getStatus();
				// Only these four status values lead to a notification; for any other status
				// nothing is posted and no builder is cached.
				if (info.getStatus() == 109//
						|| info.getStatus() == 105//
						|| info.getStatus() == 108//
						|| info.getStatus() == 106) {
					if (!notificationBuilders.containsKey(action)) {
						notificationBuilders.put(action, mBuilder);
					}

					// Notifying with an id that is already shown replaces that notification in
					// place.
					notificationManager.notify(action, mBuilder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 具体的下载管理类
	 */
	private DownloadManager downloadManager;

	/**
	 * 处理通知栏相关的广播
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, "com.ixtatec.assistant.downloader.self.service.CLICK_DOWNLOAD_COMPLETE_NOTIFICATION_ACTION")) {
				try {
					String fileName = intent.getStringExtra("file_name");
					final String folder = intent.getStringExtra("folder");
					final String gameId = intent.getStringExtra("game_id");
					// The id defaults to 0 when the extra is missing, and it is narrowed to int,
					// so it must match the int id the notification was posted with.
					final long _id = intent.getLongExtra("_id", 0);
					// 点击通知后，通知栏不再显示该通知；
					notificationManager.cancel((int) _id);
					notificationBuilders.remove((int) _id);
					String filePath = folder + File.separator + fileName;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(action, "com.ixtatec.assistant.downloader.self.service.CLICKED_SANDBOX_GAME_INSTALLED_COMPLETE_NOTIFICATION_ACTION")) {

				// 通知栏点击
				Intent mIntent = new Intent();
				mIntent.putExtra("startActivityType", 10000);

			} else if (TextUtils.equals(action, "com.ixtatec.assistant.downloader.self.service.DELETE_NOTIFICATION_ACTION")) {
				// Dropping the builder together with the notification keeps cancelNotification
				// from acting on an id that is no longer shown.
				long _id = intent.getLongExtra("_id", 0);
				notificationManager.cancel((int) _id);
				notificationBuilders.remove((int) _id);
			} else if (TextUtils.equals(action, "com.ixtatec.assistant.notify.install.complete")) {
				// The game id is appended to DISTINCT_URI as a path segment to select that game's
				// task row.
				String gameId = intent.getStringExtra("gameId");
				Cursor c = getContentResolver().query(Uri.parse(DownloaderProvider.DISTINCT_URI.toString() + "/" + gameId), null, null, null, null);
				// A notification is posted only when a row exists for the game, and it reuses the
				// row's _id as its notification id.
				if (c != null && c.moveToNext()) {
					int mId = c.getInt(c.getColumnIndex("_id"));

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(instance)
							.setSmallIcon(R.mipmap.ic_launcher);
					notificationManager.notify(mId, mBuilder.build());

					// 保留builder
					notificationBuilders.put(mId, mBuilder);
				}
				synchronized (countListeners) {
                    for (int i = countListeners.size() - 1; i >= 0; i--) {
                        if (countListeners.get(i) == null) {
                            observers.remove(i);
                            continue;
                        }
                        AccessToken.a countListener = countListeners.get(i).get();
						if (countListener == null) {
                            observers.remove(i);
                            continue;
                        }

                        DownloadTaskInfo taskInfo = cursorToTaskInfo(c);
					}
				}


			}
		}
	};

	/**
	 * 监听网络变化，用来控制所有任务的下载
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络可用时恢复所有下载任务，否则暂停所有下载任务
			boolean flag = AppInviteContent.Builder
					.isNetworkConnected(getApplicationContext());
			// Both branches only post a message to serviceHandler, so the actual resume or pause
			// work runs on the service thread and not in the receiver.
			if (flag) {
				resumeAllDownloads();

				List<DownloadTaskInfo> infos = downloadManager.getTaskInfos();
			} else {
				pauseAllByNetworkChanged();
			}
		}
	};



	/**
	 * 参数定义
	 */
	public static class DownModel implements Serializable {
		// 下载任务ID
		private long downloadId;
		// 下载链接
		private String downLoadUrl;
		// 游戏ID
		private String gameId;
		// 保存目录
		private String destinationPath;
		// 文件名称
		private String fileName;
		// 是否可以在通知栏显示通知
		private boolean canNotification;
		// 扩展字段
		private Serializable extra;
		// 动作描述
		private String action;
		// 是否是插件应用
		private boolean isPluginApp;
		// 文件类型
		private int downloadFileType;

		/**
		 * 主构造函数
		 *
		 */
		public DownModel(
				long downloadId, String downLoadUrl, String gameId,
				String destinationPath, String fileName, boolean canNotification, int downloadFileType,
				Serializable extra, String action, boolean isPluginApp) {
			// Full constructor used by startDownload; every field is set from the arguments.
			this.downloadId = downloadId;
			this.downLoadUrl = downLoadUrl;
			this.destinationPath = destinationPath;
			this.fileName = fileName;
			this.canNotification = canNotification;
			this.extra = extra;
			this.action = action;
			this.gameId = gameId;
			this.isPluginApp = isPluginApp;
			this.downloadFileType = downloadFileType;

		}

		/**
		 * Shorter constructor used by the control requests: isPluginApp stays false and
		 * downloadFileType stays 0, because those requests need only the id, the notification flag
		 * and the action.
		 */
		public DownModel(
				long downloadId, String downLoadUrl, String gameId,
				String destinationPath, String fileName, boolean canNotification,
				Serializable extra, String action) {
			this.downloadId = downloadId;
			this.downLoadUrl = downLoadUrl;
			this.destinationPath = destinationPath;
			this.fileName = fileName;
			this.canNotification = canNotification;
			this.extra = extra;
			this.action = action;
			this.gameId = gameId;
		}
	}

	/**
	 * 将下载事件分发给已注册的Observer
	 */
	final class DownloadCallBack implements Observer {
		/**
		 * 下载任务ID
		 */
		private long downloadId;

		private NotificationManager mNotificationManager;

		private NotificationCompat.Builder mBuilder;

		/**
		 * 是否在通知栏显示通知
		 */
		private boolean canNotification = false;

		/**
		 * 主构造函数
		 *
		 */
		public DownloadCallBack(long downloadId) {
			// Without a manager and builder, canNotification stays false, so none of the
			// notification branches below run for this callback.
			this.downloadId = downloadId;
		}

		/**
		 *
		 * @param downloadId
		 * @param mNotificationManager
		 */
		public DownloadCallBack(long downloadId, NotificationManager mNotificationManager, Context mContext) {
			this.downloadId = downloadId;
			this.mNotificationManager = mNotificationManager;
			// One builder is made per callback and reused, so every later update redraws the same
			// notification.
			mBuilder = new NotificationCompat.Builder(mContext);
			canNotification = true;
		}

		/**
		 * 显示当前任务的通知
		 */
		private void showNotification() {
			// The notification id is the download id narrowed to int, keeping the low 32 bits; for
			// example 1700000000123 becomes -807049093. The same cast is used where notifications
			// are cancelled.
			mNotificationManager.notify((int) downloadId, mBuilder.build());
		}

		@Override
		public final long getDownloadId() {
			return downloadId;
		}

		/**
		 * 分发下载完成消息
		 */
		@Override
		public final void onCompleted(Bundle bundle) {
			// Dispatch rule shared by every callback below: each live observer whose id equals
			// this task's id, or equals -1 (meaning all tasks), gets the event. Cleared weak
			// references are skipped but not removed. An observer must not register another
			// observer during the callback, because adding to the list while it is being iterated
			// throws ConcurrentModificationException.
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}

					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onCompleted(bundle);
						if (canNotification) {
							// Requires the bundle to carry a DownloadInfoModel under
							// "download_extra"; its name is used in the ticker.
							DownloadInfoModel downloadInfo = (DownloadInfoModel) bundle
									.getSerializable("download_extra");
							mBuilder.setContentText("Download Complete");
							// A maximum of 0 with indeterminate false removes the progress bar
							// from the finished notification.
							mBuilder.setProgress(0, 0, false);
							mBuilder.setTicker(downloadInfo.getName()
									+ " download Complete");
							// The notification is updated only in the matching-id branch, so
							// catch-all observers never touch it.
							showNotification();
						}
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onCompleted(bundle);
					}
				}
			}
		}

		/**
		 * 分发连接服务器消息
		 */
		@Override
		public final void onConnected(long timeMillis, boolean isRangeSupport,
									  Bundle bundle) {
			// Same id-or-minus-one rule as onCompleted; there is no notification update for this
			// event.
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}

					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onConnected(timeMillis, isRangeSupport,
								bundle);
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onConnected(timeMillis, isRangeSupport,
								bundle);
					}
				}
			}
		}

		/**
		 * 连接中消息
		 */
		@Override
		public final void onConnecting(Bundle bundle) {
			// Forwards the connecting event under the same matching rule, without touching the
			// notification.
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}
					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onConnecting(bundle);
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onConnecting(bundle);
					}
				}
			}
		}

		/**
		 * 分发取消下载消息
		 */
		@Override
		public final void onDownloadCanceled(Bundle bundle) {
			// A cancel is only forwarded to observers; the notification keeps its last state.
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}
					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onDownloadCanceled(bundle);
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onDownloadCanceled(bundle);
					}
				}
			}
		}

		/**
		 * 分发下载暂停消息
		 */
		@Override
		public final void onDownloadPaused(Bundle bundle) {
			// A pause is forwarded to observers only; the notification still shows the last
			// progress.
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}
					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onDownloadPaused(bundle);
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onDownloadPaused(bundle);
					}
				}
			}
		}

		/**
		 * 分发下载失败消息
		 *
		 * @see DownloadException 出现异常信息
		 */
		@Override
		public final void onFailed(DownloadException exception, Bundle bundle) {
			// The locked list is the same one registerObserver locks, so registration waits until
			// the dispatch ends.
			synchronized ( observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}
					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onFailed(exception, bundle);
						if (canNotification) {
							DownloadInfoModel downloadInfo = (DownloadInfoModel) bundle
									.getSerializable("download_extra");
							// The bar is left at the task's last percentage out of 100, so the
							// notification shows where the download stopped.
							mBuilder.setContentText("Download Failed");
							mBuilder.setTicker(downloadInfo.getName()
									+ " download failed"
									+ exception.getErrorCode());
							mBuilder.setProgress(100,
									downloadInfo.getProgress(), false);
							showNotification();
						}
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onFailed(exception, bundle);
					}
				}
			}
		}

		/**
		 * 分发下载进度消息
		 */
		@Override
		public final void onProgress(long finished, long total, int progress,
									 Bundle bundle) {
			synchronized (observers) {
				for (WeakReference<Observer> observer : observers) {
					if (observer == null || observer.get() == null) {
						continue;
					}
					if (observer.get().getDownloadId() == this.downloadId) {
						observer.get().onProgress(finished, total, progress, bundle);
						// progress is treated as a percentage out of 100, and the notification is
						// posted again on every progress event of the matching task.
						if (canNotification) {
							mBuilder.setContentText("Downloading")
								.setProgress(100, progress, false);
							showNotification();
						}
					} else if (observer.get().getDownloadId() == -1) {
						observer.get().onProgress(finished, total, progress, bundle);
					}
				}
			}
		}

		/**
		 * 下载开始消息，不做分发
		 */
		@Override
		public final void onStarted(Bundle bundle) {
			// The block is empty, so no observer ever receives onStarted from this service.
			synchronized (observers) {
			}
		}

		@Override
		public final void setDownloadId(long downloadId) {
			// Changing the id changes which events the callback's own dispatch matches from then
			// on.
			this.downloadId = downloadId;
		}
	}


	/**
	 * 重试下载，此时无下载地址等参数，根据下载ID直接从磁盘游标中获取
	 *
	 * @param downloadId
	 *            设定的ID；
	 * @return 传入的下载ID；
	 */
	public static long retryDownload(long downloadId) {
		// Only the id and action are set, since case 3 of ServiceHandler retries the stored task
		// by id; the retry callback is created without notification support.
		DownModel downloadEntity = new DownModel(downloadId,
				null, null, null, null, false, null,
				"com.ixtatec.assistant.downloader:action_retry_downloadbyid");
		// serviceHandler is set in onCreate, so every static request method requires the service
		// to have been created first.
		serviceHandler.obtainMessage(3, downloadEntity).sendToTarget();
		return downloadId;
	}

	/**
	 * 开始下载（带安装参数）
	 *
	 * @param downLoadUrl
	 *            下载URI；
	 * @param isPluginApp
	 *            是否为插件应用
	 * @param gameId
	 *            与Server约定的唯一ID
	 * @param fileName
	 *            要保存的文件名称
	 * @param has_notification
	 * @param extra
	 *            自定义扩展内容
	 * @return 唯一下载ID标识
	 */
	public static synchronized long startDownload(Context context,
			String downLoadUrl, boolean isPluginApp, String gameId,
			String fileName, boolean has_notification, int downloadFileType,
			Serializable extra) {

		// The id is made here, on the caller's thread, so it can be returned right away even
		// though the task is only added later on the service thread.
		long downloadId = nextDownloadId();

		if (has_notification) {
			// The registered MyObserver has empty callbacks; registerObserver ignores it if a live
			// observer with the same id is already in the list.
			registerObserver(new MyObserver(downloadId));
		}

		// 文件名称默认为CurTimeMillis + ".apk";
		if (TextUtils.isEmpty(fileName)) {
			// With no file name, a download started at 1700000000000 ms is saved as
			// "1700000000000.apk".
			fileName = (System.currentTimeMillis()) + ".apk";
		}

		// 获取文件夹目录路径“/Android/data/<packagename>/files/Download or /data/data/<packagename>/download
		String desPath = getDownloadDir(context, isPluginApp);

		// The action string is only carried along; ServiceHandler dispatches on the message code
		// 1.
		DownModel downloadEntity = new DownModel(downloadId, downLoadUrl, gameId,
				desPath, fileName, has_notification, downloadFileType, extra,
				"com.ixtatec.assistant.downloader:action_download", isPluginApp);

		serviceHandler.obtainMessage(1, downloadEntity).sendToTarget();

		// The id is returned even when case 1 later skips the task because the game already has
		// one, so the caller cannot tell from it whether a task was added.
		return downloadId;
	}

	/**
	 * 开始下载（带安装参数）
	 *
	 * @param downLoadUrl
	 *            下载URI；
	 * @param isPluginApp
	 *            是否为插件应用
	 * @param gameId
	 *            与Server约定的唯一ID
	 * @param fileName
	 *            要保存的文件名称
	 * @param has_notification
	 * @param extra
	 *            自定义扩展内容
	 * @return 唯一下载ID标识
	 */
	public static synchronized long startDownload(String downLoadUrl,
			boolean isPluginApp, String gameId, String desPath,
			String fileName, boolean has_notification, int downloadFileType,
			Serializable extra) {

		// Same as the other overload, except the caller passes the folder directly, so no
		// directory is created or tested for writability here.
		long downloadId = nextDownloadId();

		if (has_notification) {
			registerObserver(new MyObserver(downloadId));
		}

		// 文件名称默认为CurTimeMillis + ".apk";
		if (TextUtils.isEmpty(fileName)) {
			fileName = (System.currentTimeMillis()) + ".apk";
		}

		DownModel downloadEntity = new DownModel(downloadId, downLoadUrl, gameId, desPath, fileName, has_notification, downloadFileType, extra, "com.ixtatec.assistant.downloader:action_download", isPluginApp);

		serviceHandler.obtainMessage(1, downloadEntity).sendToTarget();

		return downloadId;
	}


	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it onto a row
	 * first.
	 */
	public static DownloadTaskInfo cursorToTaskInfo(Cursor cursor) {
		// 创建任务信息对象
		DownloadTaskInfo val = new DownloadTaskInfo();
		// 赋值操作
		val.setUri(cursor.getString(cursor
				.getColumnIndex("uri")));
		val.setDownloadId(cursor.getLong(cursor
				.getColumnIndex("download_id")));
		val.setGameId(cursor.getString(cursor
				.getColumnIndex("game_id")));
		val.setStatus(cursor
				.getInt(cursor.getColumnIndex("status")));
		val.setNotificationStatus(cursor.getInt(cursor.getColumnIndex("column_show_notification_status")));
		val.setFileName(cursor.getString(cursor
				.getColumnIndex("file_name")));
		val.setDownloadSpeed(cursor.getLong(cursor.getColumnIndex("down_speed")));
		val.setTotal(cursor
				.getLong(cursor.getColumnIndex("column_file_total")));
		val.setCurrentFinished(cursor.getLong(cursor.getColumnIndex("column_current_finished")));
		val.setCurrenProgress(cursor.getLong(cursor
				.getColumnIndex("current_progress")));
		val.setDownloadFileType(cursor
				.getInt(cursor.getColumnIndex("download_file_type")));

		val.setFolder(cursor.getString(cursor
				.getColumnIndex("folder")));
		val.setCanNotification(cursor.getInt(cursor
				.getColumnIndex("cannotification")));
		val.setIsPluginApp(cursor.getInt(cursor
				.getColumnIndex("is_plugin_app")));
		val.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		val.setExtendsData(cursor.getBlob(cursor
				.getColumnIndex("extend_data")));
		val.setNetworkStatus(cursor.getInt(cursor.getColumnIndex("column_network_status")));
		// getColumnIndex returns -1 for an absent column and the getter then fails, while
		// getColumnIndexOrThrow throws an IllegalArgumentException that names the missing column.
		val.setDownloadWayType(cursor.getInt(cursor.getColumnIndexOrThrow("column_download_type_way")));
		val.setDownloadUpdateTime(cursor.getLong(cursor.getColumnIndex("column_down_update_time")));
		return val;
	}

	/**
	 * 获取下载保存地址
	 *
	 * @param context
	 * @param isPluginApp
	 * @return
	 */
	private static String getDownloadDir(Context context, boolean isPluginApp) {
		String desPath;

		// Plugin apps always go to a "plugins" folder under the app's external Downloads
		// directory, created if it does not exist.
		if (isPluginApp) {
			File dir = new File(
					context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
					"plugins");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			desPath = dir.getAbsolutePath();
		} else {

			// 判断外部存储是否可写，否则使用内部存储
			try {
				// Other files go to the external Downloads directory after a write probe; any
				// exception, including an unwritable or unavailable external directory, falls back
				// to "download" under the internal files directory.
				File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// 创建测试文件，检查目录是否可写
				new RandomAccessFile(new File(dir, "test.apk"), "rwd").seek(0);

				desPath = dir.getAbsolutePath();
				if (dir.exists()) {
					dir.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				File dir = new File(context.getFilesDir(), "download");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				desPath = dir.getAbsolutePath();
			}
		}

		return desPath;
	}

	/**
	 * 获取唯一下载ID
	 *
	 * @return 当前时间戳
	 */
	private static synchronized long nextDownloadId() {
		// The id is the current time in milliseconds; a second call within the same millisecond
		// takes the next number, so no two tasks share an id.
		while (0 == System.currentTimeMillis()) {
			continue;
		}

		// Example: with lastDownloadId 1000 and the clock at 1000 the id is 1001; if the clock has
		// moved on to 1005, the id is 1005.
		lastDownloadId = Math.max(System.currentTimeMillis(), lastDownloadId + 1);
		return lastDownloadId;
	}

	/**
	 * Holds the last id handed out and starts at 0; it is only touched inside static synchronized
	 * methods, so all access is under the class lock.
	 */
	private static long lastDownloadId;

	/**
	 * 用于注册下载监听函数
	 *
	 * @param observer
	 *            目标Observer
	 */
	private static void registerObserver(Observer observer) {
		// An observer is skipped only when a live observer with the same id, other than -1, is
		// already registered; observers with id -1 are always added.
		synchronized (observers) {
			for (WeakReference<Observer> o : observers) {
				if (o == null || o.get() == null) {
					continue;
				}
				if (o.get().getDownloadId() != -1
						&& o.get().getDownloadId() == observer.getDownloadId()) {
					return;// 已经注册，跳过
				}
			}
			// Only a weak reference is kept, so an observer with no other strong reference can be
			// collected and silently stop receiving events.
			observers.add(new WeakReference<>(observer));
		}
	}

	/**
	 * 注册计数监听，清理已回收的监听并通知数据库变化
	 *
	 * @param listener
	 *            目标监听
	 */
	public static void registerCountListener(CountListener listener) {
		// A null listener adds nothing but still prunes cleared references and triggers a recount.
		synchronized (progressListeners) {
			if (listener != null) {
				progressListeners.add(new WeakReference<>(listener));
			}
			// Walking backwards lets items be removed without shifting the indices that are still
			// to be checked.
			for (int i = progressListeners.size() - 1; i >= 0; i--) {
				WeakReference<CountListener> reference = progressListeners.get(i);
				if (reference == null || reference.get() == null) {
					progressListeners.remove(i);
				}
			}
			// Notifying DISTINCT_URI runs the content observer from case 0, which sends the
			// current counts to every listener, including the one just added; instance must
			// already be set.
			instance.getContentResolver().notifyChange(DownloaderProvider.DISTINCT_URI, null);
		}
	}

	/**
	 * 延时取消指定的通知
	 *
	 * @param notificationId
	 *            通知ID
	 */
	public static void cancelNotification(final int notificationId) {
		// Only notifications whose builder is cached are cancelled; the cancel and the builder
		// removal run 500 ms later.
		if (notificationBuilders.containsKey(notificationId)) {
			// new Handler() binds to the calling thread's looper, so this must be called from a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					notificationManager.cancel(notificationId);
					notificationBuilders.remove(notificationId);
				}
			}, 500);
		}
	}

	/**
	 * 恢复所有下载任务
	 */
	public static void resumeAllDownloads() {
		// Case 4 finds the resumable tasks itself, so the id and other fields are left empty.
		DownModel downloadEntity = new DownModel(0, null, null, null, null, false,
				null, "com.ixtatec.assistant.downloader:action_resume_all_download");
		serviceHandler.obtainMessage(4, downloadEntity).sendToTarget();
	}


	/**
	 * 根据下载ID恢复下载任务及注册相关通知
	 *
	 * @param DownloadId
	 *            目标下载ID
	 */
	public static void resumeDownload(long DownloadId,
			boolean has_notification) {
		// The observer is created for the id and then set to -1, so it is registered as a
		// catch-all; because -1 observers are never deduplicated, each call adds another one.
		if (has_notification) {
			Observer observer = new MyObserver(DownloadId);
			observer.setDownloadId(-1);
			registerObserver(observer);
		}

		// has_notification decides in case 2 whether the resumed task gets a callback that shows a
		// notification.
		DownModel downloadEntity = new DownModel(DownloadId, null, null, null,
				null, has_notification, null, "com.ixtatec.assistant.downloader:action_resume_download");
		serviceHandler.obtainMessage(2, downloadEntity).sendToTarget();
	}

	/**
	 * 停止所有下载服务
	 */
	public static void pauseAll() {
		// Posts code 6, which pauses every task in the manager.
		DownModel downloadEntity = new DownModel(0, null, null, null, null, false,
				null, "com.ixtatec.assistant.downloader:action_pause_all");
		serviceHandler.obtainMessage(6, downloadEntity).sendToTarget();
	}

	/**
	 * 停止指定DownloadId的下载任务
	 *
	 * @param DownloadId
	 *            目标任务的下载ID，唯一标识
	 */
	public static void pauseDownload(long DownloadId) {
		// Posts code 5, which pauses only the task with this id.
		DownModel downloadEntity = new DownModel(DownloadId, null, null, null,
				null, false, null, "com.ixtatec.assistant.downloader:action_pause");
		serviceHandler.obtainMessage(5, downloadEntity).sendToTarget();
	}

	/**
	 * The content observer calls onCountChanged with the row counts of the downloading and the
	 * finished task queries.
	 */
	public interface CountListener {
		/**
		 * 计数接口，分发下载中与下载完成的计数
		 *
		 * @param downloadDungCount 下载中任务计数
		 * @param downLoadFinishCount  下载完成任务计数
		 */
		void onCountChanged(int downloadDungCount, int downLoadFinishCount);
	}

	/**
	 * 删除任务
	 *
	 * @param downloadId
	 */
	public static void deleteTask(long downloadId) {
		// Posts code 7, which passes the id to the manager's delete.
		DownModel downloadEntity = new DownModel(downloadId, null, null, null,
				null, false, null, "com.ixtatec.assistant.downloader:action_delete_task_bydownloadid");
		serviceHandler.obtainMessage(7, downloadEntity).sendToTarget();
	}

	/**
	 * 网络变化时，停止所有下载服务
	 */
	public static void pauseAllByNetworkChanged() {
		// Posts code 8, which pauses all tasks and then also stops the manager, unlike pauseAll.
		DownModel downloadEntity = new DownModel(0, null, null, null, null, false,
				null, "com.ixtatec.assistant.downloader:action_pause_all_by_network_changed");
		serviceHandler.obtainMessage(8, downloadEntity).sendToTarget();
	}

	/**
	 * 后台服务线程
	 */
	final class ServiceHandler extends Handler {
		/**
		 * Runs on the service's HandlerThread, so the manager calls below happen one at a time, in
		 * the order the messages were posted.
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// msg.obj is a DownModel for codes 1 to 8 and null for code 0, which case 0 never
			// reads.
			final DownModel downloadModel = (DownModel) msg.obj;

			switch (msg.what) {
			case 0:// 初始化并注册下载数据库观察者；
				// The observer is built with mainHandler, so onChange runs on the main thread and
				// not on this service thread.
				contentObserver = new ContentObserver(mainHandler) {

					@Override
					public void onChange(boolean selfChange, Uri uri) {
						super.onChange(selfChange, uri);

						try {
							// 查询任务数据库
							Cursor c = getContentResolver().query(DownloaderProvider.DISTINCT_URI, null, null, null, null);

							List<DownloadTaskInfo> finishedUriList = new ArrayList<>();
							// Every row is turned into a DownloadTaskInfo, so a row missing a
							// column fails here and the outer catch skips the counting below.
							while (c.moveToNext()) {
								DownloadTaskInfo taskInfo = cursorToTaskInfo(c);
								DownloadInfoModel info = new DownloadInfoModel();
								if (taskInfo.getStatus() == 109) {
									finishedUriList.add(taskInfo);
								}
							}
							c.close();

							// 清理已回收的监听
							synchronized (contentObservers) {
                                // Cleared references are pruned backwards so removals do not
                                // disturb the indices still to be visited.
                                for (int i = contentObservers.size() - 1; i >= 0; i--) {
                                    if (contentObservers.get(i) == null) {
										contentObservers.remove(i);
                                        continue;
                                    }

                                    AccessToken.a countListener = contentObservers.get(i).get();

                                    if (countListener == null) {
										contentObservers.remove(i);
                                        continue;
                                    }
                                }
							}
							// The two counts are queried again for each listener, so n listeners
							// cost 2n queries; a failing query leaves any count not yet read at 0,
							// and the listener is still called.
							synchronized (progressListeners) {
								for (int i = progressListeners.size() - 1; i >= 0; i--) {
									// 获取下载中与下载完成的任务数
									int mDownloadingCount = 0;
									int mFinishCount = 0;
									try {
										Cursor cursor = getContentResolver().query(DownloaderProvider.DOWNLOADING_FILE_URI, null, null, null, null);
										Cursor finishedCursor = getContentResolver().query(DownloaderProvider.DOWNLOAD_FINISHED_URI, null, null, null, null);
										mDownloadingCount = cursor.getCount();
										mFinishCount = finishedCursor.getCount();
										cursor.close();
										finishedCursor.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
									WeakReference<CountListener> listener = progressListeners
											.get(i);
									if (listener != null) {
										CountListener countListener = listener
												.get();
										if (countListener != null) {
											countListener.onCountChanged(
													mDownloadingCount, mFinishCount
											);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// With notifyForDescendants false, only changes notified on exactly DISTINCT_URI
				// trigger the recount.
				getContentResolver().registerContentObserver(
						DownloaderProvider.DISTINCT_URI, false, contentObserver);
				break;
			case 1:// 开始下载
				// 数据库中不存在同gameId的任务时才开始下载；
                if (!downloadManager.hasTaskForGame(downloadModel.gameId)) {


					// The bundle goes into the request so that game_id and is_plugin_app (1 or 0)
					// come back with the task's callbacks.
					Bundle bundle = new Bundle();
					// 注册扩展数据，等下载完成后回调
					bundle.putInt("is_plugin_app", downloadModel.isPluginApp ? 1
							: 0);
					bundle.putString("game_id",
                            downloadModel.gameId);
					// 文件已存在时使用随机文件名
					if (new File(downloadModel.destinationPath,
							downloadModel.fileName).exists()) {
						// On a name clash the file gets a random UUID name with no extension, so
						// the existing file is never overwritten.
						downloadModel.fileName = UUID.randomUUID().toString();
					}
					DownloadRequest request = new DownloadRequest.Builder().setFileName((CharSequence) downloadModel.fileName)
							.setUri(downloadModel.downLoadUrl)
							.setFolder(new File(downloadModel.destinationPath))
							.setExtra(downloadModel.extra)
							.setBundle(bundle)
							.setCanNotification(downloadModel.canNotification)
							.build();

					// The task is stored with the URL as given, before redirects are resolved;
					// only the request passed to start uses the resolved URL.
					downloadManager.addTask(new DownloadTaskInfo(downloadModel.downloadId, downloadModel.gameId,
							downloadModel.downLoadUrl, request,
							downloadModel.downloadFileType,
							downloadModel.extra));
					// Resolving the redirect is a network call, which is allowed here because this
					// handler runs off the main thread.
					downloadModel.downLoadUrl = AppInviteContent.Builder.resolveRedirectUrl(downloadModel.downLoadUrl);
					request.setUri(downloadModel.downLoadUrl);
					downloadManager.start(request, downloadModel.downloadId, downloadModel.canNotification
							? new DownloadCallBack(downloadModel.downloadId, notificationManager, getApplicationContext())
							: new DownloadCallBack(downloadModel.downloadId));
				}
				break;
            case 2:// restore
                // The choice of callback decides whether the resumed task updates a notification.
                if (downloadModel.canNotification) {
                    downloadManager.resume(downloadModel.downloadId,
                            new DownloadCallBack(downloadModel.downloadId,//
                                    notificationManager,//
                                    getApplicationContext()));
                } else {
                    downloadManager.resume(downloadModel.downloadId,
                            new DownloadCallBack(downloadModel.downloadId));
                }

				break;
		case 3:// 重试下载
				// Retries always use a callback without a notification.
				downloadManager.retry(downloadModel.downloadId,
						new DownloadCallBack(downloadModel.downloadId));
				break;
			case 4:// 恢复所有下载任务
				// Tasks resumed in bulk, as on reconnect, get callbacks without notifications.
				List<DownloadTaskInfo> infos = downloadManager.getResumableTasks();
				if (infos != null && infos.size() > 0) {
					for (DownloadTaskInfo info : infos) {
						downloadManager.resume(
								info.getDownloadId(),
								new DownloadCallBack(info.getDownloadId()));
					}
				}

				break;
			case 5:// 暂停指定下载任务
				downloadManager.pause(downloadModel.downloadId);
				break;
			case 6:// 暂停所有下载任务
				downloadManager.pauseAll();
				break;
			case 7:// 删除指定下载任务
				downloadManager.delete(downloadModel.downloadId);
				break;
			case 8:// 因网络变化暂停所有下载任务
				Map<String, String> desc = new HashMap<>();
				desc.put("pause_key", "puase_by_network_changed");
				// Unlike case 6, the manager is also stopped after pausing.
				downloadManager.pauseAll();
				downloadManager.stop();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 静态内部类，用于提供Observer实例
	 */
	public static class MyObserver implements Observer {

		/**
		 * 下载ID
		 */
		private long id = -1;

		/**
		 * 主构造函数
		 */
		public MyObserver() {
		}

		/**
		 * 构造函数
		 *
		 * @param downloadId
		 *            下载ID
		 */
		public MyObserver(long downloadId) {
			// The no-argument constructor keeps id at -1, which the dispatch treats as listening
			// to every task.
			this.id = downloadId;
		}

		/**
		 * 取得下载任务ID
		 */
		@Override
		public long getDownloadId() {
			return id;
		}

		/**
		 * 下载完成事件分发
		 */
		@Override
		public void onCompleted(Bundle bundle) {
		}

		/**
		 * 取得连接服务器事件分发
		 */
		@Override
		public void onConnected(long timeMillis, boolean isRangeSupport,
				Bundle bundle) {
		}

		/**
		 * 连接中事件分发
		 */
		@Override
		public void onConnecting(Bundle bundle) {
		}

		/**
		 * 下载取消事件分发
		 */
		@Override
		public void onDownloadCanceled(Bundle bundle) {
		}

		/**
		 * 下载暂停事件分发
		 */
		@Override
		public void onDownloadPaused(Bundle bundle) {
		}

		/**
		 * 下载失败事件分发
		 *
		 * @see DownloadException 出现的相关异常
		 */
		@Override
		public void onFailed(DownloadException e, Bundle bundle) {
		}

		/**
		 * 下载进度条事件分发，可通过传递的参数进来计算百分比
		 */
		@Override
		public void onProgress(long finished, long total, int progress,
				Bundle bundle) {
		}

		/**
		 * 下载开始事件分发
		 */
		@Override
		public void onStarted(Bundle bundle) {
		}

		/**
		 * 设置下载ID
		 */
		@Override
		public void setDownloadId(long downloadId) {
			// Setting -1 here turns the observer into a catch-all, as resumeDownload does.
			this.id = downloadId;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the app works with the service only through
		// its static methods.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A dedicated thread keeps queries and manager calls off the main thread; its looper
		// drives serviceHandler.
		HandlerThread handlerThread = new HandlerThread("download_service_thread");
		handlerThread.start();

		// 后台服务操作线程
		serviceHandler = new ServiceHandler(handlerThread.getLooper());
		// 初始化相关配置
		serviceHandler.obtainMessage(0).sendToTarget();

		// instance is set after message 0 is posted, but case 0 reads it only when a change
		// arrives, by which time onCreate has finished.
		instance = this;

		DownloadSetup setup = new DownloadSetup();
		setup.disableInstallHandling();
		setup.disableExtraHandling();
		// The manager is initialised here, before the first start or resume message can reach it,
		// with install and extra handling switched off.
		DownloadManager.getInstance().init(getApplicationContext(), setup);

		downloadManager = DownloadManager.getInstance();

		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// The connectivity receiver resumes or pauses all tasks whenever the network state
		// changes.
		registerReceiver(connectivityReceiver, intentFilter);


		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixtatec.assistant.downloader.self.service.CLICK_DOWNLOAD_COMPLETE_NOTIFICATION_ACTION");
		filter.addAction("com.ixtatec.assistant.downloader.self.service.CLICKED_SANDBOX_GAME_INSTALLED_COMPLETE_NOTIFICATION_ACTION");
		filter.addAction("com.ixtatec.assistant.notify.install.complete");
		filter.addAction("com.ixtatec.assistant.downloader.self.service.CLICKED_DOWNLOADING_ACTION");
		filter.addAction("com.ixtatec.assistant.downloader.self.service.CONTROL_NOTIFICATION_ACTION");
		// Actions with no matching branch in actionReceiver are received but do nothing.
		registerReceiver(actionReceiver, filter);
	}

	/**
	 * 下载数据库观察者，服务销毁时注销
	 */
	private ContentObserver contentObserver;

	@Override
	public void onDestroy() {
		// The static serviceHandler keeps pointing at the quit looper, so requests sent after this
		// are dropped.
		notificationManager.cancelAll();
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(actionReceiver);
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		serviceHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// it is explicitly started again.
		return START_NOT_STICKY;
	}

	/**
	 * 当前服务实例
	 */
	private static DownloadService instance;

	/**
	 * 通知消息管理器
	 */
	private static NotificationManager notificationManager;
}
