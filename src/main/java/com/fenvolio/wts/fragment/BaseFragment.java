/*
 * Hosts a web page in a fragment and lets the page reach native features. The page calls
 * InJavaScript.sendTo with a numeric type and a string payload. onJsBack posts these as Handler
 * messages, so onHandlerBack runs on the main thread and dispatches on the type, often answering
 * the page by loading a "javascript:$.Raw.CallBack(n,'...')" URL. Screens started for a result
 * (picture picker, scanner, file chooser, camera) report back through onActivityResult, which
 * passes the outcome to the page or to a pending WebView callback. The fragment registers with
 * ListenerManagerBFS in onCreateView and unregisters in onDestroy, and loads url once through
 * init, which onResume calls while the fragment is visible.
 */
package com.fenvolio.wts.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenvolio.wts.R;
import com.fenvolio.wts.activity.BillStorageActivity;
import com.fenvolio.wts.activity.MainActivity;
import com.fenvolio.wts.activity.ShowPictureAvtivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.content.Constants;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.content.WebPageJumpStrategy;
import com.fenvolio.wts.json.Body;
import com.fenvolio.wts.json.MyJson;
import com.fenvolio.wts.json.SearchBoxJson;
import com.fenvolio.wts.observer.IListenerBFS;
import com.fenvolio.wts.observer.ListenerManagerBFS;
import com.fenvolio.wts.observer.ListenerManagerFourth;
import com.fenvolio.wts.observer.ListenerManagerFourthFinish;
import com.fenvolio.wts.observer.ListenerManagerOne;
import com.fenvolio.wts.observer.ListenerManagerThree;
import com.fenvolio.wts.observer.ListenerManagerThreeFinish;
import com.fenvolio.wts.observer.ListenerManagerTwo;
import com.fenvolio.wts.observer.ListenerManagerTwoFinish;
import com.fenvolio.wts.print.PrinterSettingActivity;
import com.fenvolio.wts.receiver.NetChangedReceiver;
import com.fenvolio.wts.receiver.NetChangedReceiver.OnNetChangedListener;
import com.fenvolio.wts.util.BDLocationManager;
import com.fenvolio.wts.util.ImageFilePath;
import com.fenvolio.wts.util.Logger;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.util.SPHelper;
import com.fenvolio.wts.util.SendShare;
import com.fenvolio.wts.util.StringUtils;
import com.fenvolio.wts.util.UploadAvatar;
import com.fenvolio.wts.util.Util;
import com.fenvolio.wts.view.HeaderTitleLayout;
import com.fenvolio.wts.view.MyWebViewLayout;
import com.google.gson.Gson;
import com.zbar.lib.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IListenerBFS and registers with ListenerManagerBFS in onCreateView, so broadcasts
 * from that manager reach bfs for as long as the fragment lives.
 */
public class BaseFragment extends Fragment implements IListenerBFS {

    /**
     * Nothing in this class assigns ceng. RETURN_REFRESH compares it with 0, 3, 4 and 5 and
     * subtracts l from it to choose a broadcast, and CURRENT_NUMBER sends it to the page
     * unchanged.
     */
    public int ceng;
    /**
     * The page this fragment shows. init loads it once, the network listener reloads it to replace
     * the error page, and RETURN_REFRESH passes it to backToMain when l is 3 or more.
     */
    public String url;
    /**
     * Written only by mMyLocationListener. The MSG_LOCATION case declares its own local variable
     * with the same name and does not use this field.
     */
    private String address;

    /**
     * Null until onCreateView runs, which is why init, the network listener and onHandlerBack all
     * check it before use.
     */
    public MyWebViewLayout webLayout;

    protected HeaderTitleLayout titleBar;
    /**
     * Created in onCreateView. It receives every activity result before this fragment's own
     * handling, and its cache is cleared in onDestroy.
     */
    UploadAvatar mUploadAvatar;

    /**
     * Set only after the URL has been handed to webLayout, so later calls to init from onResume do
     * not reload the page. It stays false if loading was skipped, so a later call can retry.
     */
    protected boolean isInit;

    /**
     * 百度定位相关
     */
    // 定位结果回调
    protected BDLocationManager locationManager;
    // 定位的坐标信息
    protected String mLocation;

