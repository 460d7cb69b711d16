/*
 * Gets playable video links for page URLs by running an external plugin APK, and keeps that APK on
 * local storage up to date. init records the application context and plugin path, then either
 * copies a bundled APK out of the assets or asks the server for an upgrade. checkUpgrade posts to
 * upgradeApiPath on a background thread, stores per-site timeouts in SharedPreferences, and calls
 * downloadPlugin when the server's version code differs from the local APK's. fetchVideoUrls loads
 * the APK with DexClassLoader and turns each JSON reply into KeyValueItem lists. All state is
 * static, so init must run before any other call.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPluginManager {

	/**
	 * Absolute path of the plugin APK, set by init; downloads and asset copies write beside it
	 * with ".tmp" or ".copy" appended and are renamed onto it once finished.
	 */
	private static String pluginFilePath;

	private static final String TAG = VideoPluginManager.class.getSimpleName();

	public static String pluginUrl = "https://cdn2.pluginhost.example/ggplugin/videotools5.534.apk";

	public static String upgradeApiPath = "/boxv2/video/get_plugin_upgrade";

	private static Context appContext;

	/**
	 * Returns null when init has not run, when the plugin is missing or empty, or when parsing
	 * fails; a missing plugin also starts a background upgrade, so a later call may succeed.
	 */
	public static Map<String, List<KeyValueItem>> fetchVideoUrls(String... urls) {
		Map<String, List<KeyValueItem>> result = null;

		if (null != appContext) {
			if (!isPluginPresent()) {
				checkUpgrade();
			} else {
				result = parseUrls(urls);
			}

		}

		return result;
	}

	/**
	 * Returns at once; the request, the preference writes and any download all run on a new
	 * background thread, and every exception there is caught and printed.
	 */
	public static void checkUpgrade() {
		Logger.log(TAG, "upgrade");
		new Thread() {
			@Override
			public void run() {
				super.run();
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					String result = ApiClient.postJson(upgradeApiPath, null);
					if (null == result || result.equals("")) {
						return;
					}
					JSONObject obj = new JSONObject(result);
					int rc = obj.optInt("rc", -1);
					if (rc == 0) {
						JSONObject data = obj.optJSONObject("data");
						JSONObject upgrade = data
								.optJSONObject("pluginUpgrade");
						int verCode = upgrade.optInt("verCode", -1);
						// getPluginVersionCode gives -1 when the APK is missing or unreadable, so
						// any server verCode other than -1 triggers a download; e.g. local 534
						// against server 535 downloads, while 535 against 535 does nothing.
						if (getPluginVersionCode() != verCode) {

							int timeoutBilibili = upgrade.optInt(
									"timeoutBilibili", -1);

							int timeoutIfeng = upgrade
									.optInt("timeoutIfeng", -1);

							int timeoutMgtv = upgrade
									.optInt("timeoutMgtv", -1);

							int timeoutYouku = upgrade
									.optInt("timeoutYouku", -1);

							// Timeouts are saved only when an upgrade is due, and before the
							// download starts, so they are stored even if the download later
							// fails.
							SharedPreferences sp = appContext
									.getSharedPreferences("video_plugin",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("timeoutBilibili", timeoutBilibili);
							editor.putInt("timeoutIfeng", timeoutIfeng);
							editor.putInt("timeoutMgtv", timeoutMgtv);
							editor.putInt("timeoutYouku", timeoutYouku);
							editor.commit();

							downloadPlugin(upgrade.optString("url"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 初始化插件，外部应该在使用插件提供的能力前调用此方法
	 * 
	 * @param upgradeApiPath
	 *            获取插件更新的服务器地址
	 */
	public static void init(Context context, String upgradeApiPath) {
		// The application context is kept rather than the caller's context, since it is held in a
		// static field for the life of the process.
		appContext = context.getApplicationContext();
		if (!TextUtils.isEmpty(upgradeApiPath)) {
			VideoPluginManager.upgradeApiPath = upgradeApiPath;
		}
		VideoPluginManager.pluginFilePath = appContext.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ "video_plugin"
				+ File.separator + "videotools.apk";
		ensurePlugin();
	}

	/**
	 * Synchronized so two downloads cannot write the same ".tmp" file at once; runs on the
	 * caller's thread and blocks until the transfer ends or fails.
	 */
	public static synchronized void downloadPlugin(final String pluginUrl) {
		Logger.log(TAG, "downloadPlugin url:" + pluginUrl);
		createPluginDir();
		File f = new File(pluginFilePath + ".tmp");
		if (f.exists()) {
			f.delete();
		}

		RandomAccessFile raf = null;
		URL url = null;
		int fileSize = 0;
		int bytes = 0;
		boolean complete = false;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		try {
			Logger.log(TAG, "download file  path:" + pluginFilePath);

			url = new URL(pluginUrl);
			// check proxy
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			// A proxy is used only when Wi-Fi is connected and the default proxy host is longer
			// than one character; if building the proxied connection throws, a direct connection
			// is opened instead.
			if (!isNetworkAvailable(appContext) || null == host
					|| host.trim().length() <= 1) {
				// No Proxy
				conn = (HttpURLConnection) url.openConnection();

			} else {
				try {
					java.net.Proxy p = new java.net.Proxy(
							java.net.Proxy.Type.HTTP, new InetSocketAddress(
									host, port));
					conn = (HttpURLConnection) url.openConnection(p);

				} catch (Exception e) {
					conn = (HttpURLConnection) url.openConnection();
				}
			}

			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(2000 /* milliseconds */);
			conn.setReadTimeout(2000 /* milliseconds */);

			conn.connect();
			int statusCode = conn.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_PARTIAL
					|| statusCode == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();

				// A missing length reports -1, so a response without a Content-Length header
				// writes no file at all.
				if (fileSize < 1) {
					return;
				}
				raf = new RandomAccessFile(f, "rw");

				int start = 0;

				bis = new BufferedInputStream(conn.getInputStream(), 1024 * 32);

				// reads until end of stream, even past the announced length
				while (true) {
					int bufSize = 1024 * 32;
					// The buffer shrinks to the bytes still expected; for a 70000-byte file the
					// buffers are 32768, 32768 and then 4464 bytes, and once the count is reached
					// or passed it returns to 32 KB.
					int remain = fileSize - start;

					if (remain > 1024 * 32) {
						bufSize = 1024 * 32;
					} else if (remain <= 0) {
						bufSize = 1024 * 32;
					} else {
						bufSize = remain;
					}

					byte readChar[] = new byte[bufSize];

					if ((bytes = bis.read(readChar)) == -1)
						break;
					try {
						raf.write(readChar, 0, bytes);
					} catch (Exception e) {
						e.printStackTrace();
						throw new IOException(e.getMessage());
					}
					start += bytes;
				}

				Logger.log(TAG, "download file end");
				complete = true;

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != bis) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != conn) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The file is renamed onto the plugin path only after the whole stream was read, so a
			// failed transfer never replaces a working plugin; any other outcome deletes the
			// partial file.
			if (complete) {
				f.renameTo(new File(pluginFilePath));
			} else {
				f.delete();
			}
		}
	}

	/**
	 * Counts only a connected Wi-Fi network as available, so mobile data returns false.
	 */
	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo!= null && wifiInfo.isConnected()) {
				return true;
			} 

		}
		return false;
	}

	private static Map<String, List<KeyValueItem>> parseUrls(String... urls

	) {
		Map<String, List<KeyValueItem>> m = null;
		Logger.log(TAG, "parseUrls:");
		File dexOutputDir = appContext.getDir("dex", 0);

		// The optimized dex output goes to the app-private "dex" directory, and the app's own
		// class loader is the parent, so the plugin can use classes such as Context.
		DexClassLoader dexClassLoader = new DexClassLoader(pluginFilePath,
				dexOutputDir.getAbsolutePath(), null, appContext

				.getClassLoader());
		try {
			Class<?> clazz = dexClassLoader

					.loadClass("com.lantevik.plugin.videotools.VideoToolEntry");
			Constructor<?> constructor = clazz.getConstructor();
			Object instance = constructor.newInstance();

			Method method = clazz.getMethod("callEntry", Context.class,
					String.class);
			method.setAccessible(true);

			Map<String, List<KeyValueItem>> parsed = new HashMap<String, List<KeyValueItem>>();
			// Any link whose reply is an empty array makes the method return null, dropping
			// results already gathered for earlier links.
			for (String link : urls) {
				Object res = method.invoke(instance, appContext,

						link);
				JSONArray jarr = new JSONArray(res.toString());
				if (jarr == null || jarr.length() == 0) {
					onParseError("解析错误");
					return m;
				}

				Logger.log(TAG, res.toString());
				parsed.put(link, parseVideoItems(res.toString()));
			}
			m = parsed;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	private static void onParseError(String msg) {
	}

	/**
	 * Each array element must hold a "videoType" string and a "link" string that itself contains a
	 * JSON array of URL strings; on a JSON error, the items parsed so far are returned.
	 */
	private static List<KeyValueItem> parseVideoItems(String rowR) {
		List<KeyValueItem> values = new ArrayList<KeyValueItem>();
		try {
			JSONArray arr = new JSONArray(rowR);
			for (int i = 0; i < arr.length(); i++) {
				KeyValueItem item = new KeyValueItem();
				JSONObject obj = arr.getJSONObject(i);
				String videoType = obj.getString("videoType");
				item.setKey(videoType);
				Logger.log("========!!!videoType : ", videoType);
				String link = obj.getString("link");
				JSONArray l = new JSONArray(link);
				List<String> links = new ArrayList<String>();
				for (int k = 0; k < l.length(); k++) {
					String link_s = (String) l.get(k);
					links.add(k, link_s);
					Logger.log("========!!!url : ", link_s);
				}
				item.setValues(links);

				values.add(i, item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return values;
	}

	/**
	 * A plugin that is already present is checked for upgrades at once; a missing one is copied
	 * from the assets first, and that copy then runs the upgrade check itself.
	 */
	private static void ensurePlugin() {

		File f = new File(pluginFilePath);
		if (!f.exists()) {
			copyPluginFromAssets();
		} else {
			checkUpgrade();
		}
	}

	private static void copyPluginFromAssets() {
		Logger.log(TAG, "copyFile");

		new Thread() {
			@Override
			public void run() {
				super.run();
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				// Checked again on the background thread so that a plugin written in the meantime
				// is not overwritten; this early return also skips the upgrade check in the
				// finally block.
				File f = new File(pluginFilePath);
				if (!f.exists()) {
					createPluginDir();
				} else {
					return;
				}

				FileOutputStream fost = null;
				BufferedInputStream in = null;
				try {
					fost = new FileOutputStream(new File(pluginFilePath + ".copy"));
					in = new BufferedInputStream(appContext.getAssets().open(
							"videotools5.534.apk"), 32 * 1024);
					byte[] bytes = new byte[32 * 1024];
					int i = 0;
					while ((i = in.read(bytes)) > -1) {
						fost.write(bytes, 0, i);
					}
					fost.close();
					// Writing to ".copy" and renaming only after a full copy means the plugin path
					// never holds a half-written APK.
					new File(pluginFilePath + ".copy").renameTo(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (null != in) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					if (null != fost) {
						try {
							fost.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Runs whether or not the copy succeeded, so a failed asset copy can still be
					// made good by a download.
					checkUpgrade();
				}
			}
		}.start();

	}

	/**
	 * Reads the version code from the APK archive itself, without installing it; returns -1 when
	 * the file is absent or cannot be parsed.
	 */
	private static int getPluginVersionCode() {
		int versionCode = -1;
		File f = new File(pluginFilePath);
		if (f.exists()) {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(pluginFilePath,
					PackageManager.GET_ACTIVITIES);

			if (null != pi) {
				versionCode = pi.versionCode;
			}

		}
		return versionCode;

	}

	/**
	 * Returns true only when it created the directory; an existing directory also yields false,
	 * and every caller ignores the result.
	 */
	private static boolean createPluginDir() {
		File parent = new File(pluginFilePath).getParentFile();
		if (!parent.exists()) {
			return parent.mkdirs();
		}
		return false;
	}

	/**
	 * An empty file counts as absent, so a zero-length APK is never handed to the class loader.
	 */
	private static boolean isPluginPresent() {
		File f = new File(pluginFilePath);
		return f.exists() && f.length() != 0;
	}
}
