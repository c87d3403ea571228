/*
 * Shows a web page in a WebView under a toolbar, taking the URL and the title from the launching
 * intent's "url" and "title" extras. Back, from the device or from the toolbar's navigation
 * button, steps through the WebView's history before closing the screen. A progress bar follows
 * page loading and is hidden at 100. onStart and onStop log an analytics event named after the
 * title followed by " Page".
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;

public class ExternalPagesActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar6;
    private String url;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.externallinks_activity_layout);
        drawerToggleEnabled = false;
        toolbar6 = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar6);
        toolbar6.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        checkAndSetBannerDimension();
        webView = (WebView) findViewById(R.id.webView_external);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        setToolbarTitle(intent.getStringExtra("title"));
// this will enable the javascript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setClickable(false);

        try {
            webView.loadUrl(url);
        } catch (Exception e) {
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar
                        .setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar
                            .setVisibility(View.GONE);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            AppHelper.getInstance(ExternalPagesActivity.this)
                    .onAppStart(this);
            AppHelper.getInstance(ExternalPagesActivity.this)
                    .logEvent(getIntent().getStringExtra("title")+" Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Logs the same title-based event name as onStart, then reports the stop to AppHelper.
            // Errors are caught and printed.
            AppHelper.getInstance(ExternalPagesActivity.this)
                    .logEvent(getIntent().getStringExtra("title")+" Page");
            AppHelper.getInstance(ExternalPagesActivity.this)
                    .onAppStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
