/*
 * Shows a semi-transparent loading dialog that the back, search and home keys cannot close, and
 * closes it again. A caller keeps the returned Dialog and passes it to dismissDialog.
 */
package com.ixtatec.assistant.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.R;

/**
 * 加载框工具
 */
public class LoadingDialogUtils {

    /**
     * 显示加载框
     *
     * @return Dialog
     */
    public static Dialog showLoadingDialog(Context context) {
        // A null text keeps the layout's default text.
        return showLoadingDialogWithText(context, null);
    }

    @SuppressLint("NewApi")
    public static Dialog showLoadingDialogWithText(Context context, String text) {
        AlertDialog mAlertDialog = null;
        DialogInterface.OnKeyListener cancleListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.debug("<onKey> %d ", keyCode);
                // Returning true consumes these keys, so back does not cancel the dialog. Other
                // keys fall through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        };
        try {

            mAlertDialog = new AlertDialog.Builder(context, R.style.loadDialog).create();
            View line_laout_root = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
            TextView tv_content = (TextView) line_laout_root.findViewById(R.id.txt_dialog_content);
            if (!TextUtils.isEmpty(text))
                tv_content.setText(text);
            WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
            // An alpha of 0.8 makes the whole window 80% opaque.
            params.alpha = 0.8f;
            mAlertDialog.getWindow().setAttributes(params);
            mAlertDialog.show();
            mAlertDialog.setOnKeyListener(cancleListener);
            // The content view is set after show() because AlertDialog installs its own layout
            // when first shown, which would replace a view set earlier.
            mAlertDialog.setContentView(line_laout_root);
        } catch (Exception e) {
            // On failure the exception is printed and whatever was built is returned, which may be
            // null.
            e.printStackTrace();
        }
        return mAlertDialog;
    }

    /*
     *关闭加载框
     */
    public static void dismissDialog(Dialog popDialog) {
        // A null or already hidden dialog is ignored, so passing a failed result or calling twice
        // does nothing.
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
    }

}
