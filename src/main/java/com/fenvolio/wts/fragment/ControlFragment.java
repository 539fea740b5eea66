/*
 * Loads the control page into the fragment's WebView and routes JavaScript callbacks and
 * navigation back into the app. After the activity is created it sets the URL, installs its
 * clients and registers with ListenerManagerOne. onDestroy unregisters it before the base
 * teardown. A JS LOCATION_CALLBACK result is passed through mHandler to onHandlerBack. Each
 * broadcast reloads the page, and resuming clears the second title-bar input.
 */
package com.fenvolio.wts.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.observer.IListenerOne;
import com.fenvolio.wts.observer.ListenerManagerOne;
import com.fenvolio.wts.util.ToastUtils;

/**
 * 管控
 */
public class ControlFragment extends BaseFragment implements IListenerOne {
    public ControlFragment() {
        ceng =1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = ServerContent.URL_CONTROL;
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
        ListenerManagerOne.getInstance().registerListener(this);

    }

    @Override
    public void onDestroy() {
        ListenerManagerOne.getInstance().unRegisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onJsBack(int type, String result) {
        super.onJsBack(type, result);
        switch (type) {
            case LOCATION_CALLBACK:
                // Wraps the JS result string in a LOCATION_CALLBACK message so that onHandlerBack
                // handles it on mHandler's thread rather than on the thread that delivered the
                // callback.
                Message msg = mHandler.obtainMessage();
                msg.obj = result;
                msg.what = LOCATION_CALLBACK;
                mHandler.sendMessage(msg);
                break;
        }
    }

    @Override
    protected void onHandlerBack(Message msg) {
        super.onHandlerBack(msg);
        switch (msg.what) {
            case LOCATION_CALLBACK:
                break;
        }
    }

    private class MyWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            boolean tag = false;
            // This match is case-sensitive, unlike the other tab fragments, so a link differing
            // only in letter case falls through to the base client. A hit returns true, which
            // skips the WebView load and shows item 1 in the host MainActivity.
            if (s.equals(ServerContent.URL_CONTROL)) {
                tag = true;

                ((MainActivity) getActivity()).showCurrentItem(1);

            } else {
                tag = super.shouldOverrideUrlLoading(webView, s);
            }
            return tag;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the second title-bar input each time the fragment comes back to the foreground.
        titleBar.input2.setText("");
    }
    @Override
    public void notifyAllActivity(String type) {
        if(webLayout==null){
            ToastUtils.showToastBottomShort(getActivity(), "webLayout空了");
        }else{
            webLayout.getWebView().reload();
        }
    }
}
