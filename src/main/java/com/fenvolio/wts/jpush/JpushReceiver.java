/*
 * Receives push-service broadcasts and branches on the intent action. Registration,
 * custom-message, rich-push and connection events are only logged. When a notification arrives
 * with a JSON extra, the extra is parsed into JsonMsg. Its issound flag has the title and alert
 * spoken by a speech synthesizer, and its isPrin flag hands the raw JSON to PrinterSettingActivity
 * for printing. When a notification is opened, the application opens either the extra's url or the
 * home URL, and is told whether this app's task is currently on top.
 */
package com.fenvolio.wts.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolio.wts.app.WTSApplication;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.print.PrinterSettingActivity;
import com.fenvolio.wts.util.StringUtils;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.List;

public class JpushReceiver extends BroadcastReceiver {

    private static final String TAG = "JpushReceiver";

    /**
     * Task type passed to PrinterSettingActivity.jps when a notification's isPrin flag is 1.
     */
    static final int TASK_TYPE_PRINT = 2; // 打印

    /**
     * Every speech callback is empty, so progress, completion and synthesis errors are ignored.
     * The object exists only because startSpeaking requires a listener.
     */
    private SynthesizerListener listener = new SynthesizerListener() {

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is dropped without logging. Every branch below reads the extras bundle
        // fetched here.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Every broadcast is logged with all its extras through printBundle before the action
            // is matched.
            Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "接收到推送下来的通知的ID: " + notificationId);


                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String content = bundle.getString("cn.jpush.android.ALERT");
                // Joins title and alert with a full-width comma, so title "New order" and alert
                // "Table 3" give "New order，Table 3". If either is absent, string concatenation
                // inserts the text null.
                String speakText = title + "，" + content;
                String urlJson = bundle.getString("cn.jpush.android.EXTRA");
                // Speech and printing happen only when the extra is non-empty. The two flags are
                // checked independently, so one notification can trigger both.
                if (StringUtils.isNotEmpty(urlJson)) {
                    // Keys missing from the JSON leave the int flags at 0, which counts as off for
                    // both speech and printing.
                    JsonMsg jsonMsg = new Gson().fromJson(urlJson, JsonMsg.class);
                    if (jsonMsg.issound == 1) {
                        // The speech utility is initialised with the app id on every spoken
                        // notification, before the synthesizer that depends on it is created.
                        SpeechUtility.createUtility(context, "appid=" + "YOUR_IFLYTEK_APPID");

                        // A new synthesizer is created for each notification. The null argument
                        // means no initialisation listener is attached.
                        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);

                        // Clears earlier parameters, so only the values set below apply to this
                        // synthesis.
                        mTts.setParameter("params", null);
                        // 根据合成引擎设置相应参数
                        mTts.setParameter("engine_type", "cloud");
                        //设置发音人
                        mTts.setParameter("voice_name", "xiaoqi");
                        //设置语速
                        mTts.setParameter("speed", "50");
                        //设置音调
                        mTts.setParameter("pitch", "50");
                        //设置音量
                        mTts.setParameter("volume", "100");
                        //设置播放器音频流类型
                        mTts.setParameter("stream_type", "3");
                        //设置播放合成音频打断音乐播放
                        mTts.setParameter("request_audio_focus", "true");

                        //设置音频保存路径
                        mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
                        // Speaking runs asynchronously, and onReceive returns without waiting for
                        // it to finish.
                        mTts.startSpeaking(speakText, listener);
                    }
                    if (jsonMsg.isPrin == 1) {

                        PrinterSettingActivity psa = new PrinterSettingActivity();
                        // The raw extra JSON is stored through the static sdata before jps is
                        // called with the print task type.
                        PrinterSettingActivity.sdata(urlJson);
                        psa.jps(TASK_TYPE_PRINT);
                    }
                }

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "用户点击打开了通知");
                // On open, a non-empty extra supplies the page URL; otherwise the home URL from
                // ServerContent is used.
                String urlJson = bundle.getString("cn.jpush.android.EXTRA");
                if (StringUtils.isNotEmpty(urlJson)) {
                    JsonMsg jsonMsg = new Gson().fromJson(urlJson, JsonMsg.class);
                    // A JSON extra without a url key passes a null url through to openWebActivity.
                    WTSApplication.getInstance().openWebActivity(jsonMsg.url, isRunningForeground(context));
                } else {
                    WTSApplication.getInstance().openWebActivity(ServerContent.URL_HOME, isRunningForeground(context));
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the connection-change extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "Unhandled intent - " + intent.getAction());
            }
        }
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra. The notification id and the connection flag are read with
        // their typed getters, and every other key with getString. For example, notification id 5
        // gives "\nkey:cn.jpush.android.NOTIFICATION_ID, value:5".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {

    }

    /**
     * Asks for only the top running task and returns true only when its top activity belongs to
     * this app's package.
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // 进程重启后可能没有运行中的任务
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // An empty package name counts as not foreground, as does any other package.
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
