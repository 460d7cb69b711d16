package com.ixtatec.assistant.sdk;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.ixtatec.assistant.widgets.LoadingDialogUtils;

/**
 * Base of the box screens: a support activity with a modal loading dialog.
 */
public class BaseActivity extends FragmentActivity {
    private Dialog loadingDialog;

    /**
     * Shows the loading dialog, unless it is already showing.
     */
    public void showProgress() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialogUtils.showLoadingDialog(this);
        }
    }

    /**
     * Closes the loading dialog if it is showing.
     */
    public void hideProgress() {
        LoadingDialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * The loading dialog last shown, or null before the first.
     */
    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void showLoading() {
        showProgress();
    }

    public void dismissLoading() {
        hideProgress();
    }
}
