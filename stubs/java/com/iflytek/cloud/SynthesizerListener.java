/*
 * Stand-in for the cloud speech service's synthesis callback (a remote service; can't be had here):
 * events of one spoken text, on the main thread.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** Events of one startSpeaking call. */
public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** The text was spoken (error null) or speaking failed. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
