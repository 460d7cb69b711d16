/*
 * Hosts the app's main tabbed screen, where a three-page ViewPager stays in step with a bottom
 * RadioGroup: a page swipe checks the matching button, and a button check moves the pager.
 * onCreate resets the daily counters, binds two services, registers a receiver that jumps to the
 * first tab and may queue an interstitial ad. initView must run before initListener and initData,
 * because both use the views it finds. initData starts loaders for upgrade info, remote config and
 * strings, and registers a connectivity receiver that runs a plugin update on a worker thread.
 * Back press loads exit ads into a dialog whose confirm finishes the activity, and onDestroy
 * undoes the registrations and bindings.
 */
package com.ixtatec.assistant.terrariabox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.d;
import com.facebook.share.model.AppInviteContent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtatec.assistant.AccountFragment;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.ConfigLoader;
import com.ixtatec.assistant.InsertAdDialog;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.PluginUpdater;
import com.ixtatec.assistant.ResourceFragment;
import com.ixtatec.assistant.StartFragment;
import com.ixtatec.assistant.StringLoader;
import com.ixtatec.assistant.UpgradeLoader;
import com.ixtatec.assistant.ad.AdDownloadHelper;
import com.ixtatec.assistant.ad.AdInterstitialHelper;
import com.ixtatec.assistant.ad.AdListenService;
import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.CheckFileService;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;
import com.ixtatec.assistant.googlepay.GooglePayManager;
import com.ixtatec.assistant.terrariabox.startmotor.bean.ConfigBean;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.upgrade.activity.SelfUpgradeActivity;
import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;
import com.ixtatec.assistant.utilities.ApiClient;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.video.bean.VideoPluginUpdateEntity;
import com.ixtatec.assistant.widgets.CanDisScrollViewPager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, d {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the daily-reset and interstitial checks compare elapsed
	 * times against this value.
	 */
	public static long oneDayMillis = 24L * 60 * 60 * 1000;
	/**
	 * Package-private and null until initView runs, so the tab receiver null-checks it before use.
	 */
	CanDisScrollViewPager viewPager;

	/**
	 * The three page fragments are created lazily by TabPagerAdapter.getItem, so callers must
	 * null-check them until their page has been built.
	 */
	private ResourceFragment resourceFragment;
	private StartFragment startFragment;
	private AccountFragment accountFragment;
	private RadioGroup navigationGroup;
	/**
	 * contentRadio has no page of its own: highlightTab only ever gives it the unselected colour,
	 * and onCheckedChanged has no case for it.
	 */
	private RadioButton resourceRadio, starterRadio, contentRadio, mineRadio;
	private LinearLayout updateBanner;
	private TextView ignoreButton;
	private TextView installButton;
	/**
	 * Rebuilt on every back press; the ad loader callback writes ads into whichever instance is
	 * current.
	 */
	InsertAdDialog insertAdDialog;
	/**
	 * Holds the last non-empty ad result, so a later load that returns nothing can still fill the
	 * dialog.
	 */
	private List<IAd> adList = new ArrayList<>();
	/**
	 * Set once in onCreate; onDestroy releases GooglePayManager only when it was initialised here.
	 */
	private boolean googlePlayAvailable = false;

	private BroadcastReceiver tabReceiver = null;
	/**
	 * The callbacks do nothing; the binding exists only to start the service with BIND_AUTO_CREATE
	 * and keep it running until onDestroy unbinds it.
	 */
	private ServiceConnection adListenConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	private ServiceConnection checkFileConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};
	/**
	 * Stops onCreate from registering tabReceiver twice, and lets onDestroy unregister it only if
	 * it was registered.
	 */
	private boolean tabReceiverRegistered = false;

	/**
	 * The loaded string is not used by this activity; only the loader's own work has any effect.
	 */
	private final LoaderManager.LoaderCallbacks<String> stringLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
		@Override
		public final Loader<String> onCreateLoader(int id, Bundle bundle) {
			return new StringLoader(MainTabActivity.this);
		}

		@Override
		public final void onLoadFinished(Loader<String> loader, String data) {
		}

		@Override
		public final void onLoaderReset(Loader<String> loader) {
		}
	};


	/**
	 * 版本更新检查相关
	 */
	private final LoaderManager.LoaderCallbacks<UpgradeInfo> upgradeLoaderCallbacks = new LoaderManager.LoaderCallbacks<UpgradeInfo>() {
		@Override
		public final Loader<UpgradeInfo> onCreateLoader(int id, Bundle bundle) {
			return new UpgradeLoader(MainTabActivity.this);
		}

		@Override
		public final void onLoadFinished(Loader<UpgradeInfo> loader, UpgradeInfo upgradeInfo) {
			if (upgradeInfo != null) {
				try {
					// A prompt appears only when the server's latest version code is above 110.
					// For example, 111 marks the prompt and opens SelfUpgradeActivity, while 110
					// does nothing. Any exception from a missing data object is swallowed.
					if (upgradeInfo.getData().getLatestVerCode() > 110) {
						PrefsUtil.markUpgradePrompted();
						SelfUpgradeActivity.start2(MainTabActivity.this, upgradeInfo);
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public final void onLoaderReset(Loader<UpgradeInfo> loader) {
		}
	};

	private LoaderManager.LoaderCallbacks<ConfigBean> configLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConfigBean>() {
		@Override
		public final Loader<ConfigBean> onCreateLoader(int id, Bundle bundle) {
			return new ConfigLoader(MainTabActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<ConfigBean> loader, ConfigBean configBean) {
			// Config is applied only when rc is 0. Within it, each non-empty field overwrites the
			// stored value, and an empty or null field leaves the previous value in place.
			if (configBean != null) {
				try {
					if (configBean.getRc() == 0) {
						if (configBean.getData().getConfig() != null) {
							String contact_email = configBean.getData().getConfig().getContactEmail();
							String share_url = configBean.getData().getConfig().getShareUrl();
							String fb_page_url = configBean.getData().getConfig().getFbPageUrl();
							String fb_page_id = configBean.getData().getConfig().getFbPageId();

							//邮箱地址
							if (!TextUtils.isEmpty(contact_email)) {
								PrefsUtil.setContactEmail(contact_email);
							}

							//分享地址
							if (!TextUtils.isEmpty(share_url)) {
								AppUtils.setShareUrl(share_url);
							}

							//FacebookPage 地址
							if (!TextUtils.isEmpty(fb_page_url)) {
								AppUtils.setFaceBookPage(fb_page_url);
							}

							//FacebookPage ID
							if (!TextUtils.isEmpty(fb_page_id)) {
								AppUtils.setFbPageId(fb_page_id);
							}

						}

						//提示语获取
						ConfigBean.DataBean.TipsBeanX tips = configBean.getData().getTips();
						// Both tips and its option_info may be absent, and each is null-checked
						// before use.
						ConfigBean.DataBean.TipsBeanX.OptionInfoBean option_info = tips != null ? tips.getOption_info() : null;
						if (option_info != null) {
							String title = option_info.getTitle();
							String desc = option_info.getDesc();
							if (!TextUtils.isEmpty(title)) {
								PrefsUtil.setOptionTitle(title);
							}
							if (!TextUtils.isEmpty(desc)) {
								PrefsUtil.setOptionDesc(desc);
							}
						}

						ConfigBean.DataBean.GGDownloadTipsBean gg_download = configBean.getData().getGg_download();
						// Unlike the fields above, these four values are stored as received
						// without an emptiness check.
						if (gg_download != null) {
							AppInviteContent.Builder.setUnlockDownloadGgTitle(gg_download.getTitle());
							AppInviteContent.Builder.setUnlockDownloadGgTask(gg_download.getTask());
							AppInviteContent.Builder.setUnlockDownloadGgReward(gg_download.getReward());
							AppInviteContent.Builder.setUnlockDownloadGgUrl(gg_download.getDownload_url());
						}
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ConfigBean> loader) {
		}
	};


	/**
	 * A boxed flag that also serves as the lock. It is cleared before the request is made, so
	 * later connectivity broadcasts skip the update even if this attempt throws.
	 */
	Boolean updateCheckPending = true;

	/**
	 * 网络状态改变接收器
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the device is offline are ignored.
			if (!com.facebook.DeviceHelper.isConnected(context)) {
				return;
			}

			// The network request must run off the main thread, because Android rejects network
			// I/O on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (updateCheckPending) {
						try {
							if (updateCheckPending) {
								updateCheckPending = false;

								JSONObject jsonObjectPp = new JSONObject();
								// The request body is the empty JSON object {}.
								String resultStr = ApiClient.post("/terraria_box/update_plugin", (jsonObjectPp).toString());
								VideoPluginUpdateEntity videoPluginUpdateEntity = JsonUtils.fromJson(resultStr, VideoPluginUpdateEntity.class);

								// Any null in the data chain throws here and is caught below. The
								// plugin version is saved only after update() returns normally.
								new PluginUpdater(getBaseContext())
										.update(videoPluginUpdateEntity.getData().getUpdatePluginData().getUrl(), videoPluginUpdateEntity.getData().getUpdatePluginData().getVerCode());

								PrefsUtil.savePluginVersion(videoPluginUpdateEntity.getData().getUpdatePluginData().getVerCode());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	};
	/**
	 * Uses the same "14" key that onBackPressed passes to AdManager.getPolicyModel.
	 */
	private LoaderManager.LoaderCallbacks<List<IAd>> adLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<IAd>>() {
		@Override
		public final Loader<List<IAd>> onCreateLoader(int id, Bundle bundle) {
			return new AdLoader(MainTabActivity.this, "14");
		}

		@Override
		public final void onLoadFinished(Loader<List<IAd>> loader, List<IAd> adList) {

			// A non-empty result replaces the cache and feeds the dialog. A null or empty result
			// falls back to the cache, and if both are empty the dialog is left unchanged.
			if (adList != null && adList.size() > 0) {
				MainTabActivity.this.adList.clear();
				MainTabActivity.this.adList.addAll(adList);
				insertAdDialog.setAds(adList);
			} else if (MainTabActivity.this.adList != null && MainTabActivity.this.adList.size() > 0) {
				//当前广告数据获取失败 如果本地如已经缓存了一份可直接使用
				insertAdDialog.setAds(MainTabActivity.this.adList);
			}
		}

		@Override
		public final void onLoaderReset(Loader<List<IAd>> loader) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored 0 means no window has been started yet, so the current time is saved.
		// Otherwise, if the window was saved at time t, opening at t+25h restarts it and resets
		// the daily data, while opening at t+23h changes nothing.
		if (PrefsUtil.getDailyTimestamp() == 0) {
			PrefsUtil.saveDailyTimestamp();
		} else {
			long l = System.currentTimeMillis();
			if (l - PrefsUtil.getDailyTimestamp() >= oneDayMillis) {

				PrefsUtil.saveDailyTimestamp();
				PrefsUtil.resetDailyData();

			}
		}
		// init is called before start.
		AdDownloadHelper.init();
		AdDownloadHelper.start();
		//绑定广告监听服务
		Intent intent = new Intent(this, AdListenService.class);
		// Paired with the unbindService calls in onDestroy.
		bindService(intent, adListenConnection, Context.BIND_AUTO_CREATE);
		//绑定文件检查服务
		Intent checkFileService = new Intent(this, CheckFileService.class);
		bindService(checkFileService, checkFileConnection, Context.BIND_AUTO_CREATE);

		if (!tabReceiverRegistered) {
			tabReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any sender of the "SetTabToFirst" action switches the pager to page 0.
					if (intent.getAction().equals("SetTabToFirst")) {
						if (null != viewPager) {
							viewPager.setCurrentItem(0);
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("SetTabToFirst");
			registerReceiver(tabReceiver, intentFilter);
			tabReceiverRegistered = true;
		}

		// Posting queues the check on the UI thread, so it runs after onCreate has returned.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				long l = System.currentTimeMillis();
				// All four gates must pass: at least one day since the start time, a launch count
				// of at least 2, interstitials not disabled, and at least one day since the last
				// interstitial. For example, a launch count of 1 never shows the ad.
				if (l - PrefsUtil.getStartTime() >= oneDayMillis) {
					if (PrefsUtil.getLaunchCount() >= 2) {
						if (!PrefsUtil.isInterstitialDisabled()) {
							long l1 = System.currentTimeMillis();
							if (l1 - PrefsUtil.getLastInterstitialTime() >= oneDayMillis) {
								AdInterstitialHelper.getInstance(MainTabActivity.this).show();
							}
						}
					}
				}

			}
		});

		//谷歌支付是否可用检测
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			googlePlayAvailable = true;
			GooglePayManager.getInstance().init(this);
		} else {
			googlePlayAvailable = false;
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The finally block clears the flag even if unregistering throws.
		if (tabReceiverRegistered) {
			try {
				if (tabReceiver != null) {
					unregisterReceiver(tabReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				tabReceiverRegistered = false;
			}
		}

		// initData must have run first, because unregisterReceiver throws IllegalArgumentException
		// for a receiver that was never registered.
		if (null != connectivityReceiver) {
			unregisterReceiver(connectivityReceiver);
		}

		PrefsUtil.setMainDestroyed(true);
		// Each unbind pairs with a bindService in onCreate.
		unbindService(checkFileConnection);
		unbindService(adListenConnection);

		if (googlePlayAvailable) {
			GooglePayManager.getInstance().release();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, using the same page name.
		EventTracker.onPageEnd("MainTabActivity", "");

	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.onPageStart("MainTabActivity", "");

		//下载文件是否存在检测
		Context context = getBaseContext();
		Cursor cursor = null;
		try {

			// Scans every download task row.
			Uri uri = DownloaderProvider.TASK_URI;
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(uri, null, null, null, null);

			while (cursor.moveToNext()) {

				DownloadTaskInfo taskInfo = DownloadService.cursorToTaskInfo(cursor);
				// Only tasks with status 105 and a file type of 1 or 2 are checked. If such a
				// task's file is missing from its folder, all downloads for that game are deleted.
				// Any exception, such as a failed cast of the extends data, ends the whole scan.
				if (taskInfo.getStatus() == 105) {
					DownloadInfo.DataBean.GameListBean gameListBean =
							(DownloadInfo.DataBean.GameListBean) AppInviteContent.Builder.deserialize(taskInfo.getExtendsData());
					int fileType = gameListBean.getFileType();
					if (fileType == 1 || fileType == 2) {
						File file = new File(taskInfo.getFolder(), taskInfo.getFileName());
						boolean exists = file.exists();
						if (!exists) {
							AppInviteContent.Builder.deleteDownloadsByGame(context, taskInfo.getGameId());
						}
					}

				}

			}


		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path. A null cursor makes the loop throw, and that
			// exception is caught above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public int setContent() {
		return R.layout.gamebox_activity_main_tab;
	}


	@Override
	public void onBackPressed() {
		// A full-screen video takes the back press first.
		if (resourceFragment != null && resourceFragment.onBackPressed()) {
			return;
		}

		/**
		 * 插屏广告初始化展示逻辑
		 */
		AdManager.loadPolicies();
		PolicyModel policyModel = AdManager.getPolicyModel("14");
		if (policyModel != null) {
			if (policyModel.isAdEnabled()) {
				//获取插屏广告数据 并展示
				Bundle bundle = new Bundle();
				bundle.putString("LoaderType", "14");
				getSupportLoaderManager().restartLoader(adLoaderCallbacks.hashCode(), bundle, adLoaderCallbacks);
			}
		}


		// A back press never finishes the activity directly. The activity finishes only when the
		// dialog is confirmed, which broadcasts "finish_adinsertscreen_activity", cancels the
		// dialog and then calls finish().
		insertAdDialog = new InsertAdDialog(this);
		insertAdDialog.setListener(new InsertAdDialog.InsertAdDialogListener() {
			@Override
			public void onInsertAdConfirmed() {
				Intent intent = new Intent("finish_adinsertscreen_activity");
				sendBroadcast(intent);
				insertAdDialog.cancel();
				finish();
			}
		});

		insertAdDialog.show();

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// A tab change pauses the resources tab's videos.
		if (resourceFragment != null) {
			// Videos are paused before the tab UI changes, whatever the new position is.
			resourceFragment.pauseVideos();
		}

		// Page 2 maps to the mine button, not the content button. check() fires onCheckedChanged,
		// which sets the same page again and logs a click event.
		switch (position) {
			case 0:
				navigationGroup.check(R.id.main_tab_res_rb);
				highlightTab(position);
				break;
			case 1:
				navigationGroup.check(R.id.main_tab_starter_rb);
				highlightTab(position);
				break;
			case 2:
				navigationGroup.check(R.id.main_tab_mine_rb);
				highlightTab(position);
				break;
		}
	}

	@Override
	public void initData() {
		// The limit is the number of children in the radio group, so the pager keeps up to that
		// many pages alive on each side of the current one.
		viewPager.setOffscreenPageLimit(navigationGroup.getChildCount());
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		// The upgrade check runs only when it is enabled in preferences. The config and string
		// loaders always run.
		if (PrefsUtil.isUpgradeCheckEnabled()) {
			getSupportLoaderManager().restartLoader(upgradeLoaderCallbacks.hashCode(), null, upgradeLoaderCallbacks);
		}

		getSupportLoaderManager().restartLoader(configLoaderCallbacks.hashCode(), null, configLoaderCallbacks);

		registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		getSupportLoaderManager().restartLoader(stringLoaderCallbacks.hashCode(), null, stringLoaderCallbacks);

	}

	@Override
	public void initListener() {
		navigationGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void initView() {
		// Every later setup step relies on these lookups, so initView has to run first.
		viewPager = (CanDisScrollViewPager) findViewById(R.id.main_tab_viewpager);
		navigationGroup = (RadioGroup) findViewById(R.id.navigation_container);
		resourceRadio = (RadioButton) findViewById(R.id.main_tab_res_rb);
		starterRadio = (RadioButton) findViewById(R.id.main_tab_starter_rb);
		contentRadio = (RadioButton) findViewById(R.id.main_tab_content_rb);
		mineRadio = (RadioButton) findViewById(R.id.main_tab_mine_rb);

		updateBanner = (LinearLayout) findViewById(R.id.ll_update);
		ignoreButton = (TextView) findViewById(R.id.tv_ignore);
		// Ignoring hides the update banner and records the choice in preferences.
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				updateBanner.setVisibility(View.GONE);
				PrefsUtil.ignoreUpdate();
			}
		});
		installButton = (TextView) findViewById(R.id.tv_install);
		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Opens an ACTION_VIEW intent with the Android package-archive MIME type.
				Intent intent = new Intent();
				intent.setDataAndType(null, "application/vnd.android.package-archive");
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});


		// The GL surface is added only when no GPU renderer string has been stored yet. Once
		// SurfaceRenderer records that string, it removes the surface again.
		if (TextUtils.isEmpty(AppInviteContent.Builder.getGpuRenderer())) {
			GLSurfaceView surfaceView = new GLSurfaceView(this);
			surfaceView.setRenderer(new SurfaceRenderer());

			FrameLayout surfaceHolder = (FrameLayout) findViewById(R.id.glsurface);
			surfaceHolder.addView(surfaceView);
		}

		// Page 0 is highlighted first, matching the pager's initial item.
		highlightTab(0);
	}

	/**
	 * The selected position gets c_35B998 and every other button gets green_color. Position 2
	 * lights mineRadio, and a position outside 0–2 changes nothing.
	 */
	private void highlightTab(int position) {

		switch (position) {
			case 0:
				resourceRadio.setBackgroundColor(getResources().getColor(R.color.c_35B998));
				starterRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				contentRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				mineRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				break;
			case 1:
				resourceRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				starterRadio.setBackgroundColor(getResources().getColor(R.color.c_35B998));
				contentRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				mineRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				break;
			case 2:
				resourceRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				starterRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				contentRadio.setBackgroundColor(getResources().getColor(R.color.green_color));
				mineRadio.setBackgroundColor(getResources().getColor(R.color.c_35B998));
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to a page index and logs a click event. Ids without a case,
		// such as the content button, do nothing.
		switch (checkedId) {
			case R.id.main_tab_res_rb:
				viewPager.setCurrentItem(0);
				EventTracker.onClickEvent("click_jump_ResourceFragment", "ResourceFragment", "",
						"MainTabActivity", "");
				break;
			case R.id.main_tab_starter_rb:
				viewPager.setCurrentItem(1);
				EventTracker.onClickEvent("click_jump_StartFragment", "StartFragment", "",
						"MainTabActivity", "");
				break;
			case R.id.main_tab_mine_rb:
				viewPager.setCurrentItem(2);
				EventTracker.onClickEvent("click_jump_AccountFragment", "AccountFragment", "",
						"MainTabActivity", "");
				break;
		}
	}

	/**
	 * Only onSurfaceCreated does any work; drawing and resizing are no-ops.
	 */
	final class SurfaceRenderer implements GLSurfaceView.Renderer {

		@Override
		public final void onDrawFrame(GL10 gl) {
		}

		@Override
		public final void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The renderer name is read on the GL thread, where a valid GL context exists.
			String string = gl.glGetString(GL10.GL_RENDERER);
			AppInviteContent.Builder.setGpuRenderer(string);

			// runs on the GL thread, so post to the view's UI thread
			((FrameLayout) MainTabActivity.this.findViewById(R.id.glsurface)).postDelayed(new Runnable() {
				@Override
				public void run() {
					FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.glsurface);
					layout.removeAllViews();
				}
			}, 5L);
		}

		final MainTabActivity getActivity() {
			return MainTabActivity.this;
		}
	}

	/**
	 * Has exactly three pages, and each one returns a fragment cached on the activity.
	 */
	final class TabPagerAdapter extends FragmentPagerAdapter {
		private MainTabActivity activity;

		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			activity = MainTabActivity.this;
		}

		@Override
		public final int getCount() {
			return 3;
		}

		/**
		 * A cached fragment is reused when present, so the activity's fields and the pager share
		 * the same instances. Positions outside 0–2 return null.
		 */
		@Override
		public final Fragment getItem(int position) {

			Fragment fragment = null;
			switch (position) {
				case 0:
					if (activity.resourceFragment == null) {
						activity.resourceFragment = ResourceFragment.newInstance();
					}
					fragment = activity.resourceFragment;
					break;
				case 1:
					if (activity.startFragment == null) {
						activity.startFragment = StartFragment.newInstance();
					}
					fragment = activity.startFragment;
					break;
				case 2:
					if (activity.accountFragment == null) {
						activity.accountFragment = AccountFragment.newInstance();
					}
					fragment = activity.accountFragment;
					break;
			}
			return fragment;
		}
	}
}
