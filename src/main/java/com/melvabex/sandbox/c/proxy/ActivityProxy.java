package com.melvabex.sandbox.c.proxy;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.os.BaseBundle;
import com.melvabex.sandbox.r.android.os.BundleICS;

public class ActivityProxy extends Activity {
    private SandboxIntents.LaunchRequest launchInfo;
    private ResultReceiver resultReceiver;
    private Object activityThread;
    private InstrumentationProxy instrumentationProxy;
    private Instrumentation baseInstrumentation;

    public ActivityProxy() {
        launchInfo = null;
        instrumentationProxy = null;
        baseInstrumentation = null;
        resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected final void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == SandboxIntents.RESULT_LAUNCH_TARGET) {
                    launchTarget();
                }
            }
        };
        activityThread = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityThread = ActivityThread.currentActivityThread.invoke();
            if (activityThread == null)
                return;
            else
                baseInstrumentation = ActivityThread.mInstrumentation.get(activityThread);
            if (instrumentationProxy == null) {
                instrumentationProxy = new InstrumentationProxy(baseInstrumentation);
                ActivityThread.mInstrumentation.set(activityThread, instrumentationProxy);
            }
        }
    }

    final void launchTarget() {
        SandboxClient client = SandboxClient.getInstance();
        if (!client.initProcess(this, launchInfo.uid, launchInfo.info.packageName,
                launchInfo.info.processName)) {
            client.startActivity(this, launchInfo.uid, launchInfo.intent);
        } else if (TextUtils.equals(launchInfo.info.processName, SandboxClient.getProcessName())
                && launchInfo.uid == SandboxClient.getVuid()) {
            SandboxManager.getInstance().installHandlerCallback();
            startActivity(launchInfo.intent);
        } else {
            client.startActivity(this, launchInfo.uid, launchInfo.intent);
        }
    }

    // Replaces the saved state's parcelled data with an empty parcel so it is never unparcelled.
    static private void resetParcelledData(Bundle bundle) {
        Parcel tempParcelled = Parcel.obtain();
        tempParcelled.writeInt(0);
        tempParcelled.setDataPosition(0);
        if (BaseBundle.Class != null) {
            Parcel old = BaseBundle.mParcelledData.get(bundle);
            if (old != null) {
                old.recycle();
            }
            BaseBundle.mParcelledData.set(bundle, tempParcelled);
        } else if (BundleICS.Class != null) {
            Parcel old = BundleICS.mParcelledData.get(bundle);
            if (old != null) {
                old.recycle();
            }
            BundleICS.mParcelledData.set(bundle, tempParcelled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        if (savedInstanceState != null) {
            ActivityProxy.resetParcelledData(savedInstanceState);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityThread != null && baseInstrumentation != null &&
                    instrumentationProxy != null) {
                ActivityThread.mInstrumentation.set(activityThread, baseInstrumentation);
            }
        }
        Object[] requestInfo = {getIntent(), SandboxIntents.unwrapActivityRequest(getIntent())};
        finish();
        launchInfo = SandboxIntents.unwrapActivityRequest(getIntent());
        if (launchInfo != null && !SandboxClient.getInstance().launchActivityFromHistory(
                this, launchInfo.uid, launchInfo.info.packageName, resultReceiver)) {
            launchTarget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class P0 extends ActivityProxy {}
    public static class P1 extends ActivityProxy {}
    public static class P2 extends ActivityProxy {}
    public static class P3 extends ActivityProxy {}
    public static class P4 extends ActivityProxy {}
    public static class P5 extends ActivityProxy {}
    public static class P6 extends ActivityProxy {}
    public static class P7 extends ActivityProxy {}
    public static class P8 extends ActivityProxy {}
    public static class P9 extends ActivityProxy {}
    public static class P10 extends ActivityProxy {}
    public static class P11 extends ActivityProxy {}
    public static class P12 extends ActivityProxy {}
    public static class P13 extends ActivityProxy {}
    public static class P14 extends ActivityProxy {}
    public static class P15 extends ActivityProxy {}
    public static class P16 extends ActivityProxy {}
    public static class P17 extends ActivityProxy {}
    public static class P18 extends ActivityProxy {}
    public static class P19 extends ActivityProxy {}
    public static class P20 extends ActivityProxy {}
    public static class P21 extends ActivityProxy {}
    public static class P22 extends ActivityProxy {}
    public static class P23 extends ActivityProxy {}
    public static class P24 extends ActivityProxy {}
    public static class P25 extends ActivityProxy {}

    final class InstrumentationProxy extends Instrumentation {
        private Instrumentation delegate;

        public InstrumentationProxy(Instrumentation delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void callActivityOnCreate(Activity activity, Bundle icicle) {
            if (icicle != null) {
                ActivityProxy.resetParcelledData(icicle);
            }
            delegate.callActivityOnCreate(activity, icicle);
        }

        @Override
        public final void callActivityOnCreate(Activity activity, Bundle icicle,
                                               PersistableBundle persistentState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (icicle != null) {
                    ActivityProxy.resetParcelledData(icicle);
                }
                delegate.callActivityOnCreate(activity, icicle, persistentState);
            }
        }
    }
}
