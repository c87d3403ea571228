/*
 * Shows the web page named by the intent's "bk_news_url" extra in a WebView, under a toolbar
 * titled from the "catName" extra. A progress dialog is shown before loading starts. The WebView's
 * WebChromeClient updates that dialog from the page's load progress and dismisses it near the end.
 * The same client answers page permission requests by comparing the requesting origin with the
 * opened URL. onStart and onStop report the screen to AppHelper.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;

public class NewsDetailWebViewActivity extends BaseActivity {
	private Toolbar toolbar;
    private WebView webView;
	private String newsUrl;
	/**
	 * Created and shown in onCreate; only onProgressChanged updates or dismisses it, so nothing
	 * else closes it while the page loads.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		drawerToggleEnabled = false;
		toolbar = findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle(getIntent().getStringExtra("catName"));
		loadBannerAd();

		flyerEnabled = false;
        newsUrl = getIntent().getStringExtra("bk_news_url");
        System.out.println(newsUrl);
        
        webView = (WebView) findViewById(R.id.webviewhelp);
		// API 19 and newer render the WebView on a hardware layer, and older versions fall back to
		// a software layer.
		if (Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// With LOAD_NO_CACHE the page is fetched from the network each time and never served from
		// the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0); // transparent

		progressDialog = new ProgressDialog(this, 3);
		progressDialog.setMessage("Loading Data..");
		// The dialog is shown before loadUrl, so it is already up when the first progress callback
		// arrives.
		progressDialog.show();
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onPermissionRequest(final PermissionRequest request) {
				// The grant or deny decision is posted through runOnUiThread. The request is
				// granted in full only when its origin's string form equals newsUrl exactly, and
				// any other origin is denied.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only grant permissions to the page that was opened
						if(request.getOrigin().toString().equals(newsUrl)) {
							request.grant(request.getResources());
						} else {
						    request.deny();
					    }
				    }
				});
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {super.onProgressChanged(view, progress);

				// The inner if/else belongs to this unbraced if, so progress up to 30 changes
				// nothing. From 31 to 89 it updates the message, for example 45 gives "Loading
				// Data.. 45%". From 90 up it dismisses the dialog.
				if(progressDialog!=null && progress>30)
				if(progress<90){
		            
		            progressDialog.setMessage("Loading Data.. " + progress + "%");
		        }else{
		            progressDialog.dismiss();
		        }
		    }
		});
		// Loading starts last, after the chrome client is set, so the progress and permission
		// callbacks reach the handlers above.
		webView.loadUrl(newsUrl);
	}
	@Override
	protected void onStart() {
		super.onStart();
		try{
			// Both AppHelper calls run after super.onStart, and any exception is printed rather
			// than stopping the activity.
			AppHelper.getInstance(this).onAppStart(getApplicationContext());
			AppHelper.getInstance(this).logEvent("News Detail Page");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		try{
			// The screen is tracked and the stop reported before super.onStop runs.
			AppHelper.getInstance(this).trackScreen("News Detail Page");
			AppHelper.getInstance(this).onAppStop(getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
}
