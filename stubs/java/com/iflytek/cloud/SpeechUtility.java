/*
 * Stand-in for the cloud speech service's setup (a remote service; can't be had here): the
 * platform's TextToSpeech needs no setup, so this holds nothing.
 */
package com.iflytek.cloud;

import android.content.Context;

/** Service setup; nothing to keep when speech goes to the platform's TextToSpeech. */
public class SpeechUtility {

    private SpeechUtility() {
    }

    /** Returns a utility object; params (app id etc.) are not needed here. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
