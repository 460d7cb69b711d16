/*
 * Shows one article. start() packs the id, name and source-page extras into an Intent. initView()
 * finds the views and wires the back and retry buttons, and initData() reads the id and name,
 * configures the WebView and calls loadArticle(). loadArticle() shows the spinner and restarts a
 * fixed loader id whose callbacks build a ContentDetailLoader for articleId. When it finishes, the
 * callbacks either fill the header fields and render the HTML body, or show the error layout with
 * its retry button. Page visibility and each API outcome are reported to EventTracker, tagged with
 * the article id and the fromPage/fromParams pair.
 */
package com.ixtatec.assistant.terrariabox.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.ContentDetailLoader;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.community.response.ContentDetailResponse;
import com.ixtatec.assistant.utilities.WebViewJSInterface;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.LoadingView;

import java.util.List;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initView(); the loader and the JavaScript interface both take it, so
     * initData() must run after initView().
     */
    private Context context;
    private Button retryButton;
    private ScrollView scrollView;
    private ImageView backView;
    private LoadingView loadingView;
    private LinearLayout errorLayout;
    private WebView webView;
    private TextView titleView, nameView, authorView,timeView,browseCountView;
    private String articleName;
    /**
     * Read from the "id" extra in initData(), with 0 when it is absent. It is passed to
     * ContentDetailLoader and used as the page parameter in every tracking call here.
     */
    private int articleId;
    /**
     * Overwritten in initView() by the intent extras; getStringExtra returns null for a missing
     * key, so these can become null even though they start empty.
     */
    private String fromPage = "";
    private String fromParams = "";

    /**
     * Callers supply everything the activity later reads back: id and name in initData(), and
     * fromPage and fromParams in initView().
     */
    public static void start(Context context, int id, String name, String fromPage, String fromParams) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("fromParams", fromParams);
        context.startActivity(intent);
    }

    {
        // ad loader callbacks are built here but never handed to a loader
        new LoaderManager.LoaderCallbacks<List<IAd>>() {
            @Override
            public final Loader<List<IAd>> onCreateLoader(int id, Bundle args) {
                return new AdLoader(ArticleDetailActivity.this, "13");
            }

            @Override
            public final void onLoadFinished(Loader<List<IAd>> loader, List<IAd> data) {
                if (data != null && data.size() > 0) {
                    IAd ad = data.get(0);
                    ad.getAdPolicy().onAdLoaded();

                }
            }

            @Override
            public final void onLoaderReset(Loader loader) {
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and page start are paired on the same name and id string, e.g. article 42
        // reports "42" in both onPause() and onResume().
        EventTracker.onPageEnd("ArticleDetailActivity", articleId+ "");
        EventTracker.onActivityPause(this, "ArticleDetailActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackEvent("page_show_ArticleDetailActivity", "0","ArticleDetailActivity", articleId+"", fromPage, fromParams);
        EventTracker.onPageStart("ArticleDetailActivity", articleId + "");
        EventTracker.onActivityResume(this, "ArticleDetailActivity");
    }

    @Override
    public void initListener() {

    }

    /**
     * Assigns the view fields that initData() and the loader callbacks write to; those fields stay
     * null until this runs.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            fromPage = intent.getStringExtra("fromPage");
            fromParams = intent.getStringExtra("fromParams");
        }
        context = this;
        webView = (WebView) findViewById(R.id.wv_contents);
        titleView = (TextView) findViewById(R.id.name);
        backView = (ImageView) findViewById(R.id.img_topic_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        errorLayout = (LinearLayout) findViewById(R.id.content_data_error);
        retryButton = (Button) findViewById(R.id.content_data_error_btn);
        // Retry reruns the whole fetch through loadArticle(), which hides this error layout again
        // before the loader restarts.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticle();
            }
        });
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        timeView = (TextView) findViewById(R.id.tv_time);
        browseCountView = (TextView) findViewById(R.id.tv_browse_count);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        articleName = intent.getStringExtra("name");
        // A missing "id" extra yields 0, and that 0 is still passed to the loader.
        articleId = intent.getIntExtra("id",0);
        titleView.setText(articleName);
        nameView.setText(articleName);

        // With JavaScript enabled below, page script can reach this object as
        // window.webViewJSInterface.
        WebViewJSInterface wvjsi = new WebViewJSInterface(context, "", "");
        webView.addJavascriptInterface(wvjsi,"webViewJSInterface");
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        mWebSettings.setSupportZoom(true);
        // Wide viewport, overview mode and the single-column layout together fit the article HTML
        // to the screen width rather than its declared page width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        // The WebView database and its application cache share one directory under the app's
        // private files directory, <filesDir>/webcache.
        String databasePath  = context.getFilesDir().getAbsolutePath() + "/webcache";
        mWebSettings.setDatabasePath(databasePath);
        mWebSettings.setAppCachePath(databasePath);
        mWebSettings.setAppCacheEnabled(true);
        loadArticle();
    }


    /**
     * Entry point for the first load and every retry. restartLoader discards any earlier loader
     * under the same id and builds a new one through detailCallbacks, so each call fetches afresh
     * rather than redelivering an old result.
     */
    private void loadArticle() {
        setViewVisible(loadingView, true);
        setViewVisible(errorLayout, false);
        getSupportLoaderManager().restartLoader(1001, null, detailCallbacks);
    }


    /**
     * Callbacks for the article fetch; they read articleId and fromPage/fromParams from the
     * activity at the moment they run.
     */
    private LoaderManager.LoaderCallbacks<ContentDetailResponse> detailCallbacks = new LoaderManager.LoaderCallbacks<ContentDetailResponse>() {

        @Override
        public Loader<ContentDetailResponse> onCreateLoader(int i, Bundle bundle) {
            return new ContentDetailLoader(context, articleId);
        }

        @Override
        public void onLoadFinished(Loader<ContentDetailResponse> loader, ContentDetailResponse response) {
            // The spinner is hidden on every outcome, before the response is checked.
            setViewVisible(loadingView, false);
            if (response != null) {
                // Only rc == 0 with a non-null article_detail counts as success. An rc of 0 with
                // missing data shows the error layout without any tracking event.
                if (response.rc == 0) {
                    if (response.data != null && response.data.article_detail != null) {
                        EventTracker.trackEvent("api_result_article_detail", "0", "ArticleDetailActivity", articleId+ "", fromPage,fromParams);
                        authorView.setText(response.data.article_detail.author);
                        timeView.setText(response.data.article_detail.time);
                        // browse_count is formatted into the page_views string resource, so its
                        // type must match that resource's placeholder.
                        browseCountView.setText(getString(R.string.page_views,response.data.article_detail.browse_count));
                        // The body is HTML text, not a URL; with a null base URL, relative links
                        // and images inside it do not resolve against any server.
                        webView.loadDataWithBaseURL(null,response.data.article_detail.message,"text/html", "UTF-8", null);
                        setViewVisible(scrollView, true);
                    } else {
                        setViewVisible(errorLayout, true);
                    }
                }else{
                    // A non-zero rc is reported as the event code before the error layout is
                    // shown, e.g. rc 3 is logged as "3".
                    EventTracker.trackEvent("api_result_article_detail", response.rc+ "", "ArticleDetailActivity", articleId+ "", fromPage,fromParams);
                    setViewVisible(errorLayout, true);
                }
            } else {
                // A null response is reported under the fixed code "90000".
                EventTracker.trackEvent("api_result_article_detail", "90000", "ArticleDetailActivity", articleId+ "", fromPage,fromParams);
                setViewVisible(errorLayout, true);
            }

        }

        @Override
        public void onLoaderReset(Loader<ContentDetailResponse> loader) {

        }
    };

    /**
     * Null-safe visibility toggle. Hidden means GONE, so the view gives up its layout space, and
     * setVisibility is called only when the state changes, e.g. hiding an already GONE error
     * layout does nothing.
     */
    private static void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int setContent() {
        return R.layout.content_article_detail;
    }
}
