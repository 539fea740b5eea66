/*
 * Shows a web page whose address comes from the "URL" intent extra and routes WebView callbacks
 * back into the screen. Page titles go to the title bar. Image picking runs through a system
 * chooser whose result returns in onActivityResult. tel: links open the dialer, and links the jump
 * strategy marks as main return to the main screen and close this one. Load errors replace the
 * page with the error page. url, titleBar and webLayout are not declared here, so they come from
 * BaseActivity.
 */
package com.fenvolio.wts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.content.WebPageJumpStrategy;
import com.fenvolio.wts.util.StringUtils;

/**
 * 二级及以后网页界面的基类：加载 "URL" 传入的网页，处理标题、文件选择、拨号、回到主页和加载出错
 */
public class WebBaseActivity extends BaseActivity {

    // 网页选择文件的回调码
    private static final int FILE_CHOOSER_REQUEST = 0x131;
    // 等待选择结果的网页回调
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("URL");
        // Without a URL the screen closes before any view or client is set up, so nothing else in
        // onCreate runs.
        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The clients are installed before startUrl so the first load already passes through them.
        setWebClient(new WebBaseWebChromeClient(), new WebBaseWebViewClient());
        webLayout.startUrl(url);
    }

    /**
     * Subclasses can override this to install other clients.
     */
    protected void setWebClient(WebChromeClient chromeClient, WebViewClient webViewClient) {
        webLayout.setWebClient(chromeClient, webViewClient);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && mFilePathCallback != null) {
            Uri[] result = null;
            // A cancelled pick, or a result without data, still sends null so the page's pending
            // file request completes.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
            mFilePathCallback.onReceiveValue(result);
            // Clearing the callback means a later result with the same request code is ignored.
            mFilePathCallback = null;
        }
    }

    public class WebBaseWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleBar.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // 上一次的选择还没有结果时先结束它
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            // Returning true tells the WebView this screen owns the callback and must answer it
            // once, which onActivityResult does.
            mFilePathCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_REQUEST);
            return true;
        }
    }

    public class WebBaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                // ACTION_DIAL only fills the number into the dialer; returning true keeps the
                // WebView from loading the tel: URL.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            }
            if (WebPageJumpStrategy.isMain(url)) {
                // backToMain receives the url, and this screen finishes instead of loading it.
                WTSApplication.getInstance().backToMain(url);
                finish();
                return true;
            }
            // false lets the WebView load every other URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing load is stopped first, then the error page is loaded in its place.
            view.stopLoading();
            if (webLayout != null) {
                webLayout.loadUrl(ServerContent.URL_ERROR);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webLayout != null) {
                webLayout.stopLoading();
            }
        }
    }
}