    /**
     * A Handler built with no Looper binds to the thread that creates the fragment. Messages from
     * the JavaScript bridge thread and from BDLocationManager are therefore handled on that
     * thread.
     */
    protected Handler mHandler = new UIHandler();

    /**
     * 广播
     */
    // 监听网络变化的广播接收器
    private NetChangedReceiver mNetChangedReceiver;

    /**
     * 消息处理常量
     */
    protected static final int UPLOAD_AVATAR = 0x01;
    /**
     * These values are the type numbers the page passes to sendTo, so they must match the page's
     * script. They share the msg.what space with BDLocationManager.MSG_LOCATION, so a new value
     * must not collide with that one.
     */
    protected static final int SET_VERSION = 0x05;
    protected static final int GET_DEVICE_ID = 0x06;
    protected static final int SHARE = 0x09;
    protected static final int LOCATION_CALLBACK = 0x0a;
    protected static final int FIRST_INSTALL = 0x0b;
    protected static final int RETURN_REFRESH = 0x1e;
    protected static final int CURRENT_NUMBER = 0x1f;
    protected static final int CHANGE_PICTURE = 0x20;
    protected static final int SHOW_PICTURE = 0x14;
    protected static final int ADD_ESSAY = 0x15;
    protected static final int BLUET_PRINT = 0x33;
    protected static final int LITTLE_RED_DOT = 0x23;
    protected static final int UP_WINEBEAUTY = 0x22;
    protected static final int CHANGE_TITLE_NEW = 0x24;
    protected static final int CHANGE_TITLE = 0xC8;
    protected static final int LOGIN_ICON = 0x12c;
    protected static final int LOGIN_STATUS = 0x29;
    protected static final int SEARCH_BOX = 0x2A;
    protected static final int SWEEP_ONE_SWEEP = 0x28;
    protected static final int SEARCH_BOX_HIDE = 0X27;
    /**
     * These are activity request codes, not message types. They must differ from
     * INPUT_FILE_REQUEST_CODE (1), FILECHOOSER_RESULTCODE (2) and Constants.ACTIVITY_BACK_UPDATE
     * so that each branch of onActivityResult sees only its own results.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 0X129;
    private static final int SWEEP_ONE_SWEEP_VALUE = 0X12D;

    /**
     * Every launch through this fragment gets the slide-in animation. SHOW_PICTURE calls
     * super.startActivity directly so it can apply its zoom animation instead.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.alpha_out);
    }

    /**
     * Same animation for launches that return a result. openFileChooser calls
     * getActivity().startActivityForResult, which bypasses this override, so those results reach
     * the activity's onActivityResult first.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.alpha_out);
    }

    /**
     * Builds the view but does not load a page; loading waits for init. The bridge, the title bar
     * wiring and the listener registration all happen here, so anything that depends on them must
     * run after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center, null);

        titleBar = view.findViewById(R.id.title_bar);
        webLayout = view.findViewById(R.id.web_layout);
        // Page scripts reach native code as InJavaScript.sendTo(type, str), so renaming this
        // bridge object breaks every call from the page.
        webLayout.getWebView().addJavascriptInterface(new InJavaScript(),
                "InJavaScript");
        // Clears any key listener on the WebView, so key events fall back to the default handling
        // of the WebView and the activity.
        webLayout.getWebView().setOnKeyListener(null);

        // 用于保存唯一标识符
        SPHelper.saveString(WTSApplication.mInstance, "ONLY_ID",
                JPushInterface.getRegistrationID(WTSApplication.mInstance));

        titleBar.setWebView(webLayout.getWebView());
        titleBar.setLayout(webLayout.getRefreshLayout());
        // Must exist before any activity result arrives, because onActivityResult calls it on
        // every result, not only on avatar results.
        mUploadAvatar = new UploadAvatar(getActivity(), webLayout);

        // 百度定位相关
        locationManager = new BDLocationManager(mHandler);

        // 注册到监听管理者
        ListenerManagerBFS.getInstance().registerListener(this);

        titleBar.leftGon();

        // Passing false keeps the translucent status bar with the system shade rather than a fully
        // transparent bar.
        translucentStatusBar(getActivity(), false);

        return view;
    }

    /**
     * 设置沉浸式状态栏<br/>
     *
     * @param hideStatusBarBackground true表示状态栏纯透明，false状态栏加阴影效果
     */
    @SuppressLint("NewApi")
    public static void translucentStatusBar(Activity activity,
                                            boolean hideStatusBarBackground) {

        // setStatusBarColor exists only from API 21, which is why the NewApi lint warning is
        // suppressed. The true branch relies on a device at that level.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hideStatusBarBackground) {
            // The translucent flag must be cleared for setStatusBarColor to take effect, and the
            // two layout flags let the content draw under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // The first child of the content frame is the activity's root layout. Turning off
        // fitsSystemWindows on it and asking for insets again lets the content extend under the
        // status bar. If nothing has been set as content yet, this step is skipped.
        ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);

        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }

    }

    /**
     * Does nothing until both webLayout (from onCreateView) and a non-empty url exist. For
     * example, a call before url is set leaves isInit false, and the next call after url is set
     * loads the page.
     */
    public void init() {
        if (!isInit && StringUtils.isNotEmpty(url)) {
            if (webLayout != null) {
                // 加载URL
                webLayout.startUrl(url);
                isInit = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 识别网络变化广播
        mNetChangedReceiver = new NetChangedReceiver();
        // The listener runs for each connectivity change until unRegisterSelf is called in
        // onDestroy.
        mNetChangedReceiver.setOnNetChangedListener(getActivity(), new OnNetChangedListener() {

            @Override
            public void onNetConnected(boolean isConnected) {
                // webLayout is told about every change, connected or not. The reload below happens
                // only when the connection comes back and a URL is known.
                if (webLayout != null)
                    webLayout.onNetChanged(isConnected);

                if (isConnected && webLayout != null && StringUtils.isNotEmpty(url)) {
                    // only the error page is replaced; any other page stays as the user left it
                    if (webLayout.getUrl().equals(ServerContent.URL_ERROR)) {
                        webLayout.loadUrl(url);
                    }


                }
            }
        });
    }

    /**
     * Order matters: mUploadAvatar sees every result first, then the switch handles this
     * fragment's picker, scanner and reload codes, and last the two WebView file-chooser codes are
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUploadAvatar.handleResult(requestCode, resultCode, data);
        String sweep = null;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PICTURE: // 选择的图片转码回调给前端
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Each selected image is sent as its own callback 34, so picking three images
                    // produces three calls into the page. Files that cannot be decoded are skipped
                    // without notice.
                    for (ImageBean img : (List<ImageBean>) data.getSerializableExtra("images")) {
                        Bitmap bitmap = BitmapFactory.decodeFile(img.getPath());
                        if (bitmap == null) continue;  // 无法解码的文件不回传
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG quality 40 keeps the Base64 text small, because the whole image
                        // travels inside a javascript: URL.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                        // Base64.DEFAULT breaks its output into lines, and a single-quoted
                        // JavaScript literal cannot hold line breaks. trim removes the trailing
                        // one, and the text is passed through Util.replaceBlank before it is
                        // embedded.
                        String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).trim();
                        webLayout.loadUrl("javascript:$.Raw.CallBack(34,'" + Util.replaceBlank(base64) + "')");
                    }
                }
                break;
            // The scan result goes to the page as callback 40 after escaping; for example it's
            // becomes it\'s. A null result is embedded as the text null.
            case SWEEP_ONE_SWEEP_VALUE:
                if (data != null) {
                    sweep = data.getStringExtra("sweep");
                    if (sweep != null) {
                        // 转义扫描结果，避免其内容被当作脚本执行
                        sweep = sweep.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                    }
                    webLayout.loadUrl("javascript:$.Raw.CallBack(40,'" + sweep + "')");
                    break;
                }
            case Constants.ACTIVITY_BACK_UPDATE:
                // Reloads the current page only when the started screen reported RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {

                    webLayout.getWebView().reload();
                }
                break;
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result != null) {
                String path = ImageFilePath.getPath(getActivity(), result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (mCameraPhotoPath != null) {
                        Logger.d("camera_photo_path", mCameraPhotoPath);
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    Logger.d("camera_dataString", dataString);
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            // Request codes that none of the branches above claimed are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the uploader, the network receiver and the listener registration before the
        // base class tears the fragment down.
        mUploadAvatar.clearCache();

        if (mNetChangedReceiver != null) {
            mNetChangedReceiver.unRegisterSelf(getActivity());
        }
        ListenerManagerBFS.getInstance().unRegisterListener(this);

        super.onDestroy();
    }

    /**
     * Pending callback from onShowFileChooser. Only one is kept: a new chooser answers the old one
     * with null before replacing it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set twice per capture. createImageFile stores the plain absolute path, and onShowFileChooser
     * then replaces it with a "file:" form, so Uri.parse in onActivityResult yields a file URI.
     */
    private String mCameraPhotoPath;
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Names the file from the 12-hour clock. At 15:07:09 the name is 030709tmp.png in the external
     * storage root. The empty file is created if absent; an IOException is only printed, and the
     * File is still returned.
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("hhmmss");
        String data = sDateFormat.format(new Date());
        File file = new File(Environment.getExternalStorageDirectory() + "/",
                data + "tmp.png");
        mCameraPhotoPath = file.getAbsolutePath();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public class InJavaScript {

        @JavascriptInterface
        public void sendTo(int type, String str) {
            onJsBack(type, str);
        }
    }

    private void closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and in that case there is
        // no keyboard to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * js回调
     */
    protected void onJsBack(int type, String str) {
        // Runs on the bridge thread. The message is handled later on mHandler's thread, with what
        // set to the page's type and obj set to its raw string. Subclasses can override this to
        // intercept types before dispatch.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = type;
            msg.obj = str;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Forwards every message to onHandlerBack, so subclasses extend the dispatch by overriding
     * that method rather than the handler.
     */
    @SuppressLint("HandlerLeak")
    protected class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            onHandlerBack(msg);
        }
    }

    /**
     * Handler返回
     */
    protected void onHandlerBack(Message msg) {

        // Every message is dropped while webLayout is null, including location results and replies
        // the page may be waiting for.
        if (webLayout == null) return;

        switch (msg.what) {
            case UPLOAD_AVATAR:
                // The chosen photo comes back through onActivityResult into
                // mUploadAvatar.handleResult.
                mUploadAvatar.showSelectPhotoDialog();
                break;
            case SET_VERSION:
                // Answers the page as callback 5 with the value of Util.getVersion.
                webLayout.loadUrl("javascript:$.Raw.CallBack(5,'"
                        + Util.getVersion() + "')");
                break;
            case GET_DEVICE_ID:
                // Answers as callback 6 with the ONLY_ID value saved in onCreateView, or an empty
                // string if it was never saved.
                webLayout.loadUrl("javascript:$.Raw.CallBack(6,'"
                        + SPHelper.getString(getActivity(), "ONLY_ID", "")
                        + "')");
                break;
            case SHARE:
                // A null payload becomes the text "null", which Gson parses to a null object, so
                // the share is skipped. Otherwise t, d, p and u are passed to SendShare.send in
                // that order.
                Body.Share share = new Gson().fromJson(String.valueOf(msg.obj),
                        Body.Share.class);
                if (share != null) {
                    SendShare.send(getActivity(), share.t,
                            share.d, share.p, share.u);
                }

                break;
            case LOCATION_CALLBACK:
                // Only starts locating. The result comes back to this same handler as
                // BDLocationManager.MSG_LOCATION.
                if (!getActivity().isFinishing())
                    locationManager.initLocation();
                break;
            case CHANGE_TITLE:
                if (titleBar != null) {
                    // The raw payload is passed unparsed; titleBar.changeFromCommand decides what
                    // it means.
                    titleBar.changeFromCommand(String.valueOf(msg.obj));
                }
                break;
            case SHOW_PICTURE:
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    Intent mIntent = new Intent(getActivity(),
                            ShowPictureAvtivity.class);
                    mIntent.putExtra("PICS_JSON", String.valueOf(msg.obj));
                    // Calls super.startActivity to skip the slide animation of this class's
                    // override, then applies the zoom animation.
                    super.startActivity(mIntent);
                    getActivity().overridePendingTransition(
                            R.anim.zoom_in, R.anim.alpha_out);
                }
                break;
            case ADD_ESSAY:
                // Expects an object with a "shops" array of {name, code}, plus "userid" and an int
                // "type". name and code are filled in parallel by index. For example, shops
                // [{name:A,code:1},{name:B,code:2}] gives name [A,B] and code [1,2]. A missing
                // "shops" or "type" throws JSONException, which is caught and printed.
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        JSONArray jsonAry = jsonObject.getJSONArray("shops");

                        ArrayList<String> name = new ArrayList<String>();

                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject obj = jsonAry.getJSONObject(i);
                            name.add(obj.get("name").toString());
                        }
                        ArrayList<String> code = new ArrayList<String>();

                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject obj = jsonAry.getJSONObject(i);
                            code.add(obj.get("code").toString());
                        }

                        // 未登录时没有 userid 或为 null
                        String userid = jsonObject.isNull("userid") ? null : jsonObject.getString("userid");
                        int type = jsonObject.getInt("type");
                        if (userid != null) {
                            // 用于保存唯一标识符
                            SPHelper.saveString(getActivity(), "User_ID", userid);

                            Intent mIntent = new Intent(getActivity(),
                                    BillStorageActivity.class);
                            if (userid != null) {
                                mIntent.putExtra("userid", userid);
                                mIntent.putExtra("type", type);
                                mIntent.putStringArrayListExtra("name", name);
                                mIntent.putStringArrayListExtra("code", code);
                            }
                            startActivity(mIntent);
                        } else {
                            MyToast.getInstance().showText("请先登录！", Toast.LENGTH_SHORT);
                        }


                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RETURN_REFRESH:
                // l, i and r are handled one after another, and none of them ends the case. Any l
                // value still lets i and r run, because finish only requests closing.
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {

                    try {
                        MyJson returnCommand = new Gson().fromJson(String.valueOf(msg.obj),
                                MyJson.class);
                        // l equal to 1 closes this screen. l equal to 2 also closes it, after
                        // notifying the matching Finish manager when ceng is 3, 4 or 5. l of 3 or
                        // more returns to the main screen with this page's url.
                        if (returnCommand.l == 1) {

                            getActivity().finish();
                        } else if (returnCommand.l == 2) {
                            if (ceng == 3) {
                                ListenerManagerTwoFinish.getInstance().sendBroadCast("finish2");
                                getActivity().finish();
                            } else if (ceng == 4) {
                                ListenerManagerThreeFinish.getInstance().sendBroadCast("finish3");
                                getActivity().finish();
                            } else if (ceng == 5) {
                                ListenerManagerFourthFinish.getInstance().sendBroadCast("finish4");
                                getActivity().finish();
                            }


                        } else if (returnCommand.l == 3) {

                            WTSApplication.getInstance().backToMain(url);

                        } else if (returnCommand.l == 4) {

                            WTSApplication.getInstance().backToMain(url);

                        } else if (returnCommand.l > 1 && returnCommand.l != 2) {
                            WTSApplication.getInstance().backToMain(url);

                        }
                        // i from 0 to 3 picks one of four fixed URLs for backToMain; other values
                        // pick none.
                        if (returnCommand.i == 0) {

                            WTSApplication.getInstance().backToMain(ServerContent.URL_HOME);

                        } else if (returnCommand.i == 1) {

                            WTSApplication.getInstance().backToMain(ServerContent.URL_CONTROL);

                        } else if (returnCommand.i == 2) {

                            WTSApplication.getInstance().backToMain(ServerContent.URL_BESPEAK);

                        }else if(returnCommand.i == 3){
                            WTSApplication.getInstance().backToMain(ServerContent.URL_PERSONAL);
                        }
                        // When r is 1, the broadcast is chosen by ceng minus l. For example, ceng
                        // 3 and l 2 give 1, so ListenerManagerOne is notified; differences outside
                        // 1 to 4 send nothing from the switch.
                        if (returnCommand.r == 0) {
                        } else if (returnCommand.r == 1) {
                            if (ceng == 0) {
                                ListenerManagerOne.getInstance().sendBroadCast("第一层的消息");
                            }
                            switch (ceng - returnCommand.l) {
                                case 1:
                                    ListenerManagerOne.getInstance().sendBroadCast("第一层的消息");
                                    break;
                                case 2:

                                    ListenerManagerTwo.getInstance().sendBroadCast("第二层的消息");
                                    break;
                                case 3:
                                    ListenerManagerThree.getInstance().sendBroadCast("第三层的消息");
                                    break;
                                case 4:
                                    ListenerManagerFourth.getInstance().sendBroadCast("第四层的消息");
                                    break;
                            }
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CURRENT_NUMBER:
                //用于当前层数的记录
                webLayout.loadUrl("javascript:$.Raw.CallBack(31,'" + ceng + "')");
                break;
            case CHANGE_PICTURE:
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    // Drops the first and last characters of the payload, so "a.png" in quotes
                    // becomes a.png, which FinalBitmap then shows on the right title button.
                    String withoutFirstChar = String.valueOf(msg.obj).subSequence(1, String.valueOf(msg.obj).length()).toString();
                    String imageUrl = withoutFirstChar.substring(0, withoutFirstChar.length() - 1);
                    FinalBitmap.mFinalBitmap.display(titleBar.rightButton,
                            imageUrl);
                }
                break;
            case UP_WINEBEAUTY: {
                // count goes to the picker as the string extra UP_TP. The chosen images return
                // under REQUEST_CODE_SELECT_PICTURE and are sent to the page as callback 34.
                MyJson pictureRequest = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                if (Integer.valueOf(pictureRequest.count) != null) {
                    Intent mIntent = new Intent(getActivity(), PicSelectActivity.class);
                    mIntent.putExtra("UP_TP", String.valueOf(pictureRequest.count));

                    startActivityForResult(mIntent, REQUEST_CODE_SELECT_PICTURE);
                }
                break;
            }
            case LITTLE_RED_DOT:
                // Hands the raw payload to the static MainActivity.red.
                MainActivity.red(String.valueOf(msg.obj));

                break;
            case CHANGE_TITLE_NEW:
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        // The parsed object is final so the click listener keeps this message's
                        // values. t becomes the title text, and each tap runs c in the page as a
                        // javascript: URL.
                        final MyJson title = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                        titleBar.titleText();
                        titleBar.titleTextViewnew2.setText(title.t);
                        titleBar.setTextnew2OnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String js = title.c;
                                webLayout.loadUrl("javascript:" + js);

                            }
                        });

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SWEEP_ONE_SWEEP://扫一扫
                // The payload only has to be non-empty. The scan result arrives under
                // SWEEP_ONE_SWEEP_VALUE and goes to the page as callback 40.
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    Intent intent = new Intent(
                            getActivity(),
                            CaptureActivity.class);
                    startActivityForResult(intent, SWEEP_ONE_SWEEP_VALUE);//识别结果
                }
                break;
            case BLUET_PRINT://蓝牙标签打印
                Intent printIntent = new Intent(
                        getActivity(),
                        PrinterSettingActivity.class);
                // The payload is handed to PrinterSettingActivity through its static sdata before
                // the activity starts, not as an intent extra.
                PrinterSettingActivity.sdata(String.valueOf(msg.obj));
                startActivity(printIntent);
                break;
            case LOGIN_ICON://登录图标
                // Calls the page's $.Call function with a fixed string argument rather than the
                // usual $.Raw.CallBack form.
                webLayout.loadUrl("javascript:$.Call('渥特思')");
                break;
            case LOGIN_STATUS:
                titleBar.titleTextG();
                break;
            case SEARCH_BOX_HIDE:
                MyJson searchBoxSwitch = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                // h equal to 1 shows the second search field and 0 hides it; any other value
                // leaves it unchanged.
                if (searchBoxSwitch.h == 1) {
                    titleBar.initEditText2();
                } else if (searchBoxSwitch.h == 0) {
                    titleBar.initEditText2GONE();
                }
                break;
            case SEARCH_BOX:

                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        SearchBoxJson searchBox = new Gson().fromJson(String.valueOf(msg.obj), SearchBoxJson.class);
                        // p becomes the hint. With i equal to 1, a tap sends the typed text as
                        // callback 33 after escaping quotes, backslashes and line breaks, then
                        // clears the field; empty text sends nothing. With i equal to 0, the field
                        // takes no touch focus and a tap only sends callback 37 with no argument.
                        titleBar.initEditText3();
                        titleBar.input3.setHint(searchBox.p);
                        if (searchBox.i == 1) {
                            titleBar.setinput3OnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String searchText = titleBar.input3.getText().toString();
                                    if (searchText.length() != 0) {
                                        String text = searchText.replace("\\", "\\\\").replace("'", "\\'")
                                                .replace("\n", "\\n").replace("\r", "\\r");
                                        webLayout.loadUrl("javascript:$.Raw.CallBack(33,'" + text + "')");
                                        titleBar.input3.setText("");
                                    }
                                }
                            });
                        } else if (searchBox.i == 0) {
                            titleBar.input3.setFocusableInTouchMode(false);
                            titleBar.setinput3OnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    webLayout.loadUrl("javascript:$.Raw.CallBack(37)");
                                }
                            });
                        }


                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case BDLocationManager.MSG_LOCATION:// 定位结果
                if (!getActivity().isFinishing()) {
                    // Latitude and longitude come from the message's Bundle, and the address from
                    // obj. For example, address X with lat 30.5 and lon 120.1 gives
                    // {"address":"X","lat":30.5,"lon":120.1} as callback 10.
                    Bundle mBundle = msg.getData();
                    if (mBundle != null) {
                        String address = String.valueOf(msg.obj);
                        double lat = mBundle.getDouble("latitude");
                        double lon = mBundle.getDouble("longitude");
                        webLayout.loadUrl("javascript:$.Raw.CallBack(10,'{\"address\":\"" + address
                                + "\",\"lat\":" + lat + ",\"lon\":" + lon + "}')");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called through ListenerManagerBFS. It resets the title bar and hides the second search
     * field.
     */
    @Override
    public void bfs(String str) {
        titleBar.titleTextG();
        titleBar.initEditText2GONE();
    }

    /**
     * 百度定位监听接口
     */
    private BDLocationListener mMyLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Builds the city name and stores it in address with its last character removed. A
            // location without a city leaves the builder empty before deleteCharAt.
            if (location != null) {
                StringBuilder sb = new StringBuilder();
                // 市级等级的
                if (StringUtils.isNotEmpty(location.getCity())) {
                    sb.append(location.getCity());
                }
                address = sb.deleteCharAt(sb.length() - 1).toString();
            }
        }
    };



    @Override
    public void onPause() {
        super.onPause();
        if (webLayout != null && webLayout.getWebView() != null) {
            // WebView.onPause pauses the WebView's extra processing while the fragment is not in
            // front; onResume below undoes it.
            webLayout.getWebView().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webLayout != null && webLayout.getWebView() != null) {
            webLayout.getWebView().onResume();
        }
        // the tab shown when the main screen opens loads its page: the screen asked before the tab existed
        if (getUserVisibleHint()) {
            // getUserVisibleHint is true by default, so a fragment outside a pager also loads its
            // page on its first resume.
            init();
        }
    }

    protected class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

            // The number is handed to the dialer, and returning true stops the WebView from trying
            // to load a tel: URL itself.
            if (urlStr.startsWith("tel:")) {

                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(urlStr)));
                return true;
            }

            // WebPageJumpStrategy decides which links open in a new TestTwoActivity screen. The
            // keyboard is closed first so it does not stay open over the new screen.
            if (WebPageJumpStrategy.SECONDStrategy(urlStr)) {
                closeKeyboard();
                Intent intent = new Intent(getActivity(), TestTwoActivity.class);
                intent.putExtra("URL", urlStr);
                startActivity(intent);
                return true;
            }

            // Returning false lets the WebView load the link in place.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Loading stops and the error page is shown. When the network comes back, the listener
            // in onActivityCreated sees URL_ERROR as the current URL and loads url again.
            view.stopLoading();
            webLayout.loadUrl(ServerContent.URL_ERROR);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Tells webLayout that loading has ended, after the default handling.
            webLayout.stopLoading();
        }

    }

    protected class BaseWebChromeClient extends WebChromeClient {

        // 扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // An unanswered earlier callback gets null first, because the WebView waits for every
            // callback before it opens another chooser.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // The camera option is offered only when an app can take the picture and the target
            // file could be created.
            if (takePictureIntent.resolveActivity(getActivity()
                    .getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                    Log.e("WebViewSetting", "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    // The "file:" prefix lets Uri.parse in onActivityResult produce a file URI
                    // when the camera returns no data intent.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    System.out.println(mCameraPhotoPath);
                } else {
                    // Dropping the camera intent leaves only the gallery choice in the chooser.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(
                    Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
                System.out.println(takePictureIntent);
            } else {
                // With an empty array, EXTRA_INITIAL_INTENTS adds nothing and the chooser offers
                // only content selection.
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent
                    .putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Uses this fragment's startActivityForResult, so the result comes to this fragment
            // under INPUT_FILE_REQUEST_CODE. Returning true tells the WebView the callback will be
            // answered.
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each title the page reports replaces the title bar text.
            titleBar.setTitle(title);

            super.onReceivedTitle(view, title);
        }

    }
}
