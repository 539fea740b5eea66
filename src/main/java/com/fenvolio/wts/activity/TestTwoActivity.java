/*
 * Web page screen whose ceng is set to 2, built on WebBaseActivity. onCreate sets its web clients,
 * registers with ListenerManagerTwo for reloads unless already finishing, and with
 * ListenerManagerTwoFinish for close requests; onDestroy unregisters both. URLs matched by
 * THIRDStrategy open TestThirdActivity with the "URL" extra. Back presses depend on the title bar:
 * on the "登录" page a second press within 2 seconds broadcasts "登录" through ListenerManagerLoIn and
 * closes; on other pages a JavaScript callback runs and the screen closes only for certain titles.
 */
package com.fenvolio.wts.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolio.wts.R;
import com.fenvolio.wts.content.WebPageJumpStrategy;
import com.fenvolio.wts.observer.IListenerTwo;
import com.fenvolio.wts.observer.IListenerTwoFinish;
import com.fenvolio.wts.observer.ListenerManagerLoIn;
import com.fenvolio.wts.observer.ListenerManagerTwo;
import com.fenvolio.wts.observer.ListenerManagerTwoFinish;
import com.fenvolio.wts.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe webview界面
 */
public class TestTwoActivity extends WebBaseActivity implements IListenerTwo, IListenerTwoFinish {

    public TestTwoActivity() {
        // Setting ceng here means the value is in place before onCreate runs.
        ceng = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在本界面加载网页
        setWebClient(new WebDailyLessonDetailWebChromeViewClient(), new WebDailyLessonDetailWebViewClient());
        // Reload registration is skipped when the activity is already finishing; the finish
        // listener is always registered.
        if (!this.isFinishing()) {
            ListenerManagerTwo.getInstance().registerListener(this);
        }
        ListenerManagerTwoFinish.getInstance().registerListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops both managers from calling a destroyed
        // activity.
        ListenerManagerTwo.getInstance().unRegisterListener(this);
        ListenerManagerTwoFinish.getInstance().unRegisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void closeKeyboard() {
        // Without a decor view there is no window token, so no keyboard hide is requested.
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
            // Returning true keeps the WebView from loading a URL that opens the next level; all
            // others go to the base client.
            if (WebPageJumpStrategy.THIRDStrategy(url)) {
                closeKeyboard();
                Intent intent = new Intent(TestTwoActivity.this, TestThirdActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void notifyAllActivity(String s) {
        // When the web layout is missing a toast is shown and no reload happens.
        if (webLayout == null) {
            ToastUtils.showToastBottomShort(TestTwoActivity.this, "webLayout空了");
            return;
        }
        if (!this.isFinishing()) {
            webLayout.getWebView().reload();
        }

    }

    /**
     * Static, so the double-press window is shared by every instance of this class.
     */
    private static Boolean isExit = false;

    @Override
    public void onBackPressed() {
        // A null title calls finish here, but execution goes on: "登录".equals(null) is false, so
        // the else branch also runs the JavaScript call and finishes again.
        if (titleBar.mTitle == null) {
            finish();
        }
        if ("登录".equals(titleBar.mTitle)) {
            exitBy2Click();
        } else {
            //网页继续点击返回时候执行
            webLayout.loadUrl("javascript:$.Raw.CallBack(100)");
            // Titles are matched by substring, e.g. "404 Not Found" contains "404" and closes the
            // screen.
            String errorCode = "404";
            String resourceNotFound = "无法找到资源";
            String poorNetwork = "网络不给力";
            String pageNotFound = "找不到网页";
            // 对返回进行监听
            if (webLayout.getWebView().canGoBack() && errorPageReloaded == 1) {
                errorPageReloaded = 0;
                finish();
            }
            if (titleBar.mTitle == null) {
                finish();

            } else if (titleBar.mTitle.indexOf(errorCode) != -1 || titleBar.mTitle.indexOf(resourceNotFound) != -1
                    || titleBar.mTitle.indexOf(poorNetwork) != -1 || titleBar.mTitle.indexOf(pageNotFound) != -1) {
                //关闭此Activity，还原到前一个Activity
                finish();
            } else if (titleBar.mTitle.equals("客户详情")) {
                // If no condition matches, the screen stays open and only the JavaScript callback
                // has run.
                finish();
            }
        }
    }

    //退出
    public void exitBy2Click() {
        Timer tExit = null;
        // First press: arm the flag, show exit_tips and start a timer that clears it after 2000 ms
        // on the timer's own thread.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Both branches do the same thing: broadcast "登录" and close, whether or not the
            // WebView has history.
            if (webLayout.getWebView().canGoBack()) {
                ListenerManagerLoIn.getInstance().sendBroadCast("登录");
                finish();
            } else {
                ListenerManagerLoIn.getInstance().sendBroadCast("登录");
                finish();
            }
        }
    }


    @Override
    public void twofinish(String s) {
        // Called through ListenerManagerTwoFinish to close this screen.
        finish();
    }
}
