package com.ixtatec.assistant.terrariabox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Base of the app's screens. onCreate runs beforeSetContent, sets the layout from setContent,
 * then initView, initListener and initData, in that order.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Tints the status bar; made once the layout is set.
     */
    protected SystemBarTintManager tintManager;

    /**
     * The layout resource of this screen; 0 for a screen without one.
     */
    public abstract int setContent();

    /**
     * Finds the views.
     */
    public abstract void initView();

    /**
     * Sets the listeners on the views.
     */
    public abstract void initListener();

    /**
     * Fills the views and starts loading.
     */
    public abstract void initData();

    /**
     * Runs before the layout is set, where window features are requested. Does nothing unless
     * overridden.
     */
    public void beforeSetContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContent();
        int layout = setContent();
        if (layout != 0) {
            setContentView(layout);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        initView();
        initListener();
        initData();
    }

    /**
     * The view with this id in the layout, or null.
     */
    public View getView(int id) {
        return findViewById(id);
    }
}
