/*
 * Carries app-invite share data across Parcels and, in its nested Builder, gathers static helpers
 * for a host app that runs a game inside a sandbox. The helpers cover Intent wrappers that route
 * components through numbered proxy slots, the parsers that unwrap them, URI rewriting between
 * host and sandbox paths, zip extraction, on-screen visibility measurement, downloads,
 * preferences, share dialogs and signature checks. Each wrapper and its parser share extra keys
 * and reuse the Intent type or action field, so a change to one side must be mirrored on the
 * other. Process-wide static state is filled by initPreferences, initSandboxRuntime and
 * initSandboxClient. initSandboxRuntime must run before initSandboxClient and getProcessName, and
 * initPreferences must run before any preference accessor.
 */
package com.facebook.share.model;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.SearchableInfo;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.ads.internal.g.g;
import com.facebook.ads.internal.util.ac;
import com.facebook.ads.internal.util.n;
import com.facebook.ads.internal.util.s;
import com.facebook.internal.aa;
import com.facebook.internal.ab;
import com.facebook.internal.e;
import com.facebook.internal.k;
import com.facebook.internal.v;
import com.facebook.internal.y;
import com.facebook.share.internal.DeviceShareDialogFragment$2;
import com.google.gson.Gson;
import com.ixtatec.assistant.CallerRecord;
import com.ixtatec.assistant.DownloadListener;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.PendingIntentRecord;
import com.ixtatec.assistant.ProcessSlots;
import com.ixtatec.assistant.DeviceUtils;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxConstants;
import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.SandboxLog;
import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.ZipArchive;
import com.ixtatec.assistant.ZipProgress;
import com.ixtatec.assistant.downloader.DownloadManager;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;
import com.ixtatec.assistant.sandbox.EmptyPackageInfo;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.install.InstallManager;
import com.ixtatec.assistant.utilities.install.InstallService;
import com.ixtatec.assistant.utilities.install.activity.InstallGZipPackageActivity;
import com.ixtatec.assistant.utilities.install.entity.GameFile;
import com.ixtatec.assistant.utilities.install.entity.GameFileParseFailedExpection;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;
import com.melvabex.sandbox.job.service.HostApplication;
import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.VirtualActivityManager;
import com.melvabex.sandbox.p.FileUtils;
import com.melvabex.sandbox.p.PluginHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable invite payload whose Parcel form is five strings in a fixed order; the Parcel
 * constructor and writeToParcel must list them identically, otherwise the values shift into each
 * other's fields.
 */
public final class AppInviteContent implements ShareModel {
    /**
     * Recreates instances by delegating to the package-private Parcel constructor; newArray only
     * allocates the empty typed array that the framework then fills.
     */
    public static final Parcelable.Creator<AppInviteContent> CREATOR
            = new Parcelable.Creator<AppInviteContent>() {
        @Override
        public AppInviteContent createFromParcel(Parcel in) {
            return new AppInviteContent(in);
        }

        @Override
        public AppInviteContent[] newArray(int size) {
            return new AppInviteContent[size];
        }
    };
    private final String applinkUrl;
    private final String previewImageUrl;
    private final String promoCode;
    private final String promoText;
    /**
     * Never null after construction, because the Parcel constructor falls back to FACEBOOK when
     * the stored name is empty.
     */
    private final Builder.Destination destination;

