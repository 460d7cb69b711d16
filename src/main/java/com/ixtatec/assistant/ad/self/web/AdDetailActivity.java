/*
 * In-app browser for one ad page. start() puts the URL into the intent; onCreate reads it back,
 * sets up a WebView with JavaScript, DOM storage and wide-viewport settings, and loads it. A
 * nested WebChromeClient drives the progress bar from load progress, a WebViewClient keeps
 * followed links inside the same WebView, and Back walks the page history before closing the
 * activity.
 */
package com.ixtatec.assistant.ad.self.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixtatec.assistant.terrariabox.R;

public class AdDetailActivity extends AppCompatActivity {
    private static final String EXTRA_PAGE_URL = "EXTRA_PAGE_URL";
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * The URL travels as the EXTRA_PAGE_URL string extra, the only input onCreate reads.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context,AdDetailActivity.class);
        intent.putExtra(EXTRA_PAGE_URL,url);

        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView; only when no history is left
        // does the activity finish.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        progressBar = (ProgressBar) findViewById(R.id.pb_article);
        webView = (WebView) findViewById(R.id.wv_article);
        WebSettings webSettings = webView.getSettings();
        // js support
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new ProgressChromeClient());
        // 100 sets the initial zoom to 100 percent.
        webView.setInitialScale(100);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_PAGE_URL));
        webView.setWebViewClient(new WebViewClient(){
            // Loading the URL in the same view and returning true keeps clicked links inside this
            // WebView instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        findViewById(R.id.ad_container);
    }


    public final class ProgressChromeClient extends WebChromeClient {
        private AdDetailActivity activity;

        public ProgressChromeClient() {
            activity = AdDetailActivity.this;
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows the bar again if hidden and sets it, so
            // a new page that reports 30 after an earlier finish brings the bar back at 30.
            if (newProgress == 100) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                if (activity.progressBar.getVisibility() == View.GONE) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
                activity.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
