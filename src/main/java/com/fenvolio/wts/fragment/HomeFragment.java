/*
 * Loads the home page into the fragment's WebView and tells that page once about a first install
 * or a version change. After the activity is created it sets the URL, installs its clients, runs
 * init() and registers with ListenerManagerOne. A JS LOCATION_CALLBACK result goes through
 * mHandler to onHandlerBack. There, shared preferences decide whether a FIRST_INSTALL JavaScript
 * callback is sent. Broadcasts reload the page, and resuming clears the title-bar input.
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
import com.fenvolio.wts.util.SPHelper;
import com.fenvolio.wts.util.ToastUtils;
import com.fenvolio.wts.util.Util;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements IListenerOne {
    ArrayList<String> rs;

    public HomeFragment() {
        ceng = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        url = ServerContent.URL_HOME;
        webLayout.setWebClient(new BaseWebChromeClient(), new MyWebViewClient());
        init();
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
        // This runs for every message mHandler delivers, whatever its what value. The
        // IS_RETURN_FIRST flag defaults to true, so the first pass after a fresh install takes the
        // first branch. The flag is cleared before the script call, so later passes use the
        // version check instead.
        Boolean tag = SPHelper.getBoolean(getActivity(), "IS_RETURN_FIRST",true);
        if(tag){
            SPHelper.saveBoolean(getActivity(), "IS_RETURN_FIRST",false);
            // The JSON has type 1 for a first install and type 2 for an upgrade, for example
            // {"type":1,"phoneno":"<id>","verno":"<version>"}. It is passed as a single-quoted
            // string to $.Raw.CallBack together with the FIRST_INSTALL code.
            String json = "{\"type\":1,\"phoneno\":\""+ Util.getOnlyID(getActivity())+"\",\"verno\":\""+Util.getVersion()+"\"}";
            webLayout.loadUrl("javascript:$.Raw.CallBack(" + FIRST_INSTALL + ",'" + json + "')");
            SPHelper.saveString(getActivity(),"VersionCode",Util.getVersion());
        }else{
            String versionCode = SPHelper.getString(getActivity(),"VersionCode","");
            // The stored VersionCode is written on both branches. A page is therefore notified of
            // type 2 only once per version change: stored "1.0" against current "1.1" sends it and
            // saves "1.1".
            if(!versionCode.equals(Util.getVersion())){
                String json = "{\"type\":2,\"phoneno\":\""+ Util.getOnlyID(getActivity())+"\",\"verno\":\""+Util.getVersion()+"\"}";
                webLayout.loadUrl("javascript:$.Raw.CallBack(" + FIRST_INSTALL + ",'" + json + "')");
                SPHelper.saveString(getActivity(),"VersionCode",Util.getVersion());
            }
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
            if (s.equalsIgnoreCase(ServerContent.URL_HOME)) {
                tag = true;
                ((MainActivity) getActivity()).showCurrentItem(0);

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

    @Override
    public void onResume() {
        super.onResume();
        titleBar.input.setText("");
    }
}
