/*
 * Loads the personal-centre page into the fragment's WebView and hands navigation to its own URL
 * to the host MainActivity. After the activity is created it sets the URL, installs its clients
 * and registers with ListenerManagerOne, and onDestroy unregisters it. Each broadcast reloads the
 * page.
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
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements IListenerOne {
    public PersonalFragment() {
        ceng = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        url = ServerContent.URL_PERSONAL;
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
        ListenerManagerOne.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        ListenerManagerOne.getInstance().unRegisterListener(this);
        super.onDestroy();
    }

    private class MyWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            boolean tag = false;
            // Matching ignores case. A hit returns true so the WebView does not load the URL
            // itself, and the host activity shows item 3 instead.
            if (s.equalsIgnoreCase(ServerContent.URL_PERSONAL)) {
                tag = true;
                ((MainActivity) getActivity()).showCurrentItem(3);
            } else {
                tag = super.shouldOverrideUrlLoading(webView, s);
            }
            return tag;
        }
    }

    @Override
    public void notifyAllActivity(String type) {
        if (webLayout == null) {
            ToastUtils.showToastBottomShort(getActivity(), "webLayout空了");
        } else {
            webLayout.getWebView().reload();
        }
    }
}
