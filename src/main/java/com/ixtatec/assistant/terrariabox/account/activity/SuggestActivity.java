/*
 * Feedback form that sends through FeedbackLoader and shows a clickable contact line. The message
 * and contact text go into a Bundle under "message" and "contacts". The loader is restarted with
 * id 0 and forced to load. Its answer is parsed as JSON: an rc of 0 shows an optional server
 * message and closes the form, and any other rc leaves the form open. Each parsed answer is logged
 * as a result event with its rc, and each submit is logged as a click event. The contact line
 * joins two string resources around the stored email and makes the email part open the email
 * composer.
 */
package com.ixtatec.assistant.terrariabox.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.FeedbackLoader;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ClickableLinkMovementMethod;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: the message is required and the contact is optional, and both are sent through
 * FeedbackLoader. It also shows the contact email as a tappable span.
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {

    public EditText contentEdit;

    private EditText connectWayEdit;

    private TextView submitView;

    public TextView sendEmailView;

    /**
     * This is only the threshold for the warning toast. Nothing in this class trims or blocks
     * longer text.
     */
    private int maxLength = 300;

    public static void start(final Context context,final String from, final String fromParams){
        context.startActivity(
                new Intent(context, SuggestActivity.class)
                        .putExtra("fromPage", from)
                        .putExtra("fromParams", fromParams));
    }

    @Override
    public void initData() {
        final String email = PrefsUtil.getContactEmail();
        final StringBuffer sb = new StringBuffer().append(getString(R.string.send_email_1)).append(email)
              .append(getString(R.string.send_email_2));
        SpannableString spannableString = new SpannableString(sb.toString());
        // The email's position is found by searching the joined text, so the span lands on its
        // first occurrence. For example, with a 12-character prefix, the span covers 12 to 12 +
        // email.length().
        int start = spannableString.toString().indexOf(email);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                AppInviteContent.Builder.sendFeedbackEmail(getBaseContext(),getString(R.string.str_suggest_feedback));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The span takes the colour c_57d1b3 and has its underline turned off, so it does
                // not look like a default link.
                ds.setColor(sendEmailView.getContext().getResources().getColor(R.color.c_57d1b3));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, start, start + email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A TextView passes taps to a ClickableSpan only when it has a movement method, so without
        // this line the email would not respond.
        sendEmailView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        sendEmailView.setText(spannableString);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_suggest_back).setOnClickListener(this);
        submitView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so once the text is 300 characters or longer,
                // each further change shows the toast again, deletions included.
                if (contentEdit.getText().toString().length() >= maxLength) {
                    ToastUtils.show(R.string.input_over_300_words);
                }
            }
        });
    }

    @Override
    public void initView() {
        contentEdit = (EditText)findViewById(R.id.et_suggest_content);
        connectWayEdit = (EditText)findViewById(R.id.et_suggest_connect_way);
        submitView = (TextView)findViewById(R.id.tv_suggest_submit);
        sendEmailView = (TextView)findViewById(R.id.send_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_suggest_back:
            SuggestActivity.this.finish();
            break;
        case R.id.tv_suggest_submit:
            boolean isSubmit = true;
            // Only a truly empty message is refused; a message of only spaces is sent.
            if (contentEdit.getText().toString().isEmpty()) {
                ToastUtils.show(R.string.input_your_suggests);
                isSubmit = false;
            }
            if (isSubmit) {
                String content = contentEdit.getText().toString();
                String connectWay = connectWayEdit.getText().toString();
                Bundle args = new Bundle();
                args.putString("message", content);
                args.putString("contacts", connectWay);
                // A fixed id of 0 with restartLoader replaces any earlier feedback loader, so each
                // valid tap sends again. forceLoad is called on the returned loader to start the
                // request.
                getSupportLoaderManager().restartLoader(0,
                        args, new LoaderManager.LoaderCallbacks<String>() {
                            @Override
                            public Loader<String> onCreateLoader(int id, Bundle args) {
                                return new FeedbackLoader(SuggestActivity.this, args);
                            }
    
                            @Override
                            public void onLoadFinished(Loader<String> loader, String data) {
                                // FeedbackLoader answers null when the request failed; the form
                                // then stays open, as for an answer that does not parse.
                                if (data == null) {
                                    return;
                                }
                                try {
                                    JSONObject result = new JSONObject(data);
                                    // optInt gives 0 when "rc" is missing or not a number, so such
                                    // an answer follows the success path.
                                    int rc = result.optInt("rc");
                                    if (rc == 0) {
                                        // 上传成功
                                        JSONObject dataObj = result.optJSONObject("data");
                                        // Each level is optional. If "data", "showMsg" or "msg" is
                                        // missing, msg is empty, no toast shows, and the form
                                        // still closes.
                                        JSONObject showMsg = dataObj == null ? null : dataObj.optJSONObject("showMsg");
                                        String msg = showMsg == null ? "" : showMsg.optString("msg");
                                        if (!msg.isEmpty()) {
                                            Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                                        }
                                        SuggestActivity.this.finish();
                                    }
                                    // The result event is logged for every answer that parses,
                                    // failures included, with rc as text. It is not logged for a
                                    // null or unparsable answer.
                                    EventTracker.onResultEvent("show_result_click_suggest_submit",String.valueOf(rc),"SuggestActivity", "",
                                            "SuggestActivity","");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
    
                            @Override
                            public void onLoaderReset(Loader<String> loader) {
    
                            }
                        })
                            .forceLoad();
                // The click is logged when the request starts, before any answer arrives.
                EventTracker.onClickEvent("click_suggest_submit", "SuggestActivity", "",
                        "SuggestActivity","");
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPagePause("SuggestActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageResume("SuggestActivity", "");

    }

    @Override
    public int setContent() {
        return R.layout.account_activity_suggest;
    }
}
