/*
 * Records page start and end with EventTracker as the activity resumes and pauses. It sets up no
 * views, listeners or data, and reports 0 as its layout resource.
 */
package com.ixtatec.assistant.terrariabox.community.activity;

import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.utilities.event.EventTracker;

public class PluginDetailActivity extends BaseActivity {

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd("PluginDetailActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart("PluginDetailActivity", "");
    }

    @Override
    public void initListener() {

    }

    @Override
    public int setContent() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
