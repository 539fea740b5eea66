/*
 * Hosts a web page in a WebView and acts as the native side of a numeric JavaScript bridge. The
 * page calls InJavaScript.sendTo(what, data), which posts a Message to mHandler; onHandlerBack
 * then runs the request on the UI thread and often answers by loading
 * "javascript:$.Raw.CallBack(code,'value')" into the same WebView. Requests that need another
 * screen (picture picker, scanner) come back through onActivityResult and re-enter the same
 * handler or call back directly. Shared state such as selectPathList, ceng, errorPageReloaded and
 * the static url ties these paths together. onCreate must run initView before the receiver and
 * listeners are wired, because later steps use webLayout and mUploadAvatar.
 */
package com.fenvolio.wts.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fenvolio.wts.R;
import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.http.VolleyRequest;
import com.fenvolio.wts.json.Body;
import com.fenvolio.wts.json.MyJson;
import com.fenvolio.wts.json.SearchBoxJson;
import com.fenvolio.wts.observer.IListenerAFS;
import com.fenvolio.wts.observer.ListenerManagerAFS;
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
import com.fenvolio.wts.util.BDLocationManager;
import com.fenvolio.wts.util.MyToast;
import com.fenvolio.wts.util.SPHelper;
import com.fenvolio.wts.util.SendShare;
import com.fenvolio.wts.util.StringUtils;
import com.fenvolio.wts.util.UploadAvatar;
import com.fenvolio.wts.util.Util;
import com.fenvolio.wts.view.HeaderTitleLayout;
import com.fenvolio.wts.view.MyWebViewLayout;
import com.fenvolio.wts.view.WaitingDialog;
import com.google.gson.Gson;
import com.zbar.lib.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends BaseAbstractActivity implements IListenerAFS {
    /**
     * Message codes that the page sends through sendTo; several also serve as the CallBack number
     * used in the reply (5, 6, 10, 31, 34), so the page relies on both values staying as they are.
     */
    protected static final int RETURN = 100;
    protected static final int SHOW_PICTURE = 20;
    protected static final int ADD_ESSAY = 21;
    protected static final int GET_DEVICE_ID = 6;
    protected static final int SHARE = 9;
    protected static final int LOCATION_CALLBACK = 10;
    protected static final int CHANGE_TITLE_NEW = 36;
    protected static final int LITTLE_RED_DOT = 35;
    protected static final int UP_WINEBEAUTY = 34;
    protected static final int RETURN_REFRESH = 30;
    protected static final int CHANGE_PICTURE = 32;
    protected static final int CURRENT_NUMBER = 31;
    protected static final int CHANGE_TITLE = 200;
    protected static final int SET_VERSION = 5;
    protected static final int UPLOAD_AVATAR = 1; //上传头像
    protected static final int SEARCH_BOX_HIDE = 39;//搜索
    protected static final int SWEEP_ONE_SWEEP = 40;//扫一扫
    protected static final int LOGIN_STATUS = 41;//登录状态
    protected static final int SEARCH_BOX = 42; //搜索框
    protected static final int BLUET_PRINT = 51; //蓝牙打印
    protected static final int LOGIN_ICON = 300;
    protected MyWebViewLayout webLayout;
    protected HeaderTitleLayout titleBar;
    protected FrameLayout mContentLayout;
    protected FrameLayout mFullscreenLayout;
    //  加载网页
    public static String url;
    //定位工具类
    protected BDLocationManager locationManager;
    /**
     * Kept so onDestroy can unregister it; null only if onCreate did not reach its creation.
     */
    protected NetChangedReceiver mNetChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager gets mHandler, so location results arrive in onHandlerBack as
        // BDLocationManager.MSG_LOCATION.
        locationManager = new BDLocationManager(mHandler);
        // Must precede the network listener and onDestroy, which both use webLayout and
        // mUploadAvatar created here.
        initView();
        initPageData();
        mNetChangedReceiver = new NetChangedReceiver();
        // On reconnect only the error page is replaced; marking errorPageReloaded lets RETURN
        // finish the activity instead of stepping back through history toward that error page.
        mNetChangedReceiver.setOnNetChangedListener(this,
                new NetChangedReceiver.OnNetChangedListener() {
                    public void onNetConnected(boolean isConnected) {
                        if (webLayout != null)
                            webLayout.onNetChanged(isConnected);
                        if (isConnected && webLayout != null && StringUtils.isNotEmpty(url)) {
                            // only the error page is replaced; any other page stays as the user left it
                            if (webLayout.getUrl().equals(ServerContent.URL_ERROR)) {
                                errorPageReloaded = 1;
                                webLayout.startUrl(url);
                            }
                        }
                    }
                });
    //注册监听者
        ListenerManagerAFS.getInstance().registerListener(this);
        //设置透明状态栏
        translucentStatusBar(this,false);
    }

    /**
     * 使状态栏透明
     */
    @SuppressLint("NewApi")
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        // setNavigationBarColor and setStatusBarColor need API 21, which the NewApi suppression
        // hides.
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.parseColor("#1bb5d7"));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // With true the status bar is cleared to transparent and the layout extends under it; with
        // false the system translucent status flag is used instead.
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Turning off fitsSystemWindows on the first content child lets the page draw under the
        // status bar rather than being padded below it; a window with no content child yet is
        // skipped.
        ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * Returns a fresh VolleyRequest bound to this activity on every call; synchronized locks on
     * the activity instance.
     */
    protected synchronized VolleyRequest getVolleyRequest() {
        return new VolleyRequest(this);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void initView() {
        setContentView(R.layout.activity_web);
        mFullscreenLayout = findViewById(R.id.fullscreen_content);
        mContentLayout = findViewById(R.id.main_content);
        titleBar = findViewById(R.id.title_bar);
        webLayout = findViewById(R.id.web_layout);
        // Registers the bridge under the name "InJavaScript", so the page calls
        // InJavaScript.sendTo(what, data).
        webLayout.getWebView().addJavascriptInterface(new InJavaScript(), "InJavaScript");
        // Stores the JPush registration ID under "ONLY_ID"; GET_DEVICE_ID later reads this key
        // back for the page.
        SPHelper.saveString(WTSApplication.mInstance, "ONLY_ID", JPushInterface.getRegistrationID(WTSApplication.mInstance));
        titleBar.setWebView(webLayout.getWebView());
        titleBar.setLayout(webLayout.getRefreshLayout());
        mUploadAvatar = new UploadAvatar(this, webLayout);
    }

    UploadAvatar mUploadAvatar;

    @Override
    protected void onDestroy() {
        // Relies on initView having created mUploadAvatar.
        mUploadAvatar.clearCache();
        if (mNetChangedReceiver != null)
            mNetChangedReceiver.unRegisterSelf(this);
        // Balances the registration done in onCreate so the manager stops calling afs on a
        // destroyed activity.
        ListenerManagerAFS.getInstance().unRegisterListener(this);
        super.onDestroy();
    }

    /**
     * 相机 相册返回图片及扫一扫结果的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar helper sees every result, including cancelled ones, before the checks below.
        mUploadAvatar.handleResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Picture selection falls through to the image processing below; a scan result with
            // data is answered at once with CallBack 40; any other request code returns without
            // touching selectPathList.
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE: //选择图片
                    break;
                case SWEEP_ONE_SWEEP_VALUE:
                    if (data != null) {
                        webLayout.loadUrl("javascript:$.Raw.CallBack(40,'" + escapeJs(data.getStringExtra("sweep")) + "')");
                        return;
                    }
                    break;
                default:
                    return;
            }
            //处理选择的图片
            List<ImageBean> imgs = (List<ImageBean>) data.getSerializableExtra("images");
            selectPathList.addAll(imgs);
            // The dialog is shown only when there is something to process; an empty list also
            // means the upload loop never runs, so no dialog is left open.
            if (selectPathList.size() != 0)
                WaitingDialog.show(BaseActivity.this, "处理中...", false);
            // A worker thread waits one second and then posts REQUEST_CODE_UPLOAD_PICTURE, so
            // decoding and the callbacks run on the UI thread through onHandlerBack.
            new Thread(new Runnable() {@Override
                public void run() {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(REQUEST_CODE_UPLOAD_PICTURE);
                }
            }).start();
        }
    }

    /**
     * These request codes share the handler's switch with the JavaScript codes, so they must stay
     * distinct from them (0x129 = 297, 0x12a = 298, 0x12d = 301; LOGIN_ICON is 300).
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 0x129;//选择图片回调码
    private static final int REQUEST_CODE_UPLOAD_PICTURE = 0x12a;//返回图片 回调码
    private static final int SWEEP_ONE_SWEEP_VALUE = 0x12d;//扫一扫 回调码

    /**
     * 转义字符串，使其可以放入js单引号字符串中
     */
    private static String escapeJs(String str) {
        if (str == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s and a newline becomes \n.
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 将bitmap变成btys
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        //最后转换长度后的字节数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //以JPEG的编码压缩方法，将bitmap 按照 （1~100）数字的压缩，即1=1%,100=100%数据
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }

    // 选择图片zu
    private List<ImageBean> selectPathList;

    /**
     * 初始化页面
     */
    private void initPageData() {
        selectPathList = new ArrayList<ImageBean>();
    }


    /**
     * 接收来自js的信息并封装发送
     */
    public class InJavaScript {
        /**
         * The WebView calls this on its own background thread, not the UI thread, which is why the
         * work is forwarded to mHandler.
         */
        @JavascriptInterface
        public void sendTo(int what, String data) {
            onJsBack(what, data);
        }
    }

    /**
     * 接收Js Bridge的请求，转发给handler处理
     */
    protected void onJsBack(int fun, String param) {
        if (mHandler != null) {
            // what carries the request code and obj the raw string from the page; data may be
            // null, and most cases read it through String.valueOf.
            Message msg = mHandler.obtainMessage();
            msg.what = fun;
            msg.obj = param;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * js所有的handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandlerBack(msg);
        }
    };

    /**
     * Current page layer; sent to the page by CURRENT_NUMBER and compared in RETURN_REFRESH, and
     * it stays 0 unless assigned.
     */
    public int ceng;

    /**
     * Set to 1 only when a reconnect replaced the error page; RETURN resets it to 0.
     */
    public int errorPageReloaded;

    protected void onHandlerBack(Message msg) {

        // Every case replies through webLayout or the title bar, so nothing is handled before
        // initView has run.
        if (webLayout == null)
            return;
        switch (msg.what) {
            case SET_VERSION:
                webLayout.loadUrl("javascript:$.Raw.CallBack(5,'" + Util.getVersion() + "')");
                break;
            case CHANGE_TITLE://改变title
                titleBar.changeFromCommand(String.valueOf(msg.obj));
                break;
            case GET_DEVICE_ID:
                webLayout.loadUrl(
                        "javascript:$.Raw.CallBack(6,'" + SPHelper.getString(this, "ONLY_ID", "") + "')");
                break;
            case LITTLE_RED_DOT://是否显示红点
                MainActivity.red(String.valueOf(msg.obj));
                break;
            case SHARE:
                // The JSON fields t, d, p and u are passed to SendShare.send in that order; a null
                // parse result skips sharing.
                Body.Share share = new Gson().fromJson(String.valueOf(msg.obj), Body.Share.class);
                if (share != null) {
                    SendShare.send(this, share.t, share.d, share.p, share.u);
                }
                break;
            case LOCATION_CALLBACK:
                if (!isFinishing()) {
                    // Only starts locating; the result comes back later as MSG_LOCATION.
                    locationManager.initLocation();
                }
                break;
            case SHOW_PICTURE://查看图片
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    Intent mIntent = new Intent(this, ShowPictureAvtivity.class);
                    mIntent.putExtra("PICS_JSON", String.valueOf(msg.obj));
                    super.startActivity(mIntent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.alpha_out);
                }
                break;
            case UPLOAD_AVATAR:
                mUploadAvatar.showSelectPhotoDialog();
                break;
            case UP_WINEBEAUTY:  //上传相册多图
                MyJson pictureRequest = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                // The count from the page is passed to the picker as the "UP_TP" extra, and the
                // chosen images return to onActivityResult under REQUEST_CODE_SELECT_PICTURE.
                if (Integer.valueOf(pictureRequest.count) != null) {
                    Intent mIntent = new Intent(BaseActivity.this, PicSelectActivity.class);
                    mIntent.putExtra("UP_TP", String.valueOf(pictureRequest.count));
                    startActivityForResult(mIntent, REQUEST_CODE_SELECT_PICTURE);
                }
                break;
            case REQUEST_CODE_UPLOAD_PICTURE:  //获取图片并转码 回调给前端
                // Each image gets its own CallBack 34 holding JPEG Base64 with whitespace removed;
                // files that fail to decode send nothing, but the list is still cleared and the
                // dialog closed at the last index.
                for (int i = 0; i < selectPathList.size(); i++) {
                    Bitmap bitmap = selectPathList.get(i).getPath() == null ? null
                            : BitmapFactory.decodeFile(selectPathList.get(i).getPath());
                    if (bitmap != null) {  // 无法解码的文件不回传
                        String base64 = Base64.encodeToString(bitmap2Bytes(bitmap), Base64.DEFAULT).trim();
                        webLayout.loadUrl("javascript:$.Raw.CallBack(34,'" + Util.replaceBlank(base64) + "')");
                    }
                    if (i == selectPathList.size() - 1) {
                        selectPathList.clear();
                        WaitingDialog.cancelDialog();
                    }
                }
                break;
            case CHANGE_TITLE_NEW:    //标题内容和文字文字事件
                // This activity is itself a registered listener, so the broadcast also calls its
                // own afs, which resets the search input before the new title is shown.
                ListenerManagerAFS.getInstance().sendBroadCast("afs");
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        final MyJson title = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                        titleBar.titleText();
                        titleBar.titleTextViewnew2.setText(title.t);
                        // Field t is the title text and field c is JavaScript run in the page when
                        // the title is tapped.
                        titleBar.setTextnew2OnClickListener(new View.OnClickListener() {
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
            case SEARCH_BOX_HIDE://搜索框  0/1
                MyJson searchBoxSwitch = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                // h = 1 shows the second search field and h = 0 hides it; any other value leaves
                // the title bar unchanged.
                if (searchBoxSwitch.h == 1) {
                    titleBar.initEditText2();
                } else if (searchBoxSwitch.h == 0) {
                    titleBar.initEditText2GONE();
                }
                break;
            case SEARCH_BOX://搜索框  注释  入参
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        final SearchBoxJson searchBox = new Gson().fromJson(String.valueOf(msg.obj), SearchBoxJson.class);
                        titleBar.initEditText3();
                        // Field p becomes the hint; i = 1 sends the typed text as CallBack 33 and
                        // clears the box, an empty box sends nothing; i = 0 makes the box
                        // untappable for typing and sends CallBack 37 on click; other values set
                        // only the hint.
                        titleBar.input3.setHint(searchBox.p);
                        if (searchBox.i == 1) {
                            titleBar.setinput3OnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String searchText = titleBar.input3.getText().toString();
                                    if (searchText.length() != 0) {
                                        webLayout.loadUrl("javascript:$.Raw.CallBack(33,'" + escapeJs(searchText) + "')");
                                        titleBar.input3.setText("");
                                    }
                                }

                            });
                        } else if (searchBox.i == 0) {
                             titleBar.input3.setFocusableInTouchMode(false);
                            titleBar.setinput3OnClickListener(new View.OnClickListener() {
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
            case CHANGE_PICTURE: //改变标题栏右侧图片
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    // The first and last characters are dropped: the six-character text "icon"
                    // (with its quotes) becomes icon"; then icon.
                    String quotedUrl = String.valueOf(msg.obj);
                    String withoutFirstChar = quotedUrl.subSequence(1, quotedUrl.length()).toString();
                    String imageUrl = withoutFirstChar.substring(0, withoutFirstChar.length() - 1);
                    FinalBitmap.mFinalBitmap.display(titleBar.rightButton, imageUrl);
                }
                break;
            case CURRENT_NUMBER: //返回当前层级
                webLayout.loadUrl("javascript:$.Raw.CallBack(31,'" + ceng + "')");
                break;
            case SWEEP_ONE_SWEEP://扫一扫
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    // The scan result returns in onActivityResult under SWEEP_ONE_SWEEP_VALUE as
                    // the "sweep" extra.
                    startActivityForResult(intent, SWEEP_ONE_SWEEP_VALUE);
                }
                break;
            case LOGIN_STATUS:  //发送监听者 进行登陆
                ListenerManagerBFS.getInstance().sendBroadCast("bfs");
                break;
            case ADD_ESSAY://引用库_进货
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
                        // Names and codes are read in two passes over the same array, so
                        // name.get(i) and code.get(i) always describe the same shop; for example
                        // [{"name":"A","code":"1"}] gives [A] and [1].
                        JSONArray jsonAry= jsonObject.getJSONArray("shops");
                        ArrayList<String> name = new ArrayList<String>();
                        for(int i = 0; i< jsonAry.length(); i++) {
                            JSONObject obj = jsonAry.getJSONObject(i);
                            name.add(obj.get("name").toString());
                        }
                        ArrayList<String> code = new ArrayList<String>();
                        for(int i = 0; i< jsonAry.length(); i++) {
                            JSONObject obj = jsonAry.getJSONObject(i);
                            code.add(obj.get("code").toString());
                        }
                        // 未登录时没有 userid 或为 null
                        String userid = jsonObject.isNull("userid") ? null : jsonObject.getString("userid");
                        int type = jsonObject.getInt("type");
                        if (userid != null) {
                            SPHelper.saveString(this, "User_ID", userid);
                            Intent mIntent = new Intent(this, BillStorageActivity.class);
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
            case LOGIN_ICON:   //判断用户是否登陆
                webLayout.loadUrl("javascript:$.Call('样例应用')");
                break;
            case BLUET_PRINT://蓝牙打印
                Intent intent = new Intent(BaseActivity.this, PrinterSettingActivity.class);
                // The print data is handed over through a static setter before the activity
                // starts, not through the intent.
                PrinterSettingActivity.sdata(String.valueOf(msg.obj));
                startActivity(intent);
                break;
            case RETURN_REFRESH: //返回更新数据
                if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                    try {
                        MyJson returnCommand = new Gson().fromJson(String.valueOf(msg.obj), MyJson.class);
                        // l = 1 closes this screen; l = 2 sends a finish broadcast that depends on
                        // ceng (3, 4, 5) and then closes, and does nothing for other layers; any l
                        // above 2 returns to the main screen with the shared url.
                        if (returnCommand.l == 1) {   //退回1层
                            finish();
                        } else if (returnCommand.l == 2) {   //退回2次
                            if (ceng == 3) {
                                ListenerManagerTwoFinish.getInstance().sendBroadCast("finish2");
                                finish();
                            } else if (ceng == 4) {
                                ListenerManagerThreeFinish.getInstance().sendBroadCast("finish3");
                                finish();
                            } else if (ceng == 5) {
                                ListenerManagerFourthFinish.getInstance().sendBroadCast("finish4");
                                finish();
                            }
                        } else if (returnCommand.l == 3) {   //退回3层
                            WTSApplication.getInstance().backToMain(url);
                        } else if (returnCommand.l == 4) {   //退回4层
                            WTSApplication.getInstance().backToMain(url);
                        } else if (returnCommand.l > 1 && returnCommand.l != 2) {   //退回n层
                            WTSApplication.getInstance().backToMain(url);
                        }
                        //点击了第1/2/3/4页
                        if (returnCommand.i == 0) {
                            WTSApplication.getInstance().backToMain(ServerContent.URL_HOME);   //退回到主页
                        } else if (returnCommand.i == 1) {
                            WTSApplication.getInstance().backToMain(ServerContent.URL_CONTROL);
                        } else if (returnCommand.i == 2) {
                            WTSApplication.getInstance().backToMain(ServerContent.URL_BESPEAK);
                        } else if (returnCommand.i == 3) {
                            WTSApplication.getInstance().backToMain(ServerContent.URL_PERSONAL);
                        }
                        //监听函数
                        if (returnCommand.r == 0) {
                        } else if (returnCommand.r == 1) {
                            // With r = 1 the layer reached, ceng minus l, is notified: ceng 4 and
                            // l 2 give 2, so ListenerManagerTwo receives the message; results
                            // outside 1 to 4 notify no one.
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
            case RETURN:   //退出层数
                // Back navigation stays inside the WebView while history exists; once history is
                // empty, or right after the error page was replaced, the activity finishes.
                if (webLayout.getWebView().canGoBack()) {
                    if(errorPageReloaded==1){
                        errorPageReloaded=0;
                        finish();
                        return;
                    }
                    webLayout.getWebView().goBack();
                } else {
                    finish();
                }
                break;
            case BDLocationManager.MSG_LOCATION: //定位结果回调
                if (!isFinishing()) {
                    Bundle mBundle = msg.getData();
                    if (mBundle != null) {
                        // The address comes from msg.obj and the coordinates from the bundle,
                        // producing text such as {"address":"X","lat":1.5,"lon":2.5} for CallBack
                        // 10; results that arrive while finishing are dropped.
                        String address = String.valueOf(msg.obj);
                        double lat = mBundle.getDouble("latitude");
                        double lon = mBundle.getDouble("longitude");
                        webLayout.loadUrl("javascript:$.Raw.CallBack(10,'{\"address\":\"" + address
                                + "\",\"lat\":" + lat + ",\"lon\":" + lon + "}')");
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity lifecycle so the WebView pauses its work while the screen is
        // hidden.
        if (webLayout != null && webLayout.getWebView() != null)
            webLayout.getWebView().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webLayout != null && webLayout.getWebView() != null)
            webLayout.getWebView().onResume();
    }

    @Override
    public void afs(String data) {
        titleBar.initEditText3G();
    }
}
