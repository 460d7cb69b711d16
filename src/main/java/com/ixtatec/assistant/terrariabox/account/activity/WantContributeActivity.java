/*
 * Contribute screen that shows the stored contact email. Tapping the email opens the email
 * composer with the str_want_to_contribute text, and the back arrow closes the screen. initView
 * finds the email view, initData fills it, and initListener wires the clicks into the shared
 * onClick switch. Page pause and resume are reported to EventTracker under this class's name.
 */
package com.ixtatec.assistant.terrariabox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.QQGroupUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;

public class WantContributeActivity extends BaseActivity implements View.OnClickListener {

    private TextView emailView;

    /**
     * Takes no extras, unlike the other account screens, which pass a source page.
     */
    public static void start(final Context context) {
        context.startActivity(
                new Intent(context, WantContributeActivity.class));
    }

    @Override
    public void initData() {
        emailView.setText(PrefsUtil.getContactEmail());
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_want_contribute_back).setOnClickListener(this);
        emailView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        emailView = (TextView) findViewById(R.id.tv_contact_email);
    }

    /**
     * Routes the click by view id. A view reaches this method only if it was given this activity
     * as its click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_want_contribute_back:
                WantContributeActivity.this.finish();
                break;
            case R.id.tv_contact_email:
                // Uses the base context rather than the activity as the context for sending the
                // email.
                AppInviteContent.Builder.sendFeedbackEmail(getBaseContext(),getString(R.string.str_want_to_contribute));
                break;
            case R.id.tv_want_join_group:
                QQGroupUtils.joinGroup(this);
                // The click is logged after joinGroup returns, tagged with this screen as both
                // source and page.
                EventTracker.onClickEvent("click_join_qq_group", "WantContributeActivity", "",
                        "WantContributeActivity","");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPagePause("WantContributeActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageResume("WantContributeActivity", "");

    }

    @Override
    public int setContent() {
        return R.layout.account_activity_want_contribute;
    }
}
