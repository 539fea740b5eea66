/*
 * Web page screen whose ceng is set to 4. onCreate installs its own web clients and, unless the
 * activity is already finishing, registers with ListenerManagerFourth to reload the page on
 * notify; it always registers with ListenerManagerFourthFinish to close on request. onDestroy
 * unregisters from both. A URL that FIVEStrategy accepts is opened in TestFiveActivity under the
 * "URL" extra instead of loading here, with the keyboard hidden first.
 */
package com.fenvolio.wts.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.fenvolio.wts.content.WebPageJumpStrategy;
import com.fenvolio.wts.observer.IListenerFourth;
import com.fenvolio.wts.observer.IListenerFourthFinish;
import com.fenvolio.wts.observer.ListenerManagerFourth;
import com.fenvolio.wts.observer.ListenerManagerFourthFinish;
import com.fenvolio.wts.util.ToastUtils;

/**
 * @describe webview界面
 */
public class TestFourthActivity extends WebBaseThreeActivity implements IListenerFourth, IListenerFourthFinish {

    /**
     * Setting the inherited ceng in the constructor makes it visible before any lifecycle method
     * runs.
     */
    public TestFourthActivity() {
        ceng = 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在本界面加载网页
        setWebClient(new WebDailyLessonDetailWebChromeViewClient(), new WebDailyLessonDetailWebViewClient());
        // If the base onCreate already finished the activity, it is not registered for reloads,
        // though the finish listener below is still added.
        if (!this.isFinishing()) {
            ListenerManagerFourth.getInstance().registerListener(this);
        }
        ListenerManagerFourthFinish.getInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both managers are detached before destruction so neither calls into a destroyed
        // activity.
        ListenerManagerFourth.getInstance().unRegisterListener(this);
        ListenerManagerFourthFinish.getInstance().unRegisterListener(this);
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void closeKeyboard() {
        // peekDecorView returns null when the window's decor has not been created, in which case
        // nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            //返回boolean值，指示输入法隐藏是否成功，并且参数应传入当前Window中的任意一个View的WinodwToken
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private class WebDailyLessonDetailWebChromeViewClient extends WebBaseWebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }
    }

    public class WebDailyLessonDetailWebViewClient extends WebBaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops this WebView from loading the URL itself; other URLs go to the
            // base client.
            if (WebPageJumpStrategy.FIVEStrategy(url)) {
                closeKeyboard();
                Intent intent = new Intent(TestFourthActivity.this, TestFiveActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void notifyAllActivity(String s) {
        // With no web layout, only a toast is shown and nothing reloads.
        if (webLayout == null) {
            ToastUtils.showToastBottomShort(TestFourthActivity.this, "webLayout空了");
            return;
        }
        if (!this.isFinishing()) {
            webLayout.getWebView().reload();
        }

    }

    @Override
    public void fourthfinish(String s) {
        // Called through ListenerManagerFourthFinish to close this screen.
        finish();
    }
}
