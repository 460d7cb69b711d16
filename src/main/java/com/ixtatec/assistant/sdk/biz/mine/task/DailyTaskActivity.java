package com.ixtatec.assistant.sdk.biz.mine.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A daily task's page: the web page at the task's "API" address.
 */
public class DailyTaskActivity extends Activity {

    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DailyTaskActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("API"));
    }
}
