/*
 * Stand-in for the push service's client API (a remote service; can't be had here): gives this
 * install a registration id and announces it with the registration broadcast, as the service does.
 * Pushes themselves reach the app's receiver as broadcasts sent from outside.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/** Registration of this install with the push service. */
public class JPushInterface {

    private static final String TAG = "PushService";
    private static final String PREFS_NAME = "push_service";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final int REGISTRATION_ID_LENGTH = 19;

    private static boolean sDebugMode;

    /** In debug mode the registration is logged. */
    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Gives this install its registration id the first time (kept in its own SharedPreferences)
     * and sends the registration broadcast to this app's package.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, "");
        if (id.length() == 0) {
            // The id is generated locally from random hex digits. The real client gets its
            // registration id from the push service instead.
            id = newRegistrationId();
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        if (sDebugMode) {
            Log.d(TAG, "registration id: " + id);
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The registration id of this install, "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Statistics hook of the service; there are no statistics here, so nothing to do. */
    public static void onResume(Activity activity) {
    }

    /** Statistics hook of the service; there are no statistics here, so nothing to do. */
    public static void onPause(Activity activity) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String newRegistrationId() {
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < REGISTRATION_ID_LENGTH; i++) {
            id.append(Character.forDigit(random.nextInt(16), 16));
        }
        return id.toString();
    }
}
