/*
 * Shows one web page in a WebView held by the inherited webLayout, taking the address, a source
 * tag and a top-page flag from the launching Intent. initView wires the title bar and the two web
 * clients defined at the end of the class, then starts the load. The clients keep the title bar in
 * step with the page and swap in an error page when a load fails. They also send four main-section
 * addresses back to the main screen and tel: links to the dialer. Results from child screens
 * either reload the page, load a returned address, or pass an empty address further up.
 */
package com.fenvolio.wts.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolio.wts.R;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.util.StringUtils;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Extra key for the address a child screen hands back; an empty value means reload the current
	 * page, and any other value is loaded.
	 */
	public static final String BACK_URL = "back_url";
	
	// 消息来源
	private String from;
	// 是否来自推送首页
	private boolean isTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// url is inherited and read from the "URL" extra; when it is null or empty, finish() is
		// called, but the rest of onCreate, including super.onCreate, still runs.
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("URL");
			from = intent.getStringExtra("FROM");
			isTop = intent.getBooleanExtra("ISTOP", false);
		}
		if (StringUtils.isEmpty(url)) {
			finish();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		titleBar.setLeftOnClickListener(this);
		webLayout.setWebClient(myWebChromeClient, myWebViewClient);
		webLayout.startUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Runs a script call in the page first. The screen then closes only when the title is
			// null or contains one of the four error phrases below; otherwise it stays open.
			webLayout.loadUrl("javascript:$.Raw.CallBack(100)");
			String errorNo = "404";
			String errorYc = "无法找到资源";
			String errorServer = "网络不给力";
			String errorMsg = "找不到网页";
			if (titleBar.mTitle == null) {
				finish();
			} else if (titleBar.mTitle.indexOf(errorNo) != -1
					|| titleBar.mTitle.indexOf(errorYc) != -1
					|| titleBar.mTitle.indexOf(errorServer) != -1
					|| titleBar.mTitle.indexOf(errorMsg) != -1) {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; the ACTIVITY_BACK branch reads BACK_URL from the
		// returned Intent's extras, so the child must send them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.ACTIVITY_BACK:
				String url = data.getExtras().getString(BACK_URL);
				if ("".equals(url)) {
					webLayout.getWebView().reload();
				} else {
					webLayout.loadUrl(url);
				}
				break;
			case Constants.ACTIVITY_BACK_BACK:
				// Hands back an empty BACK_URL, which the ACTIVITY_BACK branch here reads as a reload.
				Intent intent = new Intent();
				intent.putExtra(BACK_URL, "");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// With webLayout null, the client callbacks below skip their webLayout calls if they fire
		// after destruction.
		webLayout = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
		// After normal back handling, a screen opened with source "Jpush" that was not the top
		// page also asks the application to return to the main screen with an empty address.
		if (StringUtils.isNotEmpty(from) && "Jpush".equals(from) && !isTop) {
			WTSApplication.getInstance().backToMain("");
		}
		finish();
	}
	
	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning false leaves the alert to the WebView's default handling.
			return false;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
		}
	};

	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Stops the failed load and loads the error-page address in its place.
			view.stopLoading();
			if (webLayout != null) {
				webLayout.loadUrl(ServerContent.URL_ERROR);
			}
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            if (StringUtils.isNotEmpty(title)) {
            	titleBar.setTitle(title);
            }
            if (webLayout != null) {
            	webLayout.stopLoading();
            }
            // History is cleared on every finished page, so the WebView's back list never holds
            // earlier pages.
            view.clearHistory();
        }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true when the app handles the link itself. The four main-section addresses
			// go to the main screen and close this one. A link such as tel:123 opens the dialer
			// with that number filled in. Any other address returns false, so the WebView loads
			// it.
			boolean ret = true;
			if (url.equals(ServerContent.URL_HOME) 
					|| url.equals(ServerContent.URL_CONTROL) 
					|| url.equals(ServerContent.URL_PERSONAL) 
					|| url.equals(ServerContent.URL_BESPEAK)) {
				WTSApplication.getInstance().backToMain(url);
				finish();
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else {
				ret = false;
			}
			return ret;
		}
	};

}
