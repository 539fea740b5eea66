/*
 * Loads the bespeak page into the fragment's WebView and ties that page to the host MainActivity.
 * After the activity is created it sets the URL, installs its own web clients and registers with
 * ListenerManagerOne. onDestroy unregisters it, so broadcasts reach it only while it lives. Each
 * broadcast reloads the page.
 */
package com.fenvolio.wts.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.observer.IListenerOne;
import com.fenvolio.wts.observer.ListenerManagerOne;
import com.fenvolio.wts.util.ToastUtils;

/**
 * 预约人
 */
public class BespeakFragment extends BaseFragment implements IListenerOne {
    public BespeakFragment() {
        ceng =1;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = ServerContent.URL_BESPEAK;
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
        ListenerManagerOne.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        ListenerManagerOne.getInstance().unRegisterListener(this);
        super.onDestroy();
    }
    private class MyWebViewClient extends BaseWebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            boolean tag = false;
            // A link back to this page's own URL, matched without regard to case, returns true.
            // That stops the WebView from loading it and switches the host to item 2 instead. The
            // host must be a MainActivity or the cast fails.
            if(s.equalsIgnoreCase(ServerContent.URL_BESPEAK)){
                tag=true;
                ((MainActivity)getActivity()).showCurrentItem(2);
            }else{
                tag = super.shouldOverrideUrlLoading(webView,s);
            }
            return tag;
        }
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
