/*
 * Two helpers that build, style and show a dialog around a caller's view, and return it so the
 * caller can dismiss it later. Both use the transparent frame style, no title bar, the shared menu
 * animation and vertical centering. They differ in how the size is set and whether a touch outside
 * closes the dialog.
 */
package com.ixtatec.assistant.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixtatec.assistant.DimenUtils;
import com.ixtatec.assistant.sdk.R;

public class DialogHelper {
    public static Dialog showCenteredDialog(View view, Activity activity, float width, float height) {

        Dialog downloadDialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // width and height are in dp and are converted to pixels for the content view's layout
        // params.
        downloadDialog.setContentView(view,new LinearLayout.LayoutParams(DimenUtils.dpToPx(activity.getResources(), width), DimenUtils.dpToPx(activity.getResources(), height)));
        Window window = downloadDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With the window wrapping its content, the window's size follows the dp size given to the
        // view.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        downloadDialog.onWindowAttributesChanged(lp);
        // A touch outside the dialog cancels it.
        downloadDialog.setCanceledOnTouchOutside(true);
        downloadDialog.show();

        return downloadDialog;
    }


    public static Dialog showFullWidthDialog(View view, Context context){

        Dialog downloadDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(view);
        Window dialogWindow = downloadDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double widthPixels = dm.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window spans the full display width in pixels, while the height keeps the style's
        // value.
        lp.width = (int) widthPixels;
        dialogWindow.setAttributes(lp);
        // An outside touch does not close this dialog, so the caller must dismiss it.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();

        return downloadDialog;
    }
}
