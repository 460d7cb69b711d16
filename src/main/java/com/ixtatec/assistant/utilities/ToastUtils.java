package com.ixtatec.assistant.utilities;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * Short toasts over the running application, from any thread.
 */
public class ToastUtils {
    private static Handler mainHandler;

    /**
     * Shows the text; null or empty text shows nothing.
     */
    public static void show(final CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BoxApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (ToastUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                show(text);
            }
        });
    }

    /**
     * Shows the string resource.
     */
    public static void show(int resId) {
        show(BoxApplication.getInstance().getString(resId));
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showWarning(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }
}
