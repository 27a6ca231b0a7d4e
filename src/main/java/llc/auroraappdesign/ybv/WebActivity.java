/*
 * Shows a web page in a WebView with a progress indicator and back navigation through the page
 * history. onCreate finishes at once when no network is available; otherwise it enables JavaScript
 * and installs a client that keeps navigation inside the view and toggles the progress view. It
 * then loads the "url" extra, or a default passage when none is given. The share handler copies
 * the current page's URL and title into static fields of MainActivity, sets its open flag and
 * opens the share prompt.
 */
package llc.auroraappdesign.ybv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import llc.auroraappdesign.Constants;
import llc.auroraappdesign.ui.UITools;
import llc.auroraappdesign.utils.AppOptions;
import llc.auroraappdesign.utils.Utils;

public class WebActivity extends Activity implements Constants {
	private static final String TAG = "WebActivity";
	
	private WebView mWebView;


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu hidden.
		return false;
	}

    @SuppressLint("SetJavaScriptEnabled") // mWebView.getSettings().setJavaScriptEnabled()
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Utils.isNetworkAvailable(this)) {
			// App won't work without network
			UITools.showToast(this, true, getResources().getString(R.string.check_network_connection), false);
			// finish() does not end onCreate, so it returns here, before the layout and page load.
			finish();
			return;
		}
		
        setContentView(R.layout.web_view);

        mWebView = (WebView) findViewById(R.id.webview);
	    WebSettings webSettings = mWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        // Used when the starting intent carries no "url" extra, or when reading it throws, since
        // the empty catch keeps this default.
        String url = "http://mobile.biblegateway.com/passage/?search=john%203:16&version=NIV"; // default passage
        try {
        	String extraUrl = getIntent().getStringExtra("url");
        	if (extraUrl != null) {
        		url = extraUrl;
        	}
        } catch (Exception e) {
        }
    	mWebView.clearHistory();
    	// false clears only the in-memory cache and keeps cached files on disk.
    	mWebView.clearCache(false);
        mWebView.loadUrl(url);
    }

	@Override    
	public void onStart() {
    	super.onStart();
    }
	
	@SuppressLint("Wakelock")
	@Override    
	public void onResume() {
    	super.onResume();
    }
	
	@Override    
	public void onPause() {
    	super.onPause();
    }
	
	@Override    
	public void onStop() {
    	super.onStop();
    }
	
	@Override    
	public void onDestroy() {
		super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		// Back steps through the pages visited in this view first; only when no earlier page
		// exists does it close the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
        } else {
			super.onBackPressed();
		}
	}

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load clicked links itself instead of handing them
            // to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// The progress view is shown on every page start and hidden again on finish, error or
        	// too many redirects, so a failed load does not leave it spinning.
        	findViewById(R.id.webview_progress_view).setVisibility(View.VISIBLE);
    	}

        @Override
    	public void onPageFinished(WebView view, String url) {
    		findViewById(R.id.webview_progress_view).setVisibility(View.INVISIBLE);
    	}

        @Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		findViewById(R.id.webview_progress_view).setVisibility(View.INVISIBLE);
    	}

        @Override
    	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
    		findViewById(R.id.webview_progress_view).setVisibility(View.INVISIBLE);
    	}
    }
    
	/**
	 * Takes a View so a layout can bind it as a click handler.
	 */
	public void doWebShareButton(View v) {
        String url = mWebView.getUrl();
        // The static fields are assigned before shareTextPrompt runs, so any code reading them
        // during the prompt gets this page's values.
        MainActivity.mWebUrl = url;
        MainActivity.mWebTitle = mWebView.getTitle();
        MainActivity.mWebViewOpen = true;
		AppOptions.shareTextPrompt(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("URL", url);
	}
}
