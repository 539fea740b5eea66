/*
 * Stand-in for the cloud speech service's error (a remote service; can't be had here): a failure
 * of the platform's TextToSpeech.
 */
package com.iflytek.cloud;

/** A speech failure: an error code and its description (the message). */
public class SpeechError extends Exception {

    /** TextToSpeech could not be initialised. */
    static final int ERROR_ENGINE_INIT = 21001;
    /** TextToSpeech failed while speaking. */
    static final int ERROR_SPEAK = 21002;

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
