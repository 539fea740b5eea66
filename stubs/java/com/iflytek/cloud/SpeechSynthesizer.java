/*
 * Stand-in for the cloud speech synthesizer (a remote service; can't be had here): hands the text
 * to the platform's TextToSpeech.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Speaks texts with TextToSpeech. "speed", "pitch" and "volume" (0-100, 50 = normal for speed and
 * pitch) are applied; the other parameters are only kept.
 */
public class SpeechSynthesizer {

    private static final int NORMAL = 50;

    private final Context mContext;
    private final Map<String, String> mParams = new HashMap<String, String>();

    private SpeechSynthesizer(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A new synthesizer; initListener is not needed (TextToSpeech is set up per text). */
    public static SpeechSynthesizer createSynthesizer(Context context, Object initListener) {
        // initListener is never called here, whereas the real synthesizer reports the outcome of
        // its set-up through it.
        return new SpeechSynthesizer(context);
    }

    /** Keeps a parameter; a null value removes it. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Speaks the text once TextToSpeech is ready; events go to listener. Returns 0. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        Utterance utterance = new Utterance(text, listener);
        utterance.mTts = new TextToSpeech(mContext, utterance);
        // Always 0, even when TextToSpeech later fails to start; that failure reaches the caller
        // only through onCompleted, whereas the real call returns a non-zero error code when it
        // cannot start.
        return 0;
    }

    private int intParam(String key, int defaultValue) {
        try {
            return mParams.containsKey(key) ? Integer.parseInt(mParams.get(key).trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** One spoken text: its TextToSpeech, its listener, its events. */
    private class Utterance extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

        private final String mText;
        private final SynthesizerListener mListener;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        TextToSpeech mTts;

        Utterance(String text, SynthesizerListener listener) {
            mText = text;
            mListener = listener;
        }

        @Override
        public void onInit(int status) {
            if (status != TextToSpeech.SUCCESS) {
                mTts.shutdown();
                mListener.onCompleted(new SpeechError(SpeechError.ERROR_ENGINE_INIT,
                        "TextToSpeech init failed: " + status));
                return;
            }
            // 0-100 -> rate / pitch, 50 = 1.0
            mTts.setSpeechRate(Math.max(intParam("speed", NORMAL), 1) / (float) NORMAL);
            mTts.setPitch(Math.max(intParam("pitch", NORMAL), 1) / (float) NORMAL);
            // Only onSpeakBegin and onCompleted ever reach the listener here; the real synthesizer
            // also reports buffer progress and speaking progress.
            mTts.setOnUtteranceProgressListener(this);
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, intParam("volume", 100) / 100f);
            mTts.speak(mText, TextToSpeech.QUEUE_ADD, params, "speak-" + System.identityHashCode(this));
        }

        @Override
        public void onStart(String utteranceId) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSpeakBegin();
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            finish(null);
        }

        @Override
        public void onError(String utteranceId) {
            finish(new SpeechError(SpeechError.ERROR_SPEAK, "TextToSpeech failed to speak"));
        }

        private void finish(final SpeechError error) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTts.shutdown();
                    mListener.onCompleted(error);
                }
            });
        }
    }
}