    /**
     * Reads in the order writeToParcel writes: link, preview image, promo text, promo code, then
     * the destination name. Promo text comes before promo code in the stream even though the
     * fields are declared the other way round.
     */
    AppInviteContent(Parcel in) {
        this.applinkUrl = in.readString();
        this.previewImageUrl = in.readString();
        this.promoText = in.readString();
        this.promoCode = in.readString();
        String dest = in.readString();
        // The destination was written through its toString, which gives the lower-case wire name
        // (for example "messenger"). Upper-casing it with Locale.ROOT yields the constant name
        // "MESSENGER" for valueOf without locale-specific case rules, and an unknown name makes
        // valueOf throw IllegalArgumentException.
        if (dest.length() > 0) {
            this.destination = Builder.Destination.valueOf(dest.toUpperCase(Locale.ROOT));
        } else {
            this.destination = Builder.Destination.FACEBOOK;
        }
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.applinkUrl);
        out.writeString(this.previewImageUrl);
        out.writeString(this.promoText);
        out.writeString(this.promoCode);
        // toString gives the lower-case wire name, which the Parcel constructor upper-cases again
        // when reading.
        out.writeString(this.destination.toString());
    }

    /**
     * Holds an image URL with its width and height, created only through fromJsonObject. It is
     * also the home of every static helper below, and its static fields are process-wide state
     * shared by those helpers.
     */
    public static final class Builder {
        /**
         * volatile, so a value published on one thread is visible to getCachedPackageName on
         * another without locking.
         */
        private static volatile String cachedPackageName = null;
        /**
         * Created by initSandboxClient only when this process runs in a valid sandbox slot. It
         * stays null otherwise, which makes showGgDialogs and exitIfNotLaunched do nothing.
         */
        private static SandboxClient sandboxClient;
        /**
         * Slot number parsed from this process's name by initSandboxClient; -1 when the name has
         * no ":P<n>" suffix.
         */
        private static int sandboxProcessIndex;
        /**
         * Null until initPreferences runs. Every preference getter and setter below dereferences
         * it directly, so calling one earlier throws NullPointerException.
         */
        private static SharedPreferences preferences;
        /**
         * Set by initSandboxRuntime and read by initSandboxClient to look up this process, so the
         * runtime has to be initialised first.
         */
        private static Application application;
        private final String url;
        private final int width;
        private final int height;

        /**
         * Reachable only through fromJsonObject; width and height arrive as 0 when the JSON lacks
         * them.
         */
        private Builder(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public final String getUrl() {
            return url;
        }

        public final int getWidth() {
            return width;
        }

        public final int getHeight() {
            return height;
        }

        /**
         * Linear mapping with 0 kept as 0; anything else becomes (val - 30) * 3.62 + 194. For val
         * = 40 that is 10 * 3.62 + 194 = 230.2, and fromLevelScale maps 230.2 back to 40.
         */
        public static double toLevelScale(double val) {
            if (val == 0.0D)
                return 0;
            else
                return (val - 30) * 3.62 + 194;
        }

        /**
         * Linear interpolation with v as the fraction: v = 0 gives min, v = 1 gives max, and v =
         * 0.25 between 10 and 50 gives 10 + 40 * 0.25 = 20. A v outside 0..1 extrapolates past the
         * bounds.
         */
        public static double interpolate(double v, double min, double max) {
            return min + (max - min) * v;
        }

        /**
         * Returns the share of the view's measured area that is on screen and not hidden by views
         * drawn above it. It returns 0.0 when the screen is locked or off, the view is not shown,
         * not visible or unmeasured, or, from Honeycomb on, less than 90% opaque.
         */
        public static double visibleAreaRatio(View view, Context context) {
            if (isScreenUnlocked(context) && view != null && view.isShown()
                    && view.getWindowVisibility() == View.VISIBLE && view.getVisibility() == View.VISIBLE
                    && view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !(view.getAlpha() < 0.9f))) {
                Rect boundingRect = new Rect();
                // getGlobalVisibleRect returns false when no part of the view is on screen, and
                // that case falls through to 0.0.
                if (view.getGlobalVisibleRect(boundingRect)) {
                    // Rects of everything drawn above this view: later siblings and, recursively,
                    // the later siblings of every ancestor.
                    Vector<Rect> view_rects = collectSiblingRects(view);
                    // The union of the covering rects is taken without the view and then with it,
                    // and the difference is the area the view adds, which is exactly its uncovered
                    // part. Example: a 100x100 view whose later sibling covers a 40x100 strip of
                    // it gives occupied 4000, total 10000, difference 6000 and ratio 0.6. Covering
                    // rects lying wholly outside the view add the same amount to both unions and
                    // cancel out.
                    int view_occupied = unionArea(view_rects);
                    view_rects.add(boundingRect);
                    int view_total = unionArea(view_rects);
                    int parent_occupied_by_view = view_total - view_occupied;
                    // The divisor is the measured size, not the clipped on-screen rect, so a view
                    // cut off by the screen edge also gets a lower ratio.
                    double visible_ratio =
                            parent_occupied_by_view / ((double) (view.getMeasuredHeight() * view
                                    .getMeasuredWidth()));
                    return visible_ratio;
                }
            }
            return 0.0;
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at
         * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels, and 300 dp at density 2.0 gives 600.
         */
        private static int dpToPx(Context context, float dp) {
            int v = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
            return v;
        }

        /**
         * Reads exactly four bytes into the caller's scratch buffer, which must hold at least
         * four, and assembles them least significant first, so bytes 0x78 0x56 0x34 0x12 give
         * 0x12345678. A readFully failure, including the end of the stream, surfaces as
         * ZipException.
         */
        public static int readLittleEndianInt(DataInput di, byte[] buffer) throws ZipException {
            try {
                di.readFully(buffer, 0, 4);
            } catch (IOException e) {
                throw new ZipException(e);
            }
            // Each byte is masked with 0xff so that sign extension of Java's signed bytes cannot
            // spread ones into the higher bits.
            return ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8)) | ((((buffer[2] & 0xff) | (
                    (buffer[3] & 0xff) << 8)) << 16));
        }

        // Area covered by the union of the rects, computed on a compressed coordinate grid.
        private static int unionArea(Vector<Rect> rectVector) {
            // Each rect contributes two x and two y coordinates. After sorting, grid cell [x][y]
            // stands for the strip between coordinates x-1 and x, so summing the marked cells'
            // widths times heights counts overlaps only once. Example: rects (0,0,10,10) and
            // (5,0,15,10) give xs 0,5,10,15, marked columns 1 to 3 and one row of height 10, so
            // the total is 15 * 10 = 150. An empty vector gives 0.
            int n_rects = rectVector.size(), i;
            int[] x_by_2i = new int[(n_rects << 1)];
            int[] y_by_2i = new int[(n_rects << 1)];
            boolean[][] coveredCoordinate = new boolean[(n_rects << 1)][(n_rects << 1)];
            int x_index = 0, y_index = 0;
            // Bottom is stored before top, but both arrays are sorted right after, so the
            // insertion order does not matter.
            for (i = 0; i < rectVector.size(); i++) {
                Rect r = rectVector.elementAt(i);
                x_by_2i[x_index++] = r.left;
                y_by_2i[y_index++] = r.bottom;
                x_by_2i[x_index++] = r.right;
                y_by_2i[y_index++] = r.top;
            }
            Arrays.sort(x_by_2i);
            Arrays.sort(y_by_2i);
            for (i = 0; i < rectVector.size(); i++) {
                int l, r, t, b;
                Rect rect = rectVector.elementAt(i);
                // Every searched value was inserted above, so each lookup finds an index. Equal
                // coordinates always resolve to the same index, and the zero-width strips between
                // duplicates add nothing.
                l = binarySearchIndex(x_by_2i, rect.left);
                r = binarySearchIndex(x_by_2i, rect.right);
                t = binarySearchIndex(y_by_2i, rect.top);
                b = binarySearchIndex(y_by_2i, rect.bottom);
                // Marking starts one past the left and top indices, so column 0 and row 0 are
                // never marked, which keeps the [i - 1] and [j - 1] lookups below in bounds.
                for (int x = l + 1; x <= r; x++) {
                    for (int y = t + 1; y <= b; y++) {
                        coveredCoordinate[x][y] = true;
                    }
                }
            }
            int result_size = 0;
            for (i = 0; i < (rectVector.size() << 1); i++) {
                for (int j = 0; j < (rectVector.size() << 1); j++) {
                    if (coveredCoordinate[i][j])
                        result_size += (x_by_2i[i] - x_by_2i[i - 1]) * (y_by_2i[j] - y_by_2i[j - 1]);
                }
            }
            return result_size;
        }

        /**
         * Two bytes at pos and pos + 1, low byte first: 0x34 followed by 0x12 gives 0x1234. The
         * caller must make sure pos + 1 lies inside the buffer.
         */
        public static int readLittleEndianShort(byte[] buffer, int pos) {
            return (buffer[pos] & 0xff ) | ((buffer[pos + 1] & 0xff) << 8);
        }

        /**
         * Binary search over a sorted array that returns an index holding need, or -1 when it is
         * absent. With duplicates, the index returned depends only on the array and the value, so
         * repeated searches for one value agree.
         */
        private static int binarySearchIndex(int[] hay, int need) {
            int first = 0;
            int last = hay.length;
            while (first < last) {
                int mid = first + (last - first) / 2;
                if (hay[mid] == need) {
                    return mid;
                } else if (hay[mid] > need) {
                    last = mid;
                } else {
                    first = mid + 1;
                }
            }
            return -1;
        }

        /**
         * Adds up the uncompressed sizes of the entries that extractZip would write: those whose
         * name, with backslashes turned into the platform separator, starts with any configMap
         * key. Returns 0 when nothing matches and -1 on any failure opening or reading the
         * archive.
         */
        public static long sumMatchedEntrySizes(String apkPath, HashMap<String, String> configMap) {
            long fileSize = 0;
            try {
                ZipArchive zipFile = new ZipArchive(apkPath);
                List<FileHeader> headers = zipFile.getFileHeaders();
                for (FileHeader header : headers) {
                    String headerFileName = header.getFileName().replace("\\", File.separator);
                    String unzipFolderPath = null;
                    // Keys are tried in HashMap order. With overlapping prefixes the matching key
                    // is arbitrary, but here only whether some key matches affects the total.
                    for (String key : configMap.keySet()) {
                        if (headerFileName.startsWith(key)) {
                            unzipFolderPath = configMap.get(key);
                            break;
                        }
                    }
                    if (unzipFolderPath != null) {
                        fileSize += header.getUncompressedSize();
                    }
                }
                return fileSize;
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Shows a plain AlertDialog around the view and returns it already visible, so the caller
         * can dismiss it later.
         */
        public static Dialog showAlertDialog(Context context, View contentView) {
            Dialog dialog = new AlertDialog.Builder(context)
                    .setView(contentView)
                    .create();
            dialog.show();
            return dialog;
        }

        /**
         * Builds a titleless dialog whose content is fixed at 300 dp wide and heightInDp tall,
         * centred vertically with the menu animation and dismissed by a touch outside.
         * requestWindowFeature has to come before setContentView, because window features cannot
         * be requested once content is set.
         */
        public static Dialog showCenteredDialog(View contentView, Context context, float
                heightInDp) {
            Dialog melDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
            melDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            melDialog.setContentView(
                    contentView,
                    new LinearLayout.LayoutParams(
                            dpToPx(context, 300),
                            dpToPx(context, heightInDp)
                    )
            );

            Window window = melDialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            window.setGravity(Gravity.CENTER_VERTICAL);

            // The window itself wraps its content, so the dp layout params above decide the final
            // size; onWindowAttributesChanged pushes the edited attributes to the window.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            melDialog.onWindowAttributesChanged(lp);

            melDialog.setCanceledOnTouchOutside(true);
            melDialog.show();
            return melDialog;
        }

        /**
         * Resolves the searchable configuration by following android.app.default_searchable
         * meta-data, checking the activity first and then its application. Without a redirect it
         * loads the activity's own searchable XML, and "*" means no searchable activity, which
         * yields null. Any other value names the next activity to examine, with a leading dot
         * resolved against the package, so ".Search" in package pkg becomes pkg.Search, and the
         * loop repeats.
         */
        public static SearchableInfo findSearchableInfo(ComponentName component) {
            while (true) {
                ActivityInfo ai = PackageManagerProxy.getInstance().getActivityInfo(component, PackageManager.GET_META_DATA);
                String suggestClass = null;
                if (ai.metaData != null) {
                    suggestClass = ai.metaData.getString("android.app.default_searchable");
                }
                if (suggestClass == null &&
                        ai.applicationInfo.metaData != null) {
                    suggestClass = ai.applicationInfo.metaData.getString("android.app.default_searchable");
                }
                if (suggestClass == null) {
                    return loadSearchableInfo(com.melvabex.sandbox.c.client.SandboxClient.getContext(), ai);
                } else if (suggestClass.equals("*")) {
                    return null;
                } else {
                    String pkg = component.getPackageName();
                    if (suggestClass.charAt(0) == '.') {
                        suggestClass = pkg + suggestClass;
                    }
                    component = new ComponentName(pkg, suggestClass);
                }
            }
        }

        /**
         * Reads the android.app.searchable XML through a context created for the "system" package
         * and parses it with the hidden SearchableInfo factory through the mirror. Returns null
         * when that context cannot be created or the activity declares no searchable XML. The
         * parser is closed once parsing is done.
         */
        private static SearchableInfo loadSearchableInfo(Context context, ActivityInfo ai) {
            Context systemContext;
            try {
                systemContext = context.createPackageContext("system", 0);
            } catch (PackageManager.NameNotFoundException e) {
                Object[] objects = new Object[]{SandboxClient.getVuid()};
                SandboxLog.error();
                return null;
            }
            XmlResourceParser xml = ai.loadXmlMetaData(systemContext.getPackageManager(),
                    "android.app.searchable");
            if (xml == null) {
                return null;
            }
            ComponentName activity = new ComponentName(ai.packageName, ai.name);
            SearchableInfo si = com.melvabex.sandbox.mirror.android.app.SearchableInfo.getActivityMetaData.invoke(systemContext, xml, activity);
            xml.close();
            return si;
        }

        /**
         * From Jelly Bean on it takes an unstable client, so the death of the provider's process
         * does not take this process down with it. Older releases only offer the stable variant.
         */
        private static ContentProviderClient acquireProviderClient(Context context, Uri url) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                    context.getContentResolver().acquireUnstableContentProviderClient(url)
                    : context.getContentResolver().acquireContentProviderClient(url);
        }

        /**
         * Wraps a start request for the proxy service of the given slot. The real component
         * travels in the type field as a flattened name, and a copy of the Intent, the ServiceInfo
         * and the calling vuid travel as extras; parseSandboxService reads all of these back.
         * Returns null for an invalid slot.
         */
        public static Intent buildStartServiceIntent(int callingVuid, int sandboxProcessId, Intent
                intent, ServiceInfo info) {
            if (!DeviceUtils.isValidSlot(sandboxProcessId)) {
                return null;
            }
            isServiceIsolated(info);
            final String targetServiceName = SandboxConfig.SERVICE_PROXY + Integer.toString(sandboxProcessId);
            Intent startIntent = new Intent();
            startIntent.setAction("start_service");
            startIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), targetServiceName));
            ComponentName component = intent.getComponent();
            // For an implicit request the ServiceInfo supplies the component, so the type field
            // always carries one.
            if (component == null) {
                component = new ComponentName(info.packageName, info.name);
            }
            startIntent.setType(component.flattenToString());
            startIntent.putExtra("intent", copyIntent(intent));
            startIntent.putExtra("info", info);
            startIntent.putExtra("vuid", callingVuid);
            return startIntent;
        }

        /**
         * Wraps a bind request for the slot's proxy, choosing the DEFAULT_PROXY prefix when the
         * service runs in an isolated process. The action carries the whole original Intent as a
         * URI and the type carries serviceId. Bindings are matched on Intent filter fields, so
         * this keeps different services and different request Intents from sharing one binding.
         */
        public static Intent buildBoundServiceIntent(int callingVuid, int sandboxProcessIndex,
                                                     Intent intent, ServiceInfo info, int serviceId) {
            if (!DeviceUtils.isValidSlot(sandboxProcessIndex)) {
                return null;
            }
            boolean isolated = isServiceIsolated(info);
            final String targetServiceName = (isolated ? SandboxConfig.DEFAULT_PROXY
                    : SandboxConfig.SERVICE_PROXY) + Integer.toString(sandboxProcessIndex);
            Intent bindIntent = intent.cloneFilter();
            bindIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), targetServiceName));
            Intent copy = copyIntent(intent);
            // When the mirrored Intent and Bundle classes are available, the copy's extras take
            // the original's mAllowFds value, so both Bundles agree on whether file descriptors
            // are allowed.
            if (com.melvabex.sandbox.r.android.content.Intent.Class != null
                    && com.melvabex.sandbox.r.android.os.Bundle.Class != null) {
                Bundle oldExtra = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(intent);
                Bundle extra = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(copy);
                if (oldExtra != null && extra != null) {
                    com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.set(extra,
                            com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.get(oldExtra));
                }
            }
            bindIntent.putExtra("intent", copy);
            bindIntent.putExtra("info", info);
            bindIntent.setAction(intent.toUri(0));
            bindIntent.setType(Integer.toString(serviceId));
            bindIntent.putExtra("vuid", callingVuid);
            return bindIntent;
        }

        /**
         * Turns an Intent destined for a PendingIntent into one aimed at a host proxy chosen by
         * client. Value 2 picks the activity proxy, 4 the service proxy and any other value except
         * 3 the receiver proxy, while 3 returns null. The real Intent, its creator, the caller
         * vuid and both types ride in a selector Intent, which parseSandboxSelector reads back.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static Intent buildSelectorIntent(int callingVuid, int client, Intent intent, String
                creator) {
            if (client == 3) {
                return null;
            }
            // cloneFilter keeps only the parts used for filter matching, so source bounds and clip
            // data are copied over explicitly.
            Intent chooserIntent = intent.cloneFilter();
            chooserIntent.setSourceBounds(intent.getSourceBounds());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                chooserIntent.setClipData(intent.getClipData());
            }
            // keep only the URI grant flags
            chooserIntent.addFlags(intent.getFlags() & 0xc3);

            String newType = null;
            String oldType = chooserIntent.getType();
            ComponentName component = chooserIntent.getComponent();
            // The component is overwritten with a proxy below, so it is folded into the type to
            // keep PendingIntents for different targets distinct. Type "image/png" with component
            // pkg/.A becomes "image/png:pkg/.A", no type gives just "pkg/.A", and neither gives
            // null.
            if (oldType != null) {
                newType = (component != null) ? oldType + ":" + component.flattenToString() :
                        oldType;
            } else if (component != null) {
                newType = component.flattenToString();
            }
            chooserIntent.setDataAndType(chooserIntent.getData(), newType);
            if (client == 2 ) {
                chooserIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), SandboxConfig.PENDING_ACTIVITY_PROXY));
            } else if (client == 4) {
                chooserIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), SandboxConfig.PENDING_SERVICE_PROXY));
            } else {
                chooserIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), SandboxConfig.PENDING_RECEIVER_PROXY));
            }

            Intent selector = new Intent();
            selector.putExtra("_sandbox_|_uid_", callingVuid);
            selector.putExtra("_sandbox_|_intent_", intent);
            selector.putExtra("_sandbox_|_creator_", creator);
            selector.putExtra("_sandbox_|_original_type_", oldType);
            selector.putExtra("_sandbox_|_type_", newType);
            // The package is cleared so the proxy component alone decides the target, while the
            // selector keeps the untouched original Intent.
            chooserIntent.setPackage(null);
            chooserIntent.setSelector(selector);

            return chooserIntent;
        }

        /**
         * Wraps an activity launch for the slot's proxy activity: standard launch mode picks the
         * DIALOG_PROXY prefix and any other mode the ACTIVITY_PROXY prefix. The real component
         * goes in the type field; the Intent copy, ActivityInfo, caller names, vuid, affinity,
         * task root and window value go in the extras that parseSandboxActivity reads. Returns
         * null for an invalid slot.
         */
        public static Intent buildActivityIntent(int callingVuid, int sandboxProcessIndex, Intent
                intent, String callingPackage, String callingActivity, ActivityInfo info, String
                affinity, Intent taskRoot, boolean isStandardLaunchMode, int window) {
            if (!DeviceUtils.isValidSlot(sandboxProcessIndex)) {
                return null;
            }
            final String targetActivityName = (isStandardLaunchMode ? SandboxConfig.DIALOG_PROXY
                    : SandboxConfig.ACTIVITY_PROXY) + Integer.toString(sandboxProcessIndex);
            Intent newIntent = new Intent();
            newIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), targetActivityName));
            ComponentName component = intent.getComponent();
            if (component == null) {
                component = new ComponentName(info.packageName, info.name);
            }
            newIntent.setType(component.flattenToString());
            newIntent.putExtra("intent", copyIntent(intent));
            newIntent.putExtra("info", info);
            if (callingPackage != null) {
                newIntent.putExtra("caller_package", callingPackage);
            }
            if (callingActivity != null) {
                newIntent.putExtra("caller_activity", callingActivity);
            }
            newIntent.putExtra("vuid", callingVuid);
            newIntent.putExtra("affinity", affinity);
            newIntent.putExtra("task_root", taskRoot);
            newIntent.putExtra("clear_target", window);
            return newIntent;
        }

        /**
         * Builds an Intent whose action encodes the target as "_sandbox_<package>_<class>_", for
         * example "_sandbox_pkg_pkg.Receiver_". It carries the vuid, the component and a copy of
         * the Intent, which parseSandboxComponentIntent reads back.
         */
        public static Intent buildComponentIntent(int callingVuid, ComponentName component, Intent
                intent) {
            Intent newIntent = new Intent();
            final String action = String.format("_sandbox_%s_%s_", component
                    .getPackageName(), component.getClassName());
            newIntent.setAction(action);
            newIntent.putExtra("_sandbox_|_uid_", callingVuid);
            newIntent.putExtra("_sandbox_|_component_", component);
            newIntent.putExtra("_sandbox_|_intent_", copyIntent(intent));
            return newIntent;
        }

        /**
         * Same little-endian assembly as readLittleEndianInt, but straight from a buffer of at
         * least four bytes; bytes 0x01 0x00 0x00 0x00 give 1.
         */
        public static int bytesToLittleEndianInt(byte[] buffer) {
            return ((buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8)) | ((((buffer[2] & 0xff) | (
                    (buffer[3] & 0xff) << 8)) << 16));
        }

        /**
         * Returns the Uri held by the configuration found for this feature's action and name, or
         * null when no configuration exists. isWebFallbackAvailable and openFeatureDialog both
         * depend on that null.
         */
        private static Uri getDialogFeatureUrl(e feature) {
            Uri featureUrl = null;
            String action = feature.getAction();
            String featureName = feature.name();
            k.a dialogConfig = k.a(
                    com.facebook.e.k(),
                    action,
                    featureName);
            if (dialogConfig != null) {
                featureUrl = dialogConfig.c();
            }
            return featureUrl;
        }

        /**
         * Wraps an Intent for the shortcut proxy. The original component moves into the type field
         * and the Intent itself is stored as a URI string, which is the form parseSandboxIntent
         * parses back with Intent.parseUri.
         */
        public static Intent buildIntentForUid(int callingVuid, Intent intent) {
            Intent newIntent = intent.cloneFilter();
            if (intent.getComponent() != null) {
                newIntent.setDataAndType(newIntent.getData(), intent.getComponent()
                        .flattenToString());
            }
            newIntent.setComponent(new ComponentName(SandboxClient.getHostPackage(), SandboxConfig.SHORTCUT_PROXY));
            newIntent.putExtra("_sandbox_|_uid_", callingVuid);
            newIntent.putExtra("_sandbox_|_intent_", copyIntent(intent).toUri(0));
            return newIntent;
        }

        /**
         * The current process's vuid becomes the calling vuid, and this method's callingVuid
         * argument becomes the proxy slot passed on to buildStartServiceIntent.
         */
        public static Intent buildServiceIntentForHost(int callingVuid, Intent intent, ServiceInfo info) {
            return buildStartServiceIntent(SandboxClient.getVuid(), callingVuid, intent, info);
        }

        /**
         * Same argument roles as buildServiceIntentForHost: the current vuid is the caller, and
         * callingVuid is the slot handed to buildBoundServiceIntent.
         */
        public static Intent buildBoundServiceIntentForHost(int callingVuid, Intent intent, ServiceInfo
                info, int serviceId) {
            return buildBoundServiceIntent(SandboxClient.getVuid(), callingVuid, intent, info, serviceId);
        }

        /**
         * Keeps the filter fields, pins the package to the host so the Intent resolves only there,
         * and stores the vuid, the optional creator and an Intent copy.
         * parseSandboxComponentIntent later restores the creator as the package of the inner
         * Intent.
         */
        public static Intent buildPackageIntent(int callingVuid, String creator, Intent intent) {
            Intent newIntent = intent.cloneFilter();
            newIntent.putExtra("_sandbox_|_uid_", callingVuid);
            if (creator != null) {
                newIntent.putExtra("_sandbox_|_creator_", creator);
            }
            newIntent.setPackage(SandboxClient.getHostPackage());
            newIntent.putExtra("_sandbox_|_intent_", copyIntent(intent));
            return newIntent;
        }

        public static Intent buildComponentIntentForHost(ComponentName component, Intent intent) {
            return buildComponentIntent(SandboxClient.getVuid(), component, intent);
        }

        /**
         * Merges the fill-in and base Bundles that parseSandboxSelector stored. Both get the
         * target class loader, base entries are copied over fill-in entries (so base wins on key
         * clashes), and the merged Bundle replaces all extras. With only one present, that one
         * becomes the extras; with neither, the extras stay untouched, and errors while
         * unparcelling are printed while the Intent is returned as it stands.
         */
        public static Intent unparcelIntentExtras(Intent intent, ClassLoader loader) {
            // Must be set before getExtras, so that custom Parcelables unparcel with the sandboxed
            // app's classes.
            intent.setExtrasClassLoader(loader);
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Bundle fill_in = extras.getBundle("_sandbox_|_fill_in_");
                    Bundle base = extras.getBundle("_sandbox_|_base_");
                    if (fill_in != null || base != null) {
                        if (fill_in != null) fill_in.setClassLoader(loader);
                        if (base != null) base.setClassLoader(loader);

                        if (fill_in != null && base != null) {
                            fill_in.putAll(base);
                        }
                        Bundle newBundle = fill_in != null ? fill_in : base;
                        intent.replaceExtras(newBundle);
                        Object[] objects = new Object[]{fill_in, base};
                        SandboxLog.debug();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return intent;
        }

        /**
         * Retargets the Intent to a host activity and tags it with the current vuid plus two
         * IBinders: this process's client binder and the given activity token. Intent has no
         * public putExtra for an IBinder, hence the reflective call. parseSandboxCaller and
         * parseSandboxSelector read these extras back.
         */
        public static Intent attachCallerInfo(Intent intent, String activityName, IBinder
                binder) {
            intent.setComponent(new ComponentName(SandboxClient.getHostPackage(), activityName));
            intent.putExtra("_sandbox_|_uid_", SandboxClient.getVuid());
            com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent,
                    "_sandbox_|_caller_process_",
                    SandboxClient.getInstance().asBinder());
            com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent,
                    "_sandbox_|_caller_activity_",
                    binder);
            return intent;
        }

        /**
         * Decodes the Base64 text that imageBase64 yields for the display density and turns the
         * bytes into a Bitmap. BitmapFactory returns null when the bytes are not an image, and
         * malformed Base64 makes Base64.decode throw IllegalArgumentException.
         */
        public static Bitmap decodeBase64Bitmap(Context context, s imageBase64) {
            byte[] bytes = Base64.decode(imageBase64.a(context.getResources().getDisplayMetrics()
                    .density), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        /**
         * Maps a Uri between the host's view of storage and providers and the sandbox slot. With a
         * negative vpid, a missing file is looked up under the slot's external user directory, and
         * a content Uri whose provider package is installed for the slot is rewritten to the proxy
         * provider. Otherwise file paths go through NativeUtils.resolvePath and content Uris are
         * proxied when the provider package is available. When nothing applies the very same Uri
         * object is returned, which convertIntentUris relies on for its identity checks.
         */
        public static Uri convertUriForSandbox(int sandboxIndex, Context context, Uri
                uri) {
            if (SandboxClient.getVpid() < 0) {
                {
                    if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
                        File file = null;
                        // Strips the 10-character "/jailbreak" prefix, so /jailbreak/sdcard/a.txt
                        // becomes /sdcard/a.txt.
                        if (uri.getPath().startsWith("/jailbreak")) {
                            file = new File(uri.getPath().substring(10));
                        } else {
                            file = new File(uri.getPath());
                        }
                        // Only a file that does not exist as given is retried below external
                        // storage. With external root /storage/emulated/0/ and path
                        // /storage/emulated/0/Download/a.txt, the relative part Download/a.txt is
                        // appended to the slot's external user dir, and the Uri changes only if
                        // that file exists.
                        if (!file.exists()) {
                            String extpath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator;
                            String filepath = file.getAbsolutePath();
                            if (filepath.startsWith(extpath)) {
                                filepath = filepath.substring(extpath.length());
                                File realfile = new File(PackageManagerProxy.getExternalUserDir(sandboxIndex) + filepath);
                                if (realfile.exists()) {
                                    uri = Uri.fromFile(realfile);
                                }
                            }
                        }
                    }
                }
                {
                    if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                        String authority = uri.getAuthority();
                        if (authority != null) {
                            ProviderInfo providerInfo = context.getPackageManager()
                                    .resolveContentProvider(authority, 0);
                            PackageService pms = VirtualActivityManager.getInstance(context).getPackageService();
                            if (providerInfo != null && pms.isInstalledForUser(sandboxIndex, providerInfo
                                    .packageName)) {
                                uri = ContentProviderProxy.buildProxyUri(sandboxIndex, authority, uri);
                            }
                        }
                    }
                }
            } else {

                if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
                    String filepath = NativeUtils.resolvePath(uri.getPath());
                    File realfile = new File(filepath);
                    uri = Uri.fromFile(realfile);
                } else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    String authority = uri.getAuthority();
                    if (authority != null) {
                        ProviderInfo providerInfo = context.getPackageManager()
                                .resolveContentProvider(authority, 0);
                        // A null PackageManagerProxy instance counts as available, so the Uri is
                        // then proxied whenever the provider resolves.
                        if (providerInfo != null && (PackageManagerProxy.getInstance() == null || PackageManagerProxy
                                .getInstance().isPackageAvailable(providerInfo.packageName))) {
                            uri = ContentProviderProxy.buildProxyUri(sandboxIndex, authority, uri);
                        }
                    }
                }
            }
            return uri;
        }

        /**
         * Calls method on the provider behind uri and returns its result Bundle. From API 17 it
         * acquires a client itself, retrying up to five more times 100 ms apart (about half a
         * second) while none is available, and releases any client it got in finally. Exceptions,
         * including the failed call when no client ever appears, are printed and give null. Older
         * releases go straight through ContentResolver.call, whose exceptions propagate.
         */
        public static Bundle callProvider(Context context, Uri uri, String method, Bundle arg) {
            ContentProviderClient client = null;
            Bundle result = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    client = acquireProviderClient(context, uri);
                    if (client == null) {
                        final int retryTimes = 5;
                        for (int i = 0; i < retryTimes && client == null; i++) {
                            SystemClock.sleep(100L);
                            client = acquireProviderClient(context, uri);
                        }
                    }
                    result = client.call(method, null, arg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (client != null) {
                        client.release();
                    }
                }

            } else {
                result = context.getContentResolver().call(uri, method, null, arg);
            }

            return result;
        }

        /**
         * Fills the keys shared by every share type: link, place, ref and the data-failures flag.
         * The people ids are copied into an ArrayList under the friends key only when
         * aa.a(peopleIds) is false.
         */
        private static Bundle buildCommonBundle(ShareContent content,
                                                boolean dataFailuresFatal) {
            Bundle params = new Bundle();
            aa.a(params, "com.facebook.platform.extra.LINK",
                    content.h());
            aa.a(params, "com.facebook.platform.extra.PLACE",
                    content.j());
            aa.a(params, "com.facebook.platform.extra.REF",
                    content.k());
            params.putBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL",
                    false);
            List<String> peopleIds = content.i();
            if (!aa.a(peopleIds)) {
                params.putStringArrayList("com.facebook.platform.extra.FRIENDS",
                        new ArrayList(peopleIds));
            }
            return params;
        }

        /**
         * Builds the platform Bundle for link, photo and Open Graph content, while video content
         * and any other type return null. Both arguments pass the ab.a checks first. Link content
         * adds title, description and image, photo content its photo list, and Open Graph its
         * preview property, og:type and action JSON; a JSONException while building the action is
         * rethrown as FacebookException.
         */
        public static Bundle buildShareBundle(UUID uuid, ShareContent content) {
            ab.a(content, "shareContent");
            ab.a(uuid, "callId");
            Bundle bundle = null;
            if (content instanceof ShareLinkContent) {
                ShareLinkContent linkContent = (ShareLinkContent) content;
                bundle = buildCommonBundle(linkContent, false);
                aa.a(bundle, "com.facebook.platform.extra.TITLE",
                        linkContent.b());
                aa.a(bundle, "com.facebook.platform.extra.DESCRIPTION",
                        linkContent.a());
                aa.a(bundle, "com.facebook.platform.extra.IMAGE",
                        linkContent.c());
            } else if (content instanceof SharePhotoContent) {
                SharePhotoContent photoContent = (SharePhotoContent) content;
                List photos = DeviceShareDialogFragment$2.a(photoContent, uuid);
                bundle = buildCommonBundle(photoContent, false);
                bundle.putStringArrayList("com.facebook.platform.extra.PHOTOS",
                        new ArrayList(photos));
            } else if (content instanceof ShareVideoContent) {
                // video content yields no bundle
            } else if (content instanceof ShareOpenGraphContent) {
                ShareOpenGraphContent openGraphContent = (ShareOpenGraphContent) content;
                try {
                    JSONObject openGraphActionJSON = DeviceShareDialogFragment$2.a(uuid,
                            openGraphContent);
                    bundle = buildCommonBundle(openGraphContent, false);
                    aa.a(bundle,
                            "com.facebook.platform.extra.PREVIEW_PROPERTY_NAME",
                            openGraphContent.b());
                    aa.a(bundle, "com.facebook.platform.extra.ACTION_TYPE",
                            openGraphContent.a().b("og:type"));
                    aa.a(bundle, "com.facebook.platform.extra.ACTION",
                            openGraphActionJSON.toString());
                } catch (JSONException e) {
                    throw new FacebookException(
                            "Unable to create a JSON Object from the provided ShareOpenGraphContent: "
                                    + e.getMessage());
                }
            }
            return bundle;
        }

        /**
         * Returns null for a null object. A missing "url" reaches the constructor as the empty
         * string that optString returns, and a missing width or height as 0.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            String url = jsonObject.optString("url");

            if (url == null) {
                return null;
            }

            int width = jsonObject.optInt("width", 0);
            int height = jsonObject.optInt("height", 0);
            return new Builder(url, width, height);
        }

        /**
         * Reverses buildSelectorIntent. It returns null when there is no selector, the vuid is
         * negative, or the real Intent or the creator is missing. The result takes the clone's
         * filter fields but the real Intent's component, package, selector and flags. The real
         * data and original type are restored only while the clone still carries the type
         * buildSelectorIntent wrote.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static PendingIntentRecord parseSandboxSelector(Intent clone, boolean checkExtras) {
            Intent originalIntent = clone.getSelector();
            if (originalIntent == null) {
                return null;
            }
            int callingVuid = -1;
            Intent subIntent = null;
            String subCreator = null;
            String oldType = null, newType = null;
            try {
                callingVuid = originalIntent.getIntExtra("_sandbox_|_uid_", -1);
                subIntent = originalIntent.getParcelableExtra("_sandbox_|_intent_");
                subCreator = originalIntent.getStringExtra("_sandbox_|_creator_");
                oldType = originalIntent.getStringExtra("_sandbox_|_original_type_");
                newType = originalIntent.getStringExtra("_sandbox_|_type_");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (callingVuid < 0 || subIntent == null) {
                return null;
            }
            if (subCreator == null) {
                return null;
            }
            Intent newIntent = clone.cloneFilter();
            newIntent.setComponent(subIntent.getComponent());
            newIntent.setPackage(subIntent.getPackage());
            newIntent.setSelector(subIntent.getSelector());
            newIntent.setFlags(subIntent.getFlags());

            if (TextUtils.equals(newType, clone.getType())) {
                newIntent.setDataAndType(subIntent.getData(), oldType);
            }
            Bundle filled_extra = clone.getExtras();
            Bundle base_extra = subIntent.getExtras();
            ClientInterface callerProcess = null;
            IBinder callerActivity = null;
            // Extras filled in by the sender come from the clone. When checkExtras is set and both
            // caller binders are present, the nested _sandbox_|_fill_in_ Bundle replaces them;
            // failures while reading the binders are logged and leave the extras as they were.
            if (filled_extra != null && checkExtras) {
                try {
                    callerProcess = ClientInterface.ClientBase.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(clone, "_sandbox_|_caller_process_"));
                    callerActivity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(clone, "_sandbox_|_caller_activity_");
                    clone.getBundleExtra("_sandbox_|_options_");
                    if (callerProcess != null && callerActivity != null) {
                        filled_extra = clone.getBundleExtra("_sandbox_|_fill_in_");
                    }
                } catch (Throwable e) {
                    Object[] objects = new Object[]{newIntent};
                    SandboxLog.debug();
                    e.printStackTrace();
                }
            }
            // Fill-in and base extras are kept as separate Bundles, so unparcelIntentExtras can
            // merge them later with the right class loader.
            if (filled_extra != null) {
                newIntent.putExtra("_sandbox_|_fill_in_", filled_extra);
            }
            if (base_extra != null) {
                newIntent.putExtra("_sandbox_|_base_", base_extra);
            }
            Object[] objects = new Object[]{newIntent};
            SandboxLog.debug();
            objects = new Object[]{newIntent.getBundleExtra("_sandbox_|_base_")};
            SandboxLog.debug();
            return new PendingIntentRecord(callingVuid, subCreator, newIntent, filled_extra,
                    callerProcess,
                    callerActivity);
        }

        /**
         * Reads only the creator extra of the selector; null when there is no selector or reading
         * the extra fails.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public static String getSelectorCreator(Intent intent) {
            String creator = null;
            Intent selector = intent.getSelector();
            if (selector != null) {
                try {
                    creator = selector.getStringExtra("_sandbox_|_creator_");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return creator;
        }

        /**
         * Reverses buildIntentForUid: returns a non-negative vuid together with the Intent parsed
         * from its URI string. Returns null when the vuid is absent (the -1 default) or parsing
         * throws.
         */
        public static SandboxIntents.ParsedUriIntent parseSandboxIntent(Intent intent) {
            int callingVuid = intent.getIntExtra("_sandbox_|_uid_", -1);
            if (callingVuid >= 0) {
                try {
                    Intent subIntent = Intent.parseUri(intent.getStringExtra("_sandbox_|_intent_"), 0);
                    return new SandboxIntents.ParsedUriIntent(callingVuid, subIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Looks up a header case-insensitively in up to three tries: the name as given, then with
         * every backslash turned into a slash, then with every slash turned into a backslash.
         * "dir\a.txt" is found as "dir/a.txt" on the second try. A null model or a blank name
         * throws ZipException, and no match returns null.
         */
        public static FileHeader findFileHeader(ZipModel zipModel, String fileName) throws ZipException {
            if (zipModel == null) {
                throw new ZipException(
                        "zip model is null, cannot determine file header for fileName: "
                                + fileName);
            }

            if (!isNotBlank(fileName)) {
                throw new ZipException(
                        "file name is null, cannot determine file header for fileName: "
                                + fileName);
            }

            FileHeader fileHeader = findFileHeaderExact(zipModel, fileName);
            if (fileHeader == null) {
                // replaceAll takes regular expressions: the pattern "\\\\" in source matches one
                // backslash, and as a replacement it writes one literal backslash.
                fileName = fileName.replaceAll("\\\\", "/");
                fileHeader = findFileHeaderExact(zipModel, fileName);
                if (fileHeader == null) {
                    fileName = fileName.replaceAll("/", "\\\\");
                    fileHeader = findFileHeaderExact(zipModel, fileName);
                }
            }
            return fileHeader;
        }

        /**
         * Reads one Java-serialized object and casts it unchecked to T; any failure, such as
         * truncated data or an unknown class, is printed and gives null. Because the cast is
         * erased, a wrong type only fails later where the result is used as T.
         */
        public static <T extends Serializable> T deserialize(byte[] serialize) {
            T pl = null;
            ObjectInputStream ois = null;
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(serialize);
                ois = new ObjectInputStream(bis);
                pl = (T) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pl;
        }

        /**
         * Null for the placeholder EmptyPackageInfo. Otherwise it loads the label through the host
         * app's PackageManager, and gives an empty string when loading throws.
         */
        public static CharSequence getAppLabel(PackageInfo info) {
            CharSequence label = null;
            if (info instanceof EmptyPackageInfo) {
                return null;
            }

            PackageManager pm = MyApplication.getInstance().getPackageManager();
            label = "";
            try {
                label = info.applicationInfo.loadLabel(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return label;
        }

        /**
         * Rebuilds an object from bytes produced by Parcel.marshall using the given creator, then
         * recycles the Parcel. Any exception yields null.
         */
        public static <T> T unmarshall(Parcelable.Creator<T> creator, byte[] buffer) {
            T result = null;
            try {
                Parcel parcel = obtainParcel(buffer);
                result = creator.createFromParcel(parcel);
                parcel.recycle();
            } catch (Exception ignore) {
            }
            return result;
        }

        /**
         * Converts one Open Graph value into a JSON-ready value. null becomes JSONObject.NULL;
         * strings, booleans and boxed numbers pass through; photos go through the processor or
         * become null without one. Open Graph objects become nested JSONObjects key by key, and
         * lists become JSONArrays, recursing as deep as the data nests. Anything else throws
         * IllegalArgumentException.
         */
        private static Object toJsonValue(Object o, com.facebook.share.internal.d photoJSONProcessor) throws JSONException {
            if (o == null) {
                return JSONObject.NULL;
            } else {
                if (!(o instanceof String) && !(o instanceof Boolean) && !(o instanceof Double)
                        && !(o instanceof Float) && !(o instanceof Integer) && !(o instanceof Long)) {
                    if (o instanceof SharePhoto) {
                        if (photoJSONProcessor != null) {
                            o = photoJSONProcessor.a((SharePhoto) o);
                        } else {
                            o = null;
                        }

                        return o;
                    } else if (o instanceof ShareOpenGraphObject) {
                        ShareOpenGraphObject object = (ShareOpenGraphObject) o;
                        JSONObject jsonObject = new JSONObject();

                        for (String key : object.b()) {
                            Object value = toJsonValue(object.a(key), photoJSONProcessor);
                            jsonObject.put(key, value);
                        }

                        return jsonObject;
                    } else if (o instanceof List) {
                        return toJsonArray((List) o, photoJSONProcessor);
                    } else {
                        throw new IllegalArgumentException("Invalid object found for JSON serialization: " + o.toString());
                    }
                } else {
                    return o;
                }
            }
        }

        /**
         * Parses with a fresh Gson into t. Malformed JSON or a type mismatch is printed and gives
         * null, and null input also comes back as null.
         */
        public static <T> T fromJson(String json, Class<T> t) {
            T result = null;
            try {
                Gson gson = new Gson();
                result = gson.fromJson(json, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Formats "progress/duration" as clock strings, with an hours field only when the hours
         * exceed zero. Minutes wrap at 60 because hours are shown separately. Example: progress
         * 65000 ms is 65 s, giving "01:05"; duration 3725000 ms is 3725 s, giving 1 h, 62 % 60 = 2
         * min and 5 s, so "1:02:05"; the result is "01:05/1:02:05". Milliseconds are truncated, so
         * 999 ms shows as 00:00.
         */
        public static String formatProgress(int durationMs, int progressMs) {
            int progressSeconds = progressMs / 1000;
            int progressMinutes = progressSeconds / 60 % 60;
            int progressHours = progressSeconds / 3600;
            progressSeconds = progressSeconds % 60;

            int durationSeconds = durationMs / 1000;
            int durationMinutes = durationSeconds / 60 % 60;
            int durationHours = durationSeconds / 3600;
            durationSeconds = durationSeconds % 60;

            String progressStr;
            if (progressHours > 0) {
                progressStr = String.format("%d:%02d:%02d", progressHours, progressMinutes, progressSeconds);
            } else {
                progressStr = String.format("%02d:%02d", progressMinutes, progressSeconds);
            }

            String durationStr;
            if (durationHours > 0) {
                durationStr = String.format("%d:%02d:%02d", durationHours, durationMinutes, durationSeconds);
            } else {
                durationStr = String.format("%02d:%02d", durationMinutes, durationSeconds);
            }
            return progressStr + "/" + durationStr;
        }

        /**
         * Resolves the content provider whose authority is AUTHORITY_PREFIX followed by index and
         * returns the process it runs in, preferring the provider's own processName over its
         * application's. Returns null when nothing resolves or the lookup fails. Relies on
         * initSandboxRuntime having set AUTHORITY_PREFIX.
         */
        public static String getProcessName(Context context, int index) {
            String pkg = null;
            String providerName = SandboxConfig.AUTHORITY_PREFIX + Integer.toString(index);
            try {
                ProviderInfo info = context.getPackageManager().resolveContentProvider(providerName, 0);
                if (info != null) {
                    pkg = (info.processName != null ? info.processName : info.applicationInfo.processName);
                }
            } catch (Exception e) {
            }
            return pkg;
        }

        /**
         * Returns preferredPackage only when defaultPackage is missing and preferredPackage is
         * installed; in every other case, including both missing, it returns defaultPackage.
         */
        public static String chooseAvailablePackage(Context context, String defaultPackage,
                                                    String preferredPackage) {
            if (!isPackageInstalledQuietly(context, defaultPackage)
                    && isPackageInstalledQuietly(context, preferredPackage)) {
                return preferredPackage;
            } else {
                return defaultPackage;
            }
        }

        /**
         * Log-friendly descriptions, as are the provider and service variants below; each
         * dereferences its arguments, so none may be null.
         */
        public static String describeActivity(ActivityInfo info, Intent intent) {
            return "Activity " + info.packageName + "/" + info.name + " intent=" + intent.toString();
        }

        public static String describeProvider(ProviderInfo info) {
            return "ContentProvider " + info.packageName + "/" + info.name + " authority=" + info.authority;
        }

        public static String describeService(ServiceInfo info, Intent intent) {
            return "Service " + info.packageName + "/" + info.name + " intent=" + intent.toString();
        }

        /**
         * Hex-encodes each byte as two lower-case digits. Adding 0x100 forces three hex digits and
         * substring(1) drops the leading 1, so 0x0a becomes "10a" and then "0a".
         */
        private static String bytesToHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        }

        /**
         * MD5 of the UTF-8 bytes as 32 hex characters. Returns null when hashing fails, and a null
         * str also ends up there through the caught exception.
         */
        @Nullable
        public static String md5Hex(String str) {
            String value = null;
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                byte[] data = str.getBytes("utf-8");
                value = bytesToHex(m.digest(data));
            } catch (Exception ignore) {
            }
            return value;
        }

        /**
         * Appends the separator after every element and then cuts the last one off: {"a","b"} with
         * ", " builds "a, b, " and returns "a, b". An empty set gives "", and element order
         * follows the set's iterator.
         */
        public static String joinStrings(Set<String> list, String separator) {
            StringBuilder sb = new StringBuilder();
            for (String a : list) {
                sb.append(a);
                sb.append(separator);
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - separator.length());
            } else {
                return "";
            }
        }

        /**
         * Digest of data with the named algorithm, encoded with Base64.DEFAULT; a failure such as
         * an unknown algorithm escapes unchecked through sneakyThrow.
         */
        private static String digestBase64(byte[] data, String algorithm) {
            try {
                MessageDigest m = MessageDigest.getInstance(algorithm);
                m.reset();
                byte[] digest = m.digest(data);
                return Base64.encodeToString(digest, Base64.DEFAULT);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Decodes as UTF-8 when utf8 is set and as Cp850 otherwise; each path falls back to the
         * platform charset if its named charset is unsupported.
         */
        public static String bytesToString(byte[] buffer, boolean utf8) {
            String result = null;
            if (utf8) {
                try {
                    result = new String(buffer, "UTF8");
                } catch (UnsupportedEncodingException ue) {
                    result = new String(buffer);
                }
            } else {
                result = decodeCp850(buffer);
            }
            return result;
        }

        /**
         * Distinct strings from the array, with optString giving each item's string form. A null
         * or empty array returns null rather than an empty set.
         */
        public static Collection<String> jsonArrayToSet(JSONArray array) {
            Collection<String> result = null;
            if (array == null || array.length() == 0) {
                return result;
            }
            result = new HashSet<String>();
            for (int i = 0; i < array.length(); ++i) {
                result.add(array.optString(i));
            }
            return result;
        }

        /**
         * Collects the screen rects of everything drawn above the view: siblings with a higher
         * child index, then, through recursion, the same for the parent within its own parent up
         * to the root. It stops at a parent that is not a ViewGroup.
         */
        private static Vector<Rect> collectSiblingRects(View view) {
            Vector<Rect> boundingRects = new Vector<Rect>();
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view.getParent();
                int idx_of_view = vg.indexOfChild(view);
                for (int i = idx_of_view + 1; i < vg.getChildCount(); i++) {
                    boundingRects.addAll(collectVisibleRects(vg.getChildAt(i)));
                }
                boundingRects.addAll(collectSiblingRects(vg));
            }
            return boundingRects;
        }

        /**
         * Element-wise toJsonValue that keeps the list order.
         */
        private static JSONArray toJsonArray(List o, com.facebook.share.internal.d photoJSONProcessor) throws JSONException {
            JSONArray array = new JSONArray();

            for (Object object : o) {
                Object value = toJsonValue(object, photoJSONProcessor);
                array.put(value);
            }

            return array;
        }

        /**
         * Builds the action JSON key by key. A photo without a processor converts to null, and
         * JSONObject.put with a null value removes the key instead of storing it.
         */
        public static JSONObject toJsonObject(ShareOpenGraphAction action, com.facebook.share.internal.d photoJSONProcessor) throws JSONException {
            JSONObject result = new JSONObject();
            for (String key : action.b()) {
                Object value = toJsonValue(action.a(key), photoJSONProcessor);
                result.put(key, value);
            }
            return result;
        }

        /**
         * commit writes synchronously on the calling thread and reports success, so this and the
         * other preference setters block until the value is written.
         */
        public static void setStartFragSelectedPos(int pos) {
            preferences.edit().putInt("start_frag_selected_pos", pos).commit();
        }

        /**
         * Rewrites every Uri an outgoing Intent may carry through convertUriForSandbox: data,
         * clip-data items, and EXTRA_STREAM and MediaStore.EXTRA_OUTPUT as a single Uri or a list.
         * A null Intent is ignored. The data is reset together with the type because setData alone
         * would clear the type.
         */
        public static void convertIntentUris(int sandboxIndex, Context context, Intent
                intent) {
            if (intent == null) {
                return;
            }

            Uri uri = intent.getData();
            if (uri != null) {
                Uri newUri = convertUriForSandbox(sandboxIndex, context, uri);
                String newType = intent.getType();
                intent.setDataAndType(newUri, newType);
            }

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (intent.getClipData()
                    != null)) {
                ClipData clipData = intent.getClipData();
                // The clip data is rebuilt only when converting the first item changes it. In that
                // case the remaining items are converted too and copied over with their text, HTML
                // text and Intent.
                if (clipData.getItemCount() >= 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    uri = item.getUri();
                    if (uri != null) {
                        Uri newUri = convertUriForSandbox(sandboxIndex, context, uri);
                        if (newUri != uri) {
                            ClipData.Item newItem = new ClipData.Item(item.getText(), item
                                    .getHtmlText(), item.getIntent(), newUri);
                            ClipData newClipData = new ClipData(clipData.getDescription(), newItem);
                            for (int i = 1; i < clipData.getItemCount(); i++) {
                                item = clipData.getItemAt(i);
                                uri = item.getUri();
                                if (uri != null) {
                                    uri = convertUriForSandbox(sandboxIndex, context, uri);
                                }
                                newItem = new ClipData.Item(item.getText(), item.getHtmlText(), item
                                        .getIntent(), uri);
                                newClipData.addItem(newItem);
                            }
                            intent.setClipData(newClipData);
                        }
                    }
                }
            }

            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                Object streamArg = intent.getExtras().get(Intent.EXTRA_STREAM);
                boolean converted = false;
                if (streamArg instanceof Uri) {
                    uri = (Uri) streamArg;
                    Uri newUri = convertUriForSandbox(sandboxIndex, context,
                            uri);
                    // convertUriForSandbox returns the very same object when it leaves a Uri
                    // alone, so reference inequality means the Uri was rewritten.
                    converted = newUri != uri;
                    if (converted) {
                        intent.putExtra(Intent.EXTRA_STREAM, newUri);
                    }
                } else if (streamArg instanceof ArrayList) {
                    // A list is replaced only when every element is a Uri. One non-Uri element
                    // resets converted to false and leaves the extra as it was, and an empty list
                    // also stays untouched.
                    ArrayList list = (ArrayList) streamArg;
                    ArrayList<Uri> newUris = new ArrayList<>();
                    for (Object l : list) {
                        if (!(l instanceof Uri)) {
                            converted = false;
                            break;
                        }
                        uri = (Uri) l;
                        Uri newUri = convertUriForSandbox(sandboxIndex, context, uri);
                        newUris.add(newUri);
                        converted = true;
                    }
                    if (converted) {
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, newUris);
                    }
                }
            }

            // Same rules as for EXTRA_STREAM, applied to the capture output location.
            if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
                Object outputArg = intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
                boolean converted = false;
                if (outputArg instanceof Uri) {
                    uri = (Uri) outputArg;
                    Uri newUri = convertUriForSandbox(sandboxIndex, context, uri);
                    converted = newUri != uri;
                    if (converted) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
                    }
                } else if (outputArg instanceof ArrayList) {
                    ArrayList list = (ArrayList) outputArg;
                    ArrayList<Uri> newUris = new ArrayList<>();
                    for (Object l : list) {
                        if (!(l instanceof Uri)) {
                            converted = false;
                            break;
                        }
                        uri = (Uri) l;
                        Uri newUri = convertUriForSandbox(sandboxIndex, context, uri);
                        newUris.add(newUri);
                        converted = true;
                    }
                    if (converted) {
                        intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, newUris);
                    }
                }
            }
        }

        /**
         * Restarts the game in the sandbox by force-stopping the package for the sandbox user and
         * then launching it. Each step has its own try, so a failed stop still lets the launch
         * run. synchronized keeps one caller's stop from interleaving with another caller's
         * launch.
         */
        public static synchronized void bindActivity(Activity caller) {
            try {
                VirtualActivityManager.getInstance(caller).forceStopPackage(MyApplication.getInstance().getSandboxUserId(), GameConstants.gamePackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                LauncherActivity.launch(caller, MyApplication.getInstance().getSandboxUserId(),
                        GameConstants.gamePackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the app's default shared-preferences file, and must run before any preference
         * getter or setter.
         */
        public static void initPreferences(Application application) {
            preferences = PreferenceManager.getDefaultSharedPreferences(application);
        }

        /**
         * Shares a web page with the launcher icon as a 144x144 JPEG thumbnail.
         * shareToWeChatSession passes scene 0 and shareToWeChatTimeline passes 1. The transaction
         * id is "wechat" or "wxcircle" followed by the current time in milliseconds. When the app
         * is missing or its API is unsupported, a toast is shown instead of sending.
         */
        private static void shareToWeChat(Context context, int scene, String title,
                                          String description, String webpageUrl) {
            WXWebpageObject localWXWebpageObject = new WXWebpageObject();
            WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);

            Bitmap localBitmap = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher), 144, 144);
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    localByteArrayOutputStream);
            // The bitmap can be recycled right after compressing, because only the JPEG bytes are
            // kept.
            localBitmap.recycle();
            localWXMediaMessage.thumbData = localByteArrayOutputStream.toByteArray();

            SendMessageToWX.Req localReq = new SendMessageToWX.Req();
            String str = "";
            if (scene == 0) {
                str = "wechat";
            } else {
                str = "wxcircle";
            }
            localReq.transaction = TextUtils.isEmpty(str) ? String.valueOf(System.currentTimeMillis()) : str +
                    System.currentTimeMillis();
            localReq.message = localWXMediaMessage;

            localWXMediaMessage.title = title;
            localWXMediaMessage.description = description;
            localWXWebpageObject.webpageUrl = webpageUrl;

            if (MyApplication.wxApi.isWXAppInstalled()
                    && MyApplication.wxApi.isWXAppSupportAPI()) {
                localReq.scene = scene;
                MyApplication.wxApi.sendReq(localReq);
            } else {
                ToastUtils.show(R.string.no_wechat_please_install);
            }
        }

        /**
         * Routes a parsed game file. A gazip archive opens InstallGZipPackageActivity with the
         * package details as extras, adding FLAG_ACTIVITY_NEW_TASK because a non-Activity context
         * needs it to start an activity. An APK must parse, match the expected package name and
         * exist before it is queued on InstallService. Every failed check shows a toast and
         * returns.
         */
        private static void installGameFile(Context context, GameFile file, String
                downloadChannel) {
            if (TextUtils.isEmpty(file.getAbsolutePath())) {
                ToastUtils.show(R.string.install_error_file_not_exist);
                return;
            }
            if (file.isGaZip()) {
                Intent intent = new Intent(context, InstallGZipPackageActivity.class);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("package_icon", file.getIcon());
                intent.putExtra("package_label", file.getLabel());
                intent.putExtra("package_version_name", file
                        .getVersionName
                                ());
                intent.putExtra("package_size", file.length());
                intent.putExtra("package_name", file.getPackageName
                        ());
                intent.putExtra("gameId", file.getGameId());
                intent.putExtra("package_path", file
                        .getAbsolutePath());
                context.startActivity(intent);
            } else {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(file.getPackagePath(), 0);
                if (info == null || !TextUtils.equals(info.packageName, file.getPackageName())) {
                    ToastUtils.show(R.string.str_install_exception);
                    return;
                }
                if (TextUtils.isEmpty(file.getAbsolutePath()) || !file.exists()) {
                    ToastUtils.show(R.string.file_not_exist_can_not_install);
                    return;
                }
                InstallService.getInstance(context).queueGameInstall(file, downloadChannel);
            }
        }

        /**
         * With no-picture mode on and the device on a mobile network, it only shows the
         * placeholder. Otherwise Glide loads the image centre-cropped and without animation,
         * showing the placeholder while loading, on error and for a null URL, and caching on disk
         * with DiskCacheStrategy.ALL.
         */
        public static void loadImage(Context context, String url, final ImageView view) {
            if (isPictureDisabled() && com.facebook.DeviceHelper.isMobile(context)) {
                view.setImageResource(R.drawable.common_place_bg);
            } else {
                Glide.with(context).load(url)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.common_place_bg)
                        .error(R.drawable.common_place_bg)
                        .fallback(R.drawable.common_place_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view);
            }
        }

        /**
         * Same no-picture rule as loadImage, with a plain placeholder-only request; a null view is
         * ignored.
         */
        public static void loadImageWithPlaceholder(Context context, String url, ImageView view) {
            if (view != null) {
                if (isPictureDisabled() && com.facebook.DeviceHelper.isMobile(context)) {
                    view.setImageResource(R.drawable.common_place_bg);
                } else {
                    Glide.with(context).load(url).placeholder(R.drawable.common_place_bg).into(view);
                }
            }
        }

        public static void shareToWeChatSession(Context context, String title, String description,
                                                String url) {
            shareToWeChat(context, 0, title, description, url);
        }

        public static void shareToWeChatTimeline(Context context, String title, String description,
                                                 String url) {
            shareToWeChat(context, 1, title, description, url);
        }

        /**
         * Starts a download by calling the downloader provider with a DownLoadMsg under
         * DOWNLOAD_INFO_KEY. The 3 passed here differs from the 1 and 2 used by
         * enqueueDownloadToAppDir and enqueueDownloadToCache, which also pass a target directory.
         */
        public static void enqueueDownload(Context context, String url, String type, String
                iconUrl,
                                           Serializable tag) {
            Bundle bundle = new Bundle();
            DownloaderProvider.DownLoadMsg msg = new DownloaderProvider.DownLoadMsg(url, type, false, iconUrl, false,
                    3, tag);
            bundle.putSerializable("DOWNLOAD_INFO_KEY", msg);
            context.getContentResolver().call(DownloaderProvider.DISTINCT_URI, DownloaderProvider.CallAction.startDownload
                    .toString(), null, bundle);
        }

        /**
         * Shares text alone when filePath is empty. With a path, an existing regular file is
         * attached as EXTRA_STREAM with type image/jpg, while a missing file leaves the type
         * unset. filePath must not be null, because equals is called on it. NEW_TASK is set on the
         * inner Intent before the chooser is started.
         */
        public static void shareFile(Context context, String title, String subject, String
                shareContent, String filePath) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (filePath.equals("")) {
                intent.setType("text/plain");
            } else {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    intent.setType("image/jpg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, title));
        }

        /**
         * Starts the web fallback for a dialog feature. It throws FacebookException when the
         * feature has no URL or when the parameter bundle cannot be built. The URL is joined with
         * the parameters, a relative one against y.a() and an absolute one through its own
         * authority and path. The Intent then goes to FacebookActivity with action
         * FacebookDialogFragment and is_fallback set, and is handed to appCall.
         */
        public static void openFeatureDialog(com.facebook.internal.a appCall, Bundle parameters, e feature) {
            ab.b(com.facebook.e.g());
            ab.a(com.facebook.e.g());

            String actionName = feature.name();
            Uri featureUri = getDialogFeatureUrl(feature);
            if (featureUri == null) {
                throw new FacebookException(
                        "Unable to fetch the Url for the DialogFeature : '" + actionName + "'");
            }

            int protocolVersion = v.a();
            Bundle intentParameters = y.a(appCall.b().toString(), protocolVersion, parameters);
            if (intentParameters == null) {
                throw new FacebookException("Unable to fetch the app's key-hash");
            }

            // A relative URL is resolved against the dialog base URL; an absolute one keeps its authority.
            if (featureUri.isRelative()) {
                featureUri = aa.a(y.a(), featureUri.toString(),
                        intentParameters);
            } else {
                featureUri = aa.a(featureUri.getAuthority(), featureUri.getPath(),
                        intentParameters);
            }

            Bundle webParameters = new Bundle();
            webParameters.putString("url", featureUri.toString());
            webParameters.putBoolean("is_fallback", true);

            Intent intent = new Intent();

            v.a(
                    intent,
                    appCall.b().toString(),
                    feature.getAction(),
                    v.a(),
                    webParameters);
            intent.setClass(com.facebook.e.g(), FacebookActivity.class);
            intent.setAction("FacebookDialogFragment");
            appCall.a(intent);
        }

        /**
         * Builds an error-result Intent for FacebookActivity from the error and hands it to
         * appCall.
         */
        public static void sendFacebookError(com.facebook.internal.a appCall, FacebookException error) {
            ab.b(com.facebook.e.g());

            Intent intent = new Intent();
            intent.setClass(com.facebook.e.g(), FacebookActivity.class);
            intent.setAction(FacebookActivity.a);
            v.a(
                    intent,
                    appCall.b().toString(),
                    null,
                    v.a(),
                    v.a(error));
            appCall.a(intent);
        }

        /**
         * Presents a native dialog. A protocol version of -1 in the feature's configuration
         * throws. The version decides which of appData's two Bundles is sent, with an empty Bundle
         * used when that Bundle is null, and a null Intent from v.a throws as well.
         */
        public static void presentDialog(com.facebook.internal.a appCall, com.facebook.internal.f appData, e feature) {
            Context context = com.facebook.e.g();
            String action = feature.getAction();

            v.e dialogConfig = getDialogConfig(feature);
            int protocolVersion = dialogConfig.b();
            if (protocolVersion == -1) {
                throw new FacebookException(
                        "Cannot present this dialog. This likely means that the Facebook app is not installed.");
            }

            Bundle appParams;
            if (v.a(protocolVersion)) {
                appParams = appData.a();
            } else {
                appParams = appData.b();
            }

            if (appParams == null) {
                appParams = new Bundle();
            }

            Intent intent = v.a(
                    context, appCall.b().toString(), action, dialogConfig, appParams);

            if (intent == null) {
                throw new FacebookException(
                        "Unable to create Intent; this likely means theFacebook app is not installed.");
            }

            appCall.a(intent);
        }

        /**
         * Like openFeatureDialog but for a named web action: the action and its parameters go in
         * as a nested Bundle, and no URL is looked up.
         */
        public static void openActionDialog(com.facebook.internal.a appCall, String action, Bundle parameters) {
            ab.b(com.facebook.e.g());
            ab.a(com.facebook.e.g());

            Bundle webParams = new Bundle();
            webParams.putString("action", action);
            webParams.putBundle("params", parameters);

            Intent intent = new Intent();

            v.a(
                    intent,
                    appCall.b().toString(),
                    action,
                    v.a(),
                    webParams);
            intent.setClass(com.facebook.e.g(), FacebookActivity.class);
            intent.setAction("FacebookDialogFragment");
            appCall.a(intent);
        }

        /**
         * Copies zip metadata onto an extracted file: the DOS timestamp becomes its last-modified
         * time, and some values of the first external-attribute byte make it read-only. A null
         * header, a null file or a file that does not exist throws ZipException.
         */
        public static void setFileProperties(FileHeader header, File extractedFile) throws
                ZipException {
            if (header == null) {
                throw new ZipException("cannot set file properties: file header is null");
            }

            if (!checkFileExists(extractedFile)) {
                throw new ZipException("cannot set file properties: file doesnot exist");
            }

            if (header.getLastModFileTime() > 0 && extractedFile.exists()) {
                // the header stores the time in DOS date/time format
                int dosTime = header.getLastModFileTime();
                Calendar calendar = Calendar.getInstance();
                // The DOS date and time share one int as bit fields: years since 1980 in bits
                // 25-31, month 1-12 in bits 21-24 (Calendar counts 0-11, hence the -1), day in
                // 16-20, hour in 11-15, minute in 5-10 and seconds divided by two in 0-4. A
                // seconds field of 15 means 30 seconds, so odd seconds cannot be represented.
                calendar.set((dosTime >> 25 & 0x7f) + 1980, (dosTime >> 21 & 0xf) - 1, dosTime >> 16 & 0x1f,
                        dosTime >> 11 & 0x1f, dosTime >> 5 & 0x3f, (dosTime & 0x1f) * 2);
                calendar.set(Calendar.MILLISECOND, 0);
                extractedFile.setLastModified(calendar.getTime().getTime());
            }

            if (header == null) {
                throw new ZipException("invalid file header. cannot set file attributes");
            }

            byte[] attributes = header.getExternalFileAttr();
            if (attributes != null) {
                // attribute values that carry the read-only flag
                switch (attributes[0]) {
                    case 1:
                        setReadOnly(extractedFile);
                        break;
                    case 3:
                        setReadOnly(extractedFile);
                        break;
                    case 33:
                        setReadOnly(extractedFile);
                        break;
                    case 35:
                        setReadOnly(extractedFile);
                        break;
                    case 38:
                        setReadOnly(extractedFile);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Handles one fixed caller package and document action only. It copies the path of a file
         * data Uri into the key_reader_sdk_path extra when that extra already exists and the path
         * is non-empty, so the extra names the same file as the data Uri.
         */
        public static void patchReaderIntent(String callingPackage, Intent intent) {
            if (callingPackage != null
                    && TextUtils.equals(callingPackage, "com.tencent.mtt")
                    && TextUtils.equals(intent.getAction(),
                    "com.tencent.QQBrowser.action.sdk.document")) {
                Uri data = intent.getData();
                if (data != null
                        && TextUtils.equals(ContentResolver.SCHEME_FILE, data.getScheme())
                        && intent.getExtras() != null
                        && intent.getExtras().containsKey("key_reader_sdk_path")) {
                    String path = data.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        Bundle extras = intent.getExtras();
                        extras.putString("key_reader_sdk_path", path);
                        intent.putExtras(extras);
                    }
                }
            }
        }

        /**
         * Blocking HTTP GET of url into f through a 4 MB buffer, so it must run off the main
         * thread. Status 200 streams the body and logs percent progress against Content-Length,
         * then calls onSuccess; any other status calls onFailed. On an exception the partial file
         * is deleted and onFailed is called. finally closes both streams and disconnects on every
         * path.
         */
        public static void downloadFile(String url, File f, final DownloadListener result) {
            int BUFFER_SIZE = 1024 * 1024 * 4;
            HttpURLConnection urlConnection = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                URL u = new URL(url);
                urlConnection = (HttpURLConnection) u.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    byte[] data = new byte[BUFFER_SIZE];
                    out = new BufferedOutputStream(new FileOutputStream(f));
                    int len;
                    long cur = 0;
                    long length = urlConnection.getContentLength();
                    while ((len = in.read(data)) != -1) {
                        out.write(data, 0, len);
                        cur += len;
                        out.flush();
                        // cur * 100 is computed in long before the division; 1,048,576 of
                        // 4,194,304 bytes gives 25.
                        int val = (int) (cur * 100 / length);
                        StringBuilder sb = new StringBuilder("cur / length");
                        sb.append(cur).append("/").append(length).append("=").append(val);
                        SandboxLog.info();
                    }
                    result.onSuccess();
                    in.close();
                    out.close();
                    SandboxLog.info();
                } else {
                    result.onFailed();
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("DownloadException").append(e);
                SandboxLog.error();
                if (f.isFile() && f.exists()) {
                    f.delete();
                }
                result.onFailed();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Uninstalls the plugin from hostPackage for the sandbox user, but only when the
         * installed-plugin list contains it.
         */
        public static void uninstallPluginIfInstalled(String hostPackage, String pluginPackage) {
            int sandboxVuid = MyApplication.getInstance().getSandboxUserId();
            if (PluginHelper.getInstalledPlugins(new PackageQuery(MyApplication
                    .getInstance()), sandboxVuid, hostPackage).contains(pluginPackage)) {
                PluginHelper.uninstallPlugin(MyApplication.getInstance(), sandboxVuid, hostPackage, pluginPackage);
            }
        }

        public static boolean isPluginInstalled(String hostPackage, String pluginPackage) {
            int sandboxVuid = MyApplication.getInstance().getSandboxUserId();
            return PluginHelper.getInstalledPlugins(new PackageQuery(MyApplication.getInstance()),
                    sandboxVuid, hostPackage).contains(pluginPackage);
        }

        /**
         * Accepts the connection when any certificate in the server chain has a SHA-1 fingerprint
         * in pins or a SHA-1 public-key hash in publicKeys, both compared as Base64.DEFAULT
         * strings; either set may be null. Otherwise a CertificateException escapes unchecked
         * through sneakyThrow. The connection must already be connected, since
         * getServerCertificates throws IllegalStateException before that, and that exception
         * escapes the same way. On API 15 with release 4.0.3 the check is skipped.
         */
        public static void verifyCertificatePins(HttpsURLConnection httpsConnection, Set<String>
                pins, Set<String> publicKeys) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && "4.0.3".equals(Build.VERSION.RELEASE)) {
                return;
            }
            try {
                Certificate[] certs = httpsConnection.getServerCertificates();
                for (Certificate cert : certs) {
                    X509Certificate x509Cert = (X509Certificate) cert;

                    String fingerprint = digestBase64(x509Cert.getEncoded(), "SHA-1");
                    if (pins != null && pins.contains(fingerprint)) {
                        return;
                    }

                    String pinnedPublicKeyHash = digestBase64(x509Cert.getPublicKey().getEncoded(), "SHA-1");
                    if (publicKeys != null && publicKeys.contains(pinnedPublicKeyHash)) {
                        return;
                    }
                }
                throw new CertificateException("Unable to find valid certificate or public key.");
            } catch (Exception ex) {
                throw sneakyThrow(ex);
            }
        }

        public static void setNoPictureMode(boolean enabled) {
            preferences.edit().putBoolean("xG_no_picture", enabled).commit();
        }

        public static void setDownloadWifiOnly(boolean enabled) {
            preferences.edit().putBoolean("download_wifi_only", enabled).commit();
        }

        /**
         * True when an active network is connected or connecting; false without a
         * ConnectivityManager or an active network.
         */
        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            } else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnectedOrConnecting();
            }
        }

        /**
         * No active network gives false: the null from getActiveNetworkInfo throws inside the try
         * and is swallowed.
         */
        public static boolean isWifiConnected(Context context) {
            try {
                if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Decides whether to act on an ad's app-based click rule. It returns false when the action
         * is NONE or null or when no package names are given. It proceeds only when "some listed
         * package is installed" matches "the action is INSTALLED": with INSTALLED and one package
         * present it proceeds, and with another action and none present it proceeds too. The click
         * URL is passed to g.a(context).b and gives true; otherwise a fallback URL runs on a new
         * ac task and gives false, and with neither URL the result is true.
         */
        public static boolean handleAdAction(Context context, n ad) {
            com.facebook.ads.internal.util.f adAction = ad.D();
            if (adAction == com.facebook.ads.internal.util.f.NONE || adAction == null) {
                return false;
            }
            Collection<String> packageNames = ad.F();
            if (packageNames == null || packageNames.isEmpty()) {
                return false;
            }

            boolean hasAnApp = false;
            for (String packageName : packageNames) {
                if (isPackageInstalled(context, packageName)) {
                    hasAnApp = true;
                    break;
                }
            }
            boolean proceed = hasAnApp == (adAction == com.facebook.ads.internal.util.f.INSTALLED);

            if (proceed) {
                String fallbackUrl = ad.E();
                String clickUrl = ad.C();
                if (!TextUtils.isEmpty(clickUrl)) {
                    g.a(context).b(clickUrl);
                    return true;
                } else if (!TextUtils.isEmpty(fallbackUrl)) {
                    ac asyncTask = new ac();
                    asyncTask.execute(new String[]{fallbackUrl});
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Installed when getPackageInfo succeeds. An empty name, NameNotFoundException and any
         * other runtime failure give false.
         */
        public static boolean isPackageInstalled(Context context, String packageName) {
            boolean found = false;
            if (!TextUtils.isEmpty(packageName)) {
                final PackageManager packageManager = context.getPackageManager();
                try {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    found = true;
                } catch (PackageManager.NameNotFoundException e) {
                    found = false;
                } catch (RuntimeException e) {
                    found = false;
                }
            }
            return found;
        }

        /**
         * Looks for pkg in the sandbox package service's list for vuid; any failure reads as not
         * installed.
         */
        public static boolean isPackageInstalledForUser(Context context, String pkg, int vuid) {
            boolean installed = false;
            try {
                PackageService pms = VirtualActivityManager.getInstance(context).getPackageService();
                Set<String> pkgs = new HashSet<String>();
                Collections.addAll(pkgs, pms.getPackagesForUser(vuid));
                installed = pkgs.contains(pkg);
            } catch (Exception e) {
            }
            return installed;
        }

        /**
         * FLAG_ISOLATED_PROCESS exists only from Jelly Bean, so earlier releases always report a
         * service as not isolated.
         */
        private static boolean isServiceIsolated(ServiceInfo info) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    (info.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0;
        }

        /**
         * Available unless the resolved protocol version is -1, the same sentinel that
         * presentDialog rejects.
         */
        public static boolean isDialogFeatureAvailable(e feature) {
            v.e dialogConfig = getDialogConfig(feature);
            return dialogConfig.b() != -1;
        }

        public static boolean isWebFallbackAvailable(e feature) {
            return getDialogFeatureUrl(feature) != null;
        }

        /**
         * Probes writability by actually creating dir/tmp, after first requiring canRead and
         * canWrite. It returns true when the file exists after createNewFile and deletes it again,
         * so a tmp file that was already there also counts as success and is removed. Any
         * exception gives false.
         */
        public static boolean canWriteDirectory(File dir) {
            if (dir != null && dir.canRead() && dir.canWrite()) {
                File temp = new File(dir.getPath(), "tmp");
                boolean result = false;
                try {
                    temp.createNewFile();
                    if (temp.exists()) {
                        result = true;
                        temp.delete();
                    } else {
                        result = temp.createNewFile();
                    }
                } catch (Exception e) {
                }
                return result;
            }
            return false;
        }

        /**
         * Verifies a Base64 SHA1withRSA signature over signedData with a Base64 X.509-encoded RSA
         * public key. Null or empty inputs give false, while a malformed key throws
         * IllegalArgumentException from parsePublicKey instead of returning false.
         */
        public static boolean verifySignature(String encodedPublicKey, String signedData, String signature) {
            if (TextUtils.isEmpty(signedData)
                    || TextUtils.isEmpty(encodedPublicKey)
                    || TextUtils.isEmpty(signature)) {
                return false;
            }
            PublicKey key = parsePublicKey(encodedPublicKey);
            return verifyRsaSignature(key, signedData, signature);
        }

        /**
         * Extracts the entries whose names start with a configMap key into that key's folder,
         * holding a partial wake lock so the CPU keeps running with the screen off. Each target is
         * checked to stay inside its folder and any existing file is deleted first. Directories
         * are created, and files are extracted with their stored relative path. Any failure calls
         * callback.onError and returns false, and the wake lock is released on both outcomes.
         */
        public static boolean extractZip(String apkPath, HashMap<String, String> configMap,
                                         ZipProgress.Listener callback) {
            boolean extractSuccess = true;
            PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context
                    .POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "unzip");
            mWakeLock.acquire();
            try {
                ZipArchive zipFile = new ZipArchive(apkPath);
                zipFile.setProgressListener(callback);
                List<FileHeader> headers = zipFile.getFileHeaders();
                for (FileHeader header : headers) {
                    String headerFileName = header.getFileName().replace("\\", File.separator);
                    String unzipFolderPath = null;
                    for (String key : configMap.keySet()) {
                        if (headerFileName.startsWith(key)) {
                            unzipFolderPath = configMap.get(key);
                            break;
                        }
                    }
                    if (unzipFolderPath != null) {
                        String destinationPath = (unzipFolderPath + File.separator + header
                                .getFileName()).replace("\\", File.separator);
                        File targetFile = new File(destinationPath);
                        // Rejects entry names such as "../../x" that resolve outside the folder,
                        // before anything is deleted or written.
                        if (!isInsideFolder(new File(unzipFolderPath + File.separator), targetFile)) {
                            throw new ZipException("zip entry is outside the target folder: "
                                    + header.getFileName());
                        }
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        if (header.isDirectory()) {
                            targetFile.mkdirs();
                            continue;
                        }
                        File parentFile = targetFile.getParentFile();
                        parentFile.mkdirs();
                        zipFile.extractFile(header, unzipFolderPath);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                callback.onError();
                e.printStackTrace();
                extractSuccess = false;
            } catch (Throwable e) {
                e.getMessage();
                callback.onError();
                e.printStackTrace();
                extractSuccess = false;
            }
            mWakeLock.release();
            return extractSuccess;
        }

        /**
         * Bad Base64 and any verification exception give false. signedData.getBytes() uses the
         * platform default charset, which must match the bytes that were signed.
         */
        private static boolean verifyRsaSignature(PublicKey key, String signedData, String signature) {
            byte[] signatureBytes;
            try {
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return false;
            }

            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(key);
                sig.update(signedData.getBytes());
                if (sig.verify(signatureBytes)) {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
            } catch (InvalidKeyException e) {
            } catch (SignatureException e) {
            }
            return false;
        }

        /**
         * Java-serializes pl to bytes; returns null on failure, for example when an object
         * reachable from pl is not Serializable.
         */
        public static byte[] serialize(Serializable pl) {
            byte[] s = null;
            ByteArrayOutputStream bos = null;
            ObjectOutputStream oos = null;
            try {
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);

                oos.writeObject(pl);
                oos.flush();
                s = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        /**
         * Inverse of toLevelScale, computed as (level - 194) / 3.62 + 30, so 230.2 gives 40; 0
         * stays 0.
         */
        public static double fromLevelScale(double level) {
            if (level == 0) {
                return 0;
            } else {
                return (level - 194) / 3.62 + 30;
            }
        }

        /**
         * Reads eight bytes little-endian. It starts from buf[7] and shifts left at each step, so
         * buf[0] ends up in the lowest byte: bytes 01 00 00 00 00 00 00 00 give 1.
         */
        public static long readLittleEndianLong(byte[] buf) {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v = (v << 8) | (buf[7 - i] & 0xff);
            }
            return v;
        }

        /**
         * Titleless dialog sized to 83% of the screen width (1080 px gives 896), centred
         * vertically and not dismissed by touches outside it.
         */
        public static Dialog showFullWidthDialog(View localView, Context context) {
            Dialog melDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
            melDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            melDialog.setContentView(localView);
            Window localWindow = melDialog.getWindow();
            localWindow.setWindowAnimations(R.style.main_menu_animstyle);
            localWindow.setGravity(Gravity.CENTER_VERTICAL);
            double screenWidth = context.getResources().getDisplayMetrics
                    ().widthPixels;
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            localLayoutParams.width = (int) (screenWidth * 0.83);
            localWindow.setAttributes(localLayoutParams);
            melDialog.setCanceledOnTouchOutside(false);
            melDialog.show();
            return melDialog;
        }

        /**
         * buildPackageIntent using the current process's vuid.
         */
        public static Intent buildTargetIntent(String creator, Intent source) {
            return buildPackageIntent(SandboxClient.getVuid(), creator, source);
        }

        /**
         * Reads the extras written by buildComponentIntent or buildPackageIntent. For a vuid of
         * zero or more it first strips the 19-character "_sandbox_protected_" prefix that
         * protectAction adds to the carrier's action. It then returns a request aimed at the
         * stored component if there is one, otherwise the inner Intent limited to the creator
         * package. A missing vuid gives null, and the inner Intent must be present whenever the
         * vuid is.
         */
        public static SandboxIntents.ComponentRequest parseSandboxComponentIntent(Intent sandboxIntent) {
            int vuid = -1;
            String subCreator = null;
            ComponentName subComponent = null;
            Intent subIntent = null;
            try {
                vuid = sandboxIntent.getIntExtra("_sandbox_|_uid_", -1);
                subComponent = sandboxIntent.getParcelableExtra("_sandbox_|_component_");
                subIntent = sandboxIntent.getParcelableExtra("_sandbox_|_intent_");
                subCreator = sandboxIntent.getStringExtra("_sandbox_|_creator_");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (vuid >= 0) {
                String action = sandboxIntent.getAction();
                if (action != null && action.startsWith("_sandbox_protected_")) {
                    sandboxIntent.setAction(action.substring(19));
                }
                if (subComponent != null) {
                    subIntent.setComponent(subComponent);
                    return new SandboxIntents.ComponentRequest(vuid, null, subComponent, subIntent);
                } else {
                    subIntent.setPackage(subCreator);
                    return new SandboxIntents.ComponentRequest(vuid, subCreator, null, subIntent);
                }
            } else {
                return null;
            }
        }

        /**
         * Linear scan of the central directory that compares names case-insensitively, skips blank
         * names and returns the first match or null. Throws ZipException when the model, the name,
         * the central directory or its header list is missing.
         */
        private static FileHeader findFileHeaderExact(ZipModel zipModel, String fileName) throws
                ZipException {
            if (zipModel == null) {
                throw new ZipException(
                        "zip model is null, cannot determine file header with exact match for fileName: "
                                + fileName);
            }

            if (!isNotBlank(fileName)) {
                throw new ZipException(
                        "file name is null, cannot determine file header with exact match for fileName: "
                                + fileName);
            }

            if (zipModel.getCentralDirectory() == null) {
                throw new ZipException(
                        "central directory is null, cannot determine file header with exact match for fileName: "
                                + fileName);
            }

            if (zipModel.getCentralDirectory().getFileHeaders() == null) {
                throw new ZipException(
                        "file Headers are null, cannot determine file header with exact match for fileName: "
                                + fileName);
            }

            int count = zipModel.getCentralDirectory().getFileHeaders().size();
            if (count > 0) {
                ArrayList headers = zipModel.getCentralDirectory().getFileHeaders();
                for (int i = 0; i < headers.size(); i++) {
                    FileHeader fileHeader = (FileHeader) headers.get(i);
                    String currentFileName = fileHeader
                            .getFileName();
                    if (!isNotBlank(currentFileName)) {
                        continue;
                    }

                    if (fileName.equalsIgnoreCase(currentFileName)) {
                        return fileHeader;
                    }
                }
                return null;
            } else {
                return null;
            }
        }

        /**
         * Hex MD5 of the installed APK file of packageId; null when the package is missing or
         * reading fails.
         */
        @Nullable
        public static String getPackageMd5(Context context, String packageId) {
            String md5 = null;
            try {
                String sourceDir = context.getPackageManager().getApplicationInfo(packageId,
                        0).sourceDir;
                File mFile = new File(sourceDir);
                md5 = md5File(mFile);
            } catch (Exception ignore) {
            }
            return md5;
        }

        /**
         * Streams the file through MD5 in 1 KB chunks until read returns -1, skipping zero-length
         * reads; any failure gives null.
         */
        @Nullable
        private static String md5File(File file) {
            String hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buff = new byte[1024];
                int len;
                InputStream input = new FileInputStream(file);
                do {
                    len = input.read(buff);
                    if (len > 0)
                        md.update(buff, 0, len);
                } while (len != -1);
                input.close();
                hash = bytesToHex(md.digest());
            } catch (Exception ignore) {
            }
            return hash;
        }

        /**
         * Returns the Location header when the server answers 302 directly. Otherwise it returns
         * the URL the connection ended at, which differs from the input after redirects the
         * connection followed by itself. Connect and read timeouts are five seconds each, and on
         * failure the input is returned. It blocks, so it must run off the main thread.
         */
        public static String resolveRedirectUrl(String requestUrl) {
            HttpURLConnection conn = null;
            String resultUrl = requestUrl;
            try {
                URL url = new URL(requestUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(5 * 1000);
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                int status = conn.getResponseCode();

                if (status == 302) {
                    String location = conn.getHeaderField("Location");
                    resultUrl = location;
                } else {
                    resultUrl = conn.getURL().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return resultUrl;
        }

        /**
         * Returns the on-screen rects of the parts of a view that hide what lies beneath. A view
         * that is not shown or is fully transparent gives none. A ViewGroup with no background, or
         * from KitKat on a fully transparent one, can be seen through, so its children are
         * collected instead. Any other view gives its own visible rect.
         */
        private static Vector<Rect> collectVisibleRects(View view) {
            Vector<Rect> rects = new Vector<Rect>();
            if (view.isShown() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                    || !(view.getAlpha() <= 0.0f))) {
                boolean no_background = view.getBackground() == null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The || short-circuits, so getBackground() is dereferenced only when it is
                    // non-null.
                    no_background = no_background || view.getBackground().getAlpha() <= 0;
                }
                if (view instanceof ViewGroup && no_background) {
                    ViewGroup vg = (ViewGroup) view;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        rects.addAll(collectVisibleRects(vg.getChildAt(i)));
                    }
                } else {
                    Rect visibleRect = new Rect();
                    if (view.getGlobalVisibleRect(visibleRect)) {
                        rects.add(visibleRect);
                    }
                }
            }
            return rects;
        }

        public static void setTextureSelectedId(int index) {
            preferences.edit().putInt("currenttextureselectedid", index).commit();
        }

        /**
         * Stores the application and copies host settings and the provider authority prefix into
         * static config. It must run before initSandboxClient and getProcessName. The application
         * must be a HostApplication, or the cast throws ClassCastException.
         */
        public static void initSandboxRuntime(Application application) {
            Builder.application = application;
            HostApplication hostApplication = (HostApplication) application;
            SandboxConstants.hostSetting = hostApplication.getHostSetting();
            SandboxConfig.AUTHORITY_PREFIX = hostApplication.getProviderAuthorityPrefix();
            SandboxConstants.hostFlag = false;
            SandboxConstants.hostOption = hostApplication.getHostOption();
        }

        /**
         * Asks the downloader provider to delete every task recorded for the game.
         */
        public static void deleteDownloadsByGame(Context context, String gameId) {
            Bundle bundle = new Bundle();
            bundle.putString("game_id", gameId);
            context.getContentResolver().call(DownloaderProvider.DISTINCT_URI, DownloaderProvider.CallAction
                    .deleteTaskByGameId.toString(), null, bundle);
        }

        /**
         * True unless filePath is non-empty and the file is missing; in that case the game's
         * download tasks are deleted and false is returned. An empty path counts as present.
         */
        public static boolean isDownloadFilePresent(Context context, String gameId, String filePath) {
            boolean present = true;
            try {
                if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
                    deleteDownloadsByGame(context, gameId);
                    present = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return present;
        }

        /**
         * Downloads into the game's data directory inside the sandbox, creating that directory
         * first.
         */
        public static void enqueueDownloadToAppDir(Context context, String url, String
                type, String iconUrl, Serializable tag) {
            Bundle bundle = new Bundle();
            String appDir = getSandboxAppDir(GameConstants.gamePackage);
            File dir = new File(appDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            DownloaderProvider.DownLoadMsg msg = new DownloaderProvider.DownLoadMsg(url, type, false, iconUrl, false,
                    1, tag, appDir);
            bundle.putSerializable("DOWNLOAD_INFO_KEY", msg);
            context.getContentResolver().call(DownloaderProvider.DISTINCT_URI, DownloaderProvider.CallAction
                    .startDownload.toString(), null, bundle);
        }

        /**
         * Downloads into the files folder of the game's sandbox directory, which getFilesDir
         * creates on demand.
         */
        public static void enqueueDownloadToCache(Context context, String url, String
                type, String iconUrl, Serializable tag) {
            Bundle bundle = new Bundle();
            String filesdir = getFilesDir();
            File dir = new File(filesdir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            DownloaderProvider.DownLoadMsg msg = new DownloaderProvider.DownLoadMsg(url, type, false, iconUrl, false,
                    2, tag, filesdir);
            bundle.putSerializable("DOWNLOAD_INFO_KEY", msg);
            context.getContentResolver().call(DownloaderProvider.DISTINCT_URI, DownloaderProvider.CallAction
                    .startDownload.toString(), null, bundle);
        }

        /**
         * Extracts every entry but flattens files. A file entry keeps only its last path segment
         * after either separator, so "a/b/c.txt" is written as unzipFolderPath/c.txt, and a later
         * entry with the same name overwrites an earlier one. Directory entries are still created
         * with their full path. Names resolving outside the folder throw ZipException, and both
         * streams are closed in finally.
         */
        public static void unzipFile(String zipFilePath, String unzipFolderPath) throws Exception {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));
            FileOutputStream out = null;
            try {
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    // The name has just lost its trailing slash ("img/" became "img"), so the
                    // folder is created as unzipFolderPath/img.
                    File folder = new File(unzipFolderPath + File.separator + szName);
                    if (!isInsideFolder(new File(unzipFolderPath + File.separator), folder)) {
                        throw new ZipException("zip entry is outside the target folder: " + szName);
                    }
                    folder.mkdirs();
                } else {
                    // start is 0 when lastIndexOf gives -1 or 0, and otherwise one past the last
                    // backslash, so "x\y.txt" becomes "y.txt".
                    int start = szName.lastIndexOf("\\") == 0 ? 0 : szName.lastIndexOf("\\") + 1;
                    szName = szName.substring(start, szName
                            .length());

                    // keep only the last path segment
                    try {
                        if (szName.contains("/")) {
                            szName = szName.substring(szName.lastIndexOf("/") + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    File file = new File(unzipFolderPath + File.separator + szName);
                    if (!isInsideFolder(new File(unzipFolderPath + File.separator), file)) {
                        throw new ZipException("zip entry is outside the target folder: " + szName);
                    }
                    file.createNewFile();
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                    // Cleared after closing, so closeQuietly in finally only touches a stream that
                    // was still open when an exception struck.
                    out = null;
                }
            }
            inZip.close();
            } finally {
                closeQuietly(out);
                closeQuietly(inZip);
            }
        }

        /**
         * Compares canonical paths, so "..", "." and symbolic links are resolved first. The
         * separator appended to the prefix keeps a sibling such as /data/out2 from passing as
         * inside /data/out.
         */
        private static boolean isInsideFolder(File folder, File target) throws IOException {
            String folderPath = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
        }

        /**
         * Null-tolerant close that swallows IOException, used on cleanup paths so a close failure
         * does not replace the outcome being returned.
         */
        private static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignore) {
                }
            }
        }

        public static void setSystemFloatWindow(boolean enabled) {
            preferences.edit().putBoolean("system_float_window", enabled).commit();
        }

        /**
         * True only when the installed versionName equals the given one exactly, with two nulls
         * also counting as equal; a missing package gives false.
         */
        public static boolean isVersionInstalled(Context context, String packageName, String
                versionName) {
            boolean result = false;
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info2 = pm.getPackageInfo(packageName, 0);

                if (TextUtils.equals(info2.versionName, versionName)) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Parses the file and installs it, first tagging it with gameId when given and refreshing
         * InstallManager. If parsing fails and the path ends in .apk, the same path with ".gazip"
         * in place of ".apk" is tried, so /dl/game.apk becomes /dl/game.gazip, and a toast appears
         * when that fails too. The return value is always true.
         */
        public static boolean installApkFromFile(Context context, String packagePath, String gameId, String downloadChannel) {
            GameFile gameFile = new GameFile(packagePath);
            try {
                gameFile.parse();
                if (!TextUtils.isEmpty(gameId)) {
                    gameFile.setGameId(gameId);
                    InstallManager.getInstance().refresh();
                }
                installGameFile(context, gameFile, downloadChannel);
            } catch (GameFileParseFailedExpection e) {
                e.printStackTrace();
                if (gameFile.getAbsolutePath().endsWith(".apk")) {
                    String zipPackagePath = gameFile.getAbsolutePath().replace(".apk", ".gazip");
                    GameFile zipFile = new GameFile(zipPackagePath);
                    try {
                        zipFile.parse();
                        if (!TextUtils.isEmpty(gameId)) {
                            zipFile.setGameId(gameId);
                            InstallManager.getInstance().refresh();
                        }
                        installGameFile(context, zipFile, downloadChannel);
                    } catch (Exception e1) {
                        ToastUtils.show(R.string.app_package_parsing_error);
                    }
                }
            }
            return true;
        }

        /**
         * Throws ZipException for a null file; otherwise reports whether it exists.
         */
        private static boolean checkFileExists(File inputFile) throws ZipException {
            if (inputFile == null) {
                throw new ZipException("cannot check if file exists: input file is null");
            }

            return inputFile.exists();
        }

        /**
         * Linear mapping (val - 8) * 3 + 25 with 0 kept as 0: val 10 gives 31, and fromRatingScale
         * maps 31 back to 10.
         */
        public static double toRatingScale(double val) {
            if (val == 0) {
                return 0;
            } else {
                return (val - 8) * 3 + 25;
            }
        }

        /**
         * Translates one set of negative install result codes into another. 0 becomes 1, and any
         * code not listed, whether positive or below -18, is returned unchanged. For example -5
         * gives -3 and -12 gives -11, and several inputs share -110.
         */
        public static int toInstallErrorCode(int code) {
            switch (code) {
                case -18:
                    code = -110;
                    break;
                case -17:
                    code = -115;
                    break;
                case -16:
                    code = -5;
                    break;
                case -15:
                    code = -25;
                    break;
                case -14:
                    code = -110;
                    break;
                case -13:
                    code = -1;
                    break;
                case -12:
                    code = -11;
                    break;
                case -11:
                    code = -103;
                    break;
                case -10:
                    code = -103;
                    break;
                case -9:
                    code = -2;
                    break;
                case -8:
                    code = -110;
                    break;
                case -7:
                    code = -1;
                    break;
                case -6:
                    code = -110;
                    break;
                case -5:
                    code = -3;
                    break;
                case -4:
                    code = -110;
                    break;
                case -3:
                    code = -110;
                    break;
                case -2:
                    code = -1;
                    break;
                case -1:
                    code = -110;
                    break;
                case 0:
                    code = 1;
                    break;
                default:
                    break;
            }
            return code;
        }

        /**
         * Inverse of toRatingScale with 0 kept as 0: (31 - 25) / 3 + 8 = 10.
         */
        public static double fromRatingScale(double level) {
            if (level == 0) {
                return 0;
            } else {
                return (level - 25) / 3 + 8;
            }
        }

        /**
         * Builds the dialog configuration from the version list in the configuration found for
         * this feature, or from the feature's minimum version alone when there is no
         * configuration.
         */
        private static v.e getDialogConfig(e feature) {
            String applicationId = com.facebook.e.k();
            String action = feature.getAction();
            k.a appConfig = k.a(applicationId, action,
                    feature.name());
            return v.a(action, appConfig != null ?
                    appConfig.d() : new int[]{feature.getMinVersion()
            });
        }

        /**
         * Reverses buildActivityIntent: the type field gives the target component and the extras
         * give the rest. A missing component, ActivityInfo or real Intent gives null. The real
         * Intent takes the target component only if it had none, and a missing vuid reads as 0
         * here.
         */
        public static SandboxIntents.LaunchRequest parseSandboxActivity(Intent clone) {
            SandboxIntents.LaunchRequest repackage = null;
            String data = clone.getType();
            if (data != null) {
                ComponentName toComponentName = ComponentName.unflattenFromString(data);
                ActivityInfo realInfo = clone.getParcelableExtra("info");
                Intent realIntent = clone.getParcelableExtra("intent");
                String callerPackage = clone.getStringExtra("caller_package");
                String callerActivity = clone.getStringExtra("caller_activity");
                int callingVuid = clone.getIntExtra("vuid", 0);
                String affinity = clone.getStringExtra("affinity");
                Intent task_root = (Intent) clone.getParcelableExtra("task_root");
                int clear_target = clone.getIntExtra("clear_target", 0);

                if (realInfo != null && realIntent != null && toComponentName != null) {
                    if (realIntent.getComponent() == null) {
                        realIntent.setComponent(toComponentName);
                    }
                    repackage = new SandboxIntents.LaunchRequest(callingVuid,
                            realIntent, toComponentName, realInfo, callerPackage, callerActivity,
                            affinity, task_root, clear_target);
                }
            }
            return repackage;
        }

        public static String getCachedPackageName() {
            return cachedPackageName;
        }

        /**
         * Derives a display name from the subscriber-id prefix. When that id is unavailable and
         * the SIM is ready, it uses the exact SIM operator code instead. Unmatched codes and any
         * exception, such as a missing phone-state permission, leave "Unknown".
         */
        public static String getCarrierName(Context context) {
            TelephonyManager manager;
            String carrierName = "Unknown";
            try {
                manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = manager.getSubscriberId();
                if (imsi == null) {
                    if (TelephonyManager.SIM_STATE_READY == manager.getSimState()) {
                        String operator = manager.getSimOperator();
                        if (operator != null) {
                            if (operator.equals("46000") || operator.equals("46002") || operator
                                    .equals("46007")) {
                                carrierName = "中国移动";
                            } else if (operator.equals("46001")) {
                                carrierName = "中国联通";
                            } else if (operator.equals("46003")) {
                                carrierName = "中国电信";
                            }
                        }
                    } else {
                        carrierName = "Unknown";
                    }
                } else {
                    if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith
                            ("46007")) {
                        carrierName = "中国移动";
                    } else if (imsi.startsWith("46001")) {
                        carrierName = "中国联通";
                    } else if (imsi.startsWith("46003")) {
                        carrierName = "中国电信";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carrierName;
        }

        /**
         * Lists readable, writable storage roots. On releases after Ice Cream Sandwich it keeps
         * the volume paths that exist, are readable and writable and are accepted by StatFs. If
         * none qualify, or on older releases, it uses the primary external storage when it is
         * mounted. A set removes duplicates, so the order is not defined and the list may be
         * empty.
         */
        public static List<String> getStoragePaths(Context context) {
            Set<String> paths = new HashSet<String>();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                try {
                    // getVolumePaths is hidden, so it is looked up reflectively
                    Method getVolumePaths = StorageManager.class.getDeclaredMethod("getVolumePaths");
                    getVolumePaths.setAccessible(true);
                    String[] volumePaths = (String[]) getVolumePaths.invoke(storageManager);
                    for (String path : volumePaths) {
                        File file = new File(path);
                        if (file.exists() && file.canWrite() && file.canRead()) {
                            try {
                                new StatFs(path);
                                paths.add(path);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (paths.size() == 0 && Environment.getExternalStorageState().equals("mounted")) {
                    paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            } else if (Environment.getExternalStorageState().equals("mounted")) {
                paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            return new ArrayList<>(paths);
        }

        /**
         * Data path of pkg for the sandbox user; null when the lookup fails.
         */
        public static String getSandboxAppDir(String pkg) {
            String path = null;
            try {
                int vuid = MyApplication.getInstance().getSandboxUserId();
                path = PackageManagerProxy.getPackageDataPath(vuid, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * versionName from the sandbox package query; an empty string when the package is unknown.
         */
        public static String getSandboxVersionName(String pkg) {
            PackageQuery pm = new PackageQuery(MyApplication.getInstance());
            String versionName;
            try {
                versionName = pm.getPackageInfo(pkg, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
            return versionName;
        }

        /**
         * Extracts one entry into the external cache dir, or the internal one when external
         * storage is unavailable. It returns the path where the entry lands, which keeps its
         * relative path, so entry "a/b.txt" ends up at <cache>/a/b.txt. Returns null on failure.
         */
        public static String extractEntryToCache(String zipFile, String entry) {
            String path = null;
            try {
                ZipArchive file = new ZipArchive(zipFile);
                Context context = MyApplication.getInstance();
                File dir = context.getExternalCacheDir();
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                file.extractFile(entry, dir.getAbsolutePath());
                File target = new File(dir, entry);
                path = target.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        /**
         * Finds the task by URL and asks the provider to retry it by id; an unknown URL does
         * nothing.
         */
        public static void retryDownloadTask(Context context, String url) {
            DownloadTaskInfo task = queryDownloadTask(context, url);
            if (task != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("download_id", task.getDownloadId());
                context.getContentResolver().call(
                        DownloaderProvider.DISTINCT_URI,
                        DownloaderProvider.CallAction.retryDownloadById.toString(),
                        null, bundle
                );
            }
        }

        /**
         * Throws for a null file and silently skips a file that no longer exists.
         */
        private static void setReadOnly(File inputFile) throws ZipException {
            if (inputFile == null) {
                throw new ZipException("input file is null. cannot set read only file attribute");
            }

            if (inputFile.exists()) {
                inputFile.setReadOnly();
            }
        }

        public static void setGgDeliverWindow(boolean enabled) {
            preferences.edit().putBoolean("gg_deliver_window", enabled).commit();
        }

        /**
         * When pkg is not yet in the sandbox, installs the configured game package's APK from its
         * host install location for the sandbox user and returns what installPackage returns.
         * Returns -1 when the package is already installed or the host package is missing.
         */
        public static int installSandboxPackage(String pkg) {
            int vuid = -1;
            try {
                if (!isInstalledInSandbox(pkg)) {
                    PackageManager pm = MyApplication.getInstance().getPackageManager();
                    PackageInfo info = pm.getPackageInfo(GameConstants.gamePackage, 0);
                    PackageService pms = VirtualActivityManager.getInstance(DownloadManager.appContext).getPackageService();
                    vuid = pms.installPackage(MyApplication.getInstance().getSandboxUserId(),
                            info.packageName, info.applicationInfo.sourceDir,
                            1
                    );
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return vuid;
        }

        /**
         * Loads marshalled bytes into a fresh Parcel and rewinds to 0, because unmarshall leaves
         * the position at the end and reading must start at the first byte.
         */
        private static Parcel obtainParcel(byte[] data) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return parcel;
        }

        /**
         * Reads the vuid and the caller binders that attachCallerInfo wrote; null when the vuid is
         * missing.
         */
        public static CallerRecord parseSandboxCaller(Intent clone) {
            int callingVuid = clone.getIntExtra("_sandbox_|_uid_", -1);
            ClientInterface process = ClientInterface.ClientBase.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(clone, "_sandbox_|_caller_process_"));
            IBinder activity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(clone, "_sandbox_|_caller_activity_");
            return callingVuid < 0 ? null : new CallerRecord(callingVuid, process, activity);
        }

        /**
         * <sandbox app dir>/files, created on first use.
         */
        public static String getFilesDir() {
            File f = new File(getSandboxAppDir(GameConstants.gamePackage) + "/files");
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        }

        /**
         * Reads a text entry as UTF-8 and joins the lines without separators, so an entry holding
         * a and b on two lines comes back as "ab".
         */
        public static String readZipEntryText(String zipFile, String entry) throws Exception {
            ZipArchive file = new ZipArchive(zipFile);
            FileHeader header = file.getFileHeader(entry);

            StringBuffer sb = new StringBuffer();
            String text;
            InputStream inputStream = file.getInputStream(header);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((text = reader.readLine()) != null) {
                sb.append(text);
            }
            inputStream.close();
            return sb.toString();
        }

        /**
         * Like retryDownloadTask, but asks the provider to resume the task by id.
         */
        public static void resumeDownloadTask(Context context, String url) {
            DownloadTaskInfo task = queryDownloadTask(context, url);
            if (task != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("download_id", task.getDownloadId());
                context.getContentResolver().call(
                        DownloaderProvider.DISTINCT_URI,
                        DownloaderProvider.CallAction.resumeByDownloadId.toString(),
                        null, bundle
                );
            }
        }

        /**
         * Installed check for one fixed package name; any exception means false.
         */
        public static boolean isQqInstalled(Context context) {
            boolean result = false;
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo("com.tencent.mobileqq", 0);
                result = true;
            } catch (Exception e) {

            }
            return result;
        }

        /**
         * Parses the slot from a name of the form <prefix><n>: with prefix P and name P3 it
         * returns 3 if slot 3 is valid. Another prefix, a non-numeric tail or an invalid slot
         * gives -1.
         */
        private static int parseSandboxIndex(String pkg, String defaultAction) {
            if (pkg.startsWith(defaultAction)) {
                try {
                    String indexStr = pkg.substring(defaultAction.length());
                    int index = Integer.parseInt(indexStr);
                    if (DeviceUtils.isValidSlot(index)) {
                        return index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }

        /**
         * Reverses buildStartServiceIntent: the target component comes from the type field, and
         * the ServiceInfo, the real Intent and the vuid (0 when missing) from the extras. Returns
         * null when any of the first three is missing.
         */
        public static SandboxIntents.LaunchRequest parseSandboxService(Intent clone) {
            String data = clone.getType();
            if (data == null) {
                return null;
            }
            ComponentName toComponentName = ComponentName.unflattenFromString(data);
            ServiceInfo realInfo = clone.getParcelableExtra("info");
            Intent realIntent = clone.getParcelableExtra("intent");
            int callingVuid = clone.getIntExtra("vuid", 0);

            if (realInfo == null || realIntent == null || toComponentName == null) {
                return null;
            }

            if (realIntent.getComponent() == null) {
                realIntent.setComponent(toComponentName);
            }
            return new SandboxIntents.LaunchRequest(callingVuid, realIntent, toComponentName, realInfo);
        }

        /**
         * Cp850 decoding, falling back to the platform charset when Cp850 is unsupported.
         */
        private static String decodeCp850(byte[] buffer) {
            String result = null;
            try {
                String encoding = "Cp850";
                result = new String(buffer, encoding);
            } catch (UnsupportedEncodingException ue) {
                result = new String(buffer);
            }
            return result;
        }

        public static void setGpuRenderer(String name) {
            preferences.edit().putString("gpu_renderer", name).commit();
        }

        /**
         * True when the files folder holds more than 100 entries; a null from listFiles is caught
         * and reads as false.
         */
        public static boolean hasManyFiles() {
            boolean hasMany = false;
            File dir = new File(getFilesDir());
            if (dir.exists()) {
                try {
                    if (dir.listFiles().length > 100) {
                        hasMany = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return hasMany;
        }

        /**
         * Checks for the main OBB file of the first of two fixed package names that is installed,
         * or of the configured game package if neither is. The path is <external
         * storage>/Android/obb/<pkg>/main.<versionCode>.<pkg>.obb, so version 12 of package x
         * gives main.12.x.obb. Returns true when that package is not installed at all.
         */
        public static boolean hasMainObb(Context context) {
            String pkg = GameConstants.gamePackage;
            if (isPackageInstalledQuietly(context, "com.and.games505.TerrariaPaid")) {
                pkg = "com.and.games505.TerrariaPaid";
            } else if (isPackageInstalledQuietly(context, "com.and.games505.Terraria")) {
                pkg = "com.and.games505.Terraria";
            }
            final File sdCardDir = Environment.getExternalStorageDirectory();
            String obbName = "";
            try {
                int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
                obbName += "main." + version + "." + pkg + ".obb";
                File file = new File(sdCardDir.toString() + "/Android/obb/" + pkg + "/" + obbName);
                file.getAbsolutePath();
                return file.exists();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return true;
            }

        }

        /**
         * Successful getPackageInfo means installed; any exception is printed and gives false.
         */
        public static boolean isPackageInstalledQuietly(Context context, String pkg) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder("<").append(pkg).append(">");
                Object[] objects = new Object[]{"没有安装"};
                return false;
            }
        }

        /**
         * versionCode of the app itself; -1 if it cannot be read.
         */
        public static int getAppVersionCode() {
            int versionCode = -1;
            try {
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionCode;
        }

        /**
         * Takes the component from the ServiceInfo instead of the type field, which suits bind
         * Intents from buildBoundServiceIntent, whose type holds a service id.
         */
        public static SandboxIntents.LaunchRequest parseSandboxServiceInfo(Intent serviceIntent) {
            Intent intent = serviceIntent.getParcelableExtra("intent");
            ServiceInfo info = serviceIntent.getParcelableExtra("info");
            int vuid = serviceIntent.getIntExtra("vuid", 0);

            if (intent == null || info == null) {
                return null;
            }

            ComponentName component = new ComponentName(info.packageName, info.name);
            return new SandboxIntents.LaunchRequest(vuid, intent, component, info);
        }

        /**
         * Finds this process's slot from its name; a valid slot gets a SandboxClient. Any other
         * process queries the installed packages once with flag 8192 and initialises ProcessSlots.
         */
        public static void initSandboxClient(Context context) {
            sandboxProcessIndex = findSandboxProcessIndex(application);
            if (DeviceUtils.isValidSlot(sandboxProcessIndex)) {
                sandboxClient = SandboxClient.create(sandboxProcessIndex);
            } else {
                PackageQuery pms = new PackageQuery(context, -1);
                pms.getInstalledPackages(8192);
                ProcessSlots.init();
            }
        }

        /**
         * Copies the first APK entry whose name ends with Images.zip to localPath/Images.zip,
         * throwing IOException when there is none. The stream and the zip are closed in finally.
         */
        public static void copyImagesZip(Context context, String localPath) throws Exception {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(GameConstants.gamePackage, 0);
            String apkPath = info.applicationInfo.sourceDir;

            ZipFile zipFile = new ZipFile(apkPath);
            InputStream inputStream = null;
            try {
                Enumeration<? extends ZipEntry> emu = zipFile.entries();
                while (emu.hasMoreElements()) {
                    ZipEntry zipEntry = emu.nextElement();
                    if (zipEntry.getName().endsWith("Images.zip")) {
                        inputStream = zipFile.getInputStream(zipEntry);
                        break;
                    }
                }
                if (inputStream == null) {
                    throw new IOException("Images.zip entry not found");
                }
                FileUtils.copyToFile(inputStream, new File(localPath, "Images.zip"));
            } finally {
                closeQuietly(inputStream);
                zipFile.close();
            }

        }

        public static void setMaterialPackagePath(String path) {
            preferences.edit().putString("material_package_path_key", path).commit();
        }

        /**
         * new Intent(source) gives a separate Intent object, so later edits to the wrapper leave
         * the caller's Intent alone.
         */
        private static Intent copyIntent(Intent source) {
            return new Intent(source);
        }

        /**
         * Empty string when no renderer has been stored.
         */
        public static String getGpuRenderer() {
            return preferences.getString("gpu_renderer", "");
        }

        /**
         * Runs initProcess on the sandbox client in a sandbox process and ignores its result.
         */
        public static void showGgDialogs(Context context) {
            if (sandboxClient != null) {
                sandboxClient.initProcess(context, -1, null, null);
            }
        }

        /**
         * Opens a mail app with the mailto address from resources and the given subject; NEW_TASK
         * lets a non-Activity context start it.
         */
        public static void sendFeedbackEmail(Context context, String subject) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + context.getResources().getString(R.string
                    .str_our_emai)));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public static void setCurrentMaterialPackagePath(String path) {
            preferences.edit().putString("CURRENT_MATERIAL_PACKAGE_PATH_KEY", path).commit();
        }

        /**
         * Exits the process with status 0 when initProcess reports false; outside sandbox
         * processes it does nothing.
         */
        public static void exitIfNotLaunched(Context context) {
            if (sandboxClient != null) {
                boolean launched = sandboxClient.initProcess(context, -1, null, null);
                if (!launched) {
                    SandboxLog.fatal();
                    System.exit(0);
                }
            }
        }

        public static void setUnlockDownloadGgTitle(String title) {
            preferences.edit().putString("unlock_download_gg_title", title).commit();
        }

        /**
         * Read by loadImage and loadImageWithPlaceholder; setNoPictureMode writes the same key.
         */
        public static boolean isPictureDisabled() {
            return preferences.getBoolean("xG_no_picture", false);
        }

        /**
         * Unlike isPackageInstalledQuietly, only NameNotFoundException is caught, so other
         * failures propagate.
         */
        public static boolean isPackageInstalledCompat(Context context, String pkg) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Retries up to five more times, 100 ms apart, and may still return null. The caller owns
         * the client and must release it.
         */
        public static ContentProviderClient acquireContentProvider(Context context, String url) {
            ContentProviderClient client = acquireContentProviderClientRaw(context, url);
            if (client == null) {
                final int retryTimes = 5;
                for (int i = 0; i < retryTimes && client == null; i++) {
                    SystemClock.sleep(100L);
                    client = acquireContentProviderClientRaw(context, url);
                }
            }
            return client;
        }

        public static void setUnlockDownloadGgTask(String task) {
            preferences.edit().putString("unlock_download_gg_task", task).commit();
        }

        public static boolean isDownloadWifiOnly() {
            return preferences.getBoolean("download_wifi_only", false);
        }

        /**
         * True for a null context. Otherwise it is false when the screen is off or a system query
         * fails, and true when the keyguard is not up. With the keyguard up, it is true only for
         * an Activity whose window has FLAG_SHOW_WHEN_LOCKED or FLAG_DISMISS_KEYGUARD.
         */
        private static boolean isScreenUnlocked(Context mContext) {
            if (mContext == null) {
                return true;
            }
            boolean screenOn;
            boolean unlockScreen;
            boolean windowShowingWhenLocked;
            boolean dismissKeyguardWhenUnlock = false;
            try {
                screenOn = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
                if (!screenOn) {
                    return false;
                }
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    if (window != null) {
                        int flags = window.getAttributes().flags;
                        windowShowingWhenLocked = (flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
                        if ((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0) {
                            dismissKeyguardWhenUnlock = true;
                        }
                    } else {
                        dismissKeyguardWhenUnlock = false;
                        windowShowingWhenLocked = false;
                    }
                } else {
                    dismissKeyguardWhenUnlock = false;
                    windowShowingWhenLocked = false;
                }
                unlockScreen = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
            } catch (Exception e1) {
                return false;
            }
            if (!unlockScreen) {
                return true;
            } else {
                return windowShowingWhenLocked || dismissKeyguardWhenUnlock;
            }
        }

        /**
         * Finds this pid among the running processes and parses a name such as "pkg:P2" into 2;
         * other names give -1. If this pid is missing from the list, the process logs and exits.
         */
        private static int findSandboxProcessIndex(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.pid != android.os.Process.myPid()) {
                    continue;
                }
                // sandbox processes are named "<package>:P<index>"
                String[] proc_names = appProcess.processName.split(":");
                int index = -1;
                if (proc_names != null && proc_names.length == 2) {
                    if (proc_names[1].length() > 1 && proc_names[1].charAt(0) == 'P') {
                        try {
                            index = Integer.parseInt(proc_names[1].substring(1));
                        } catch (Exception e) {
                        }
                    }
                }
                return index;
            }

            SandboxLog.fatal();
            System.exit(0);
            return -1;
        }

        /**
         * PackageInfo from the sandbox package query, or null when the package is unknown.
         */
        public static PackageInfo getPackageInfoSafe(Context context, String pkg) {
            PackageQuery pm = new PackageQuery(context);
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return info;
        }

        public static void setUnlockDownloadGgReward(String reward) {
            preferences.edit().putString("unlock_download_gg_reward", reward).commit();
        }

        public static boolean isSystemFloatWindowEnabled() {
            return preferences.getBoolean("system_float_window", false);
        }

        /**
         * Queries the provider at DISTINCT_URI/<url> and converts the first row. Returns null when
         * the cursor is null or empty, and closes the cursor in finally.
         */
        private static DownloadTaskInfo queryDownloadTask(Context context, String url) {
            DownloadTaskInfo info = null;
            String uriString = DownloaderProvider.DISTINCT_URI + "/" + url;
            Uri callUri = Uri.parse(uriString);
            Cursor cursor = context.getContentResolver().query(callUri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        info = DownloadService.cursorToTaskInfo(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
            return info;
        }

        public static void setUnlockDownloadGgUrl(String url) {
            preferences.edit().putString("unlock_download_gg_url", url).commit();
        }

        public static boolean isGgDeliverWindowEnabled() {
            return preferences.getBoolean("gg_deliver_window", false);
        }

        /**
         * Tries the ACTIVITY_PROXY prefix, then the DIALOG_PROXY prefix; -1 when neither yields a
         * valid slot.
         */
        public static int getSandboxIndex(String processName) {
            int index = parseSandboxIndex(processName, SandboxConfig.ACTIVITY_PROXY);
            if (index < 0) {
                index = parseSandboxIndex(processName, SandboxConfig.DIALOG_PROXY);
            }
            return index;
        }

        private static ContentProviderClient acquireContentProviderClientRaw(Context context, String url) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                    context.getContentResolver().acquireUnstableContentProviderClient(url)
                    : context.getContentResolver().acquireContentProviderClient(url);
        }

        public static String getCurrentMaterialPackagePath() {
            return preferences.getString("CURRENT_MATERIAL_PACKAGE_PATH_KEY", "");
        }

        /**
         * Uses only the SERVICE_PROXY prefix.
         */
        public static int getBindSandboxIndex(String processName) {
            return parseSandboxIndex(processName, SandboxConfig.SERVICE_PROXY);
        }

        public static String getMaterialPackagePath() {
            return preferences.getString("material_package_path_key", "");
        }

        public static int getStartFragSelectedPos() {
            return preferences.getInt("start_frag_selected_pos", 0);
        }

        /**
         * parseSandboxComponentIntent strips this prefix off again.
         */
        public static String protectAction(String action) {
            return "_sandbox_protected_" + action;
        }

        /**
         * -1 when no texture has been selected.
         */
        public static int getTextureSelectedId() {
            return preferences.getInt("currenttextureselectedid", -1);
        }

        /**
         * False for null, empty or whitespace-only strings.
         */
        public static boolean isNotBlank(String str) {
            if (str == null || str.trim().length() <= 0) {
                return false;
            } else {
                return true;
            }

        }

        public static int getSandboxProcessIndex() {
            return sandboxProcessIndex;
        }

        /**
         * Throws ZipException for a blank path; otherwise reports whether the file exists.
         */
        public static boolean zipFileExists(String path) throws ZipException {
            if (!isNotBlank(path)) {
                throw new ZipException("path is null");
            }
            File file = new File(path);
            return checkFileExists(file);
        }

        /**
         * Returns true when the folder exists as a writable directory or can be created as one. An
         * existing non-directory, a read-only folder or a blank path throws ZipException. In the
         * create branch, every failure, including the branch's own checks, is rethrown as "Cannot
         * create destination folder".
         */
        public static boolean ensureOutputFolder(String destinationPath) throws ZipException {
            if (!isNotBlank(destinationPath)) {
                throw new ZipException(new NullPointerException("output path is null"));
            }
            File destinationFolder = new File(destinationPath);
            if (destinationFolder.exists()) {
                // output path is a file
                if (!destinationFolder.isDirectory()) {
                    throw new ZipException("output folder is not valid");
                }

                // no access to output path
                if (!destinationFolder.canWrite()) {
                    throw new ZipException("no write access to output folder");
                }

                return true;
            } else {
                // folder does not exist try to create it
                try {
                    destinationFolder.mkdirs();
                    if (!destinationFolder.isDirectory()) {
                        throw new ZipException("output folder is not valid");
                    }
                    if (!destinationFolder.canWrite()) {
                        throw new ZipException("no write access to destination folder");
                    }
                } catch (Exception e) {
                    throw new ZipException("Cannot create destination folder");
                }
            }
            return true;
        }

        public static Application getApplication() {
            return application;
        }

        /**
         * Requires a non-blank path to an existing file, throwing ZipException otherwise, and then
         * reports canRead.
         */
        public static boolean canReadZipFile(String path) throws ZipException {
            if (!isNotBlank(path)) {
                throw new ZipException("path is null");
            }

            if (!zipFileExists(path)) {
                throw new ZipException("file does not exist: " + path);
            }

            try {
                File file = new File(path);
                return file.canRead();
            } catch (Exception e) {
                throw new ZipException("cannot read zip file");
            }
        }

        /**
         * Decodes Base64 and builds an RSA key from X.509 SubjectPublicKeyInfo bytes. An invalid
         * key spec becomes IllegalArgumentException, and missing RSA support becomes
         * RuntimeException.
         */
        private static PublicKey parsePublicKey(String encodedPublicKey) {
            try {
                byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * Membership in the sandbox user's package list; exceptions are printed and read as false.
         */
        private static boolean isInstalledInSandbox(String packageName) {
            try {
                int vuid = MyApplication.getInstance().getSandboxUserId();
                PackageService pms = VirtualActivityManager.getInstance(MyApplication.getInstance()).getPackageService();
                Set<String> pkgs = new HashSet<String>();
                Collections.addAll(pkgs, pms.getPackagesForUser(vuid));
                return pkgs.contains(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Callers write throw sneakyThrow(e) so the compiler sees a throw. T is inferred as
            // RuntimeException there and the cast is erased, so the original exception is thrown
            // unchanged and the method never returns normally.
            throw (T) thrown;
        }

        /**
         * Share target whose lower-case name is what AppInviteContent writes to a Parcel.
         */
        public enum Destination {
            FACEBOOK("facebook"), MESSENGER("messenger");

            private final String name;

            private Destination(String name) {
                this.name = name;
            }

            /**
             * Null-safe, case-sensitive match on the wire name: "messenger" matches MESSENGER, but
             * "Messenger" does not.
             */
            public final boolean equalsName(String otherName) {
                return otherName == null ? false : this.name.equals(otherName);
            }

            @Override
            public final String toString() {
                return this.name;
            }
        }
    }
}
