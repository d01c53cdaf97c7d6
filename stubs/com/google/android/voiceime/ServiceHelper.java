/*
 * Stand-in for Google's voice input trigger library (com.google.android.voiceime, served by no
 * registry), with the members this keyboard calls. Written from its callers. Speech recognition
 * is a device here, so it hands on to Android's SpeechRecognizer.
 */
package com.google.android.voiceime;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * A bound service that listens once and hands the best recognised text to a callback.
 */
public class ServiceHelper extends Service {

    private final IBinder mBinder = new ServiceHelperBinder();

    public interface Callback {
        void onResult(String pRecognitionResult);
    }

    public class ServiceHelperBinder extends Binder {
        public ServiceHelper getService() {
            return ServiceHelper.this;
        }
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        return mBinder;
    }

    public void startRecognition(String pLanguageCode, Callback pCallback) {
        listen(this, pLanguageCode, pCallback);
    }

    /**
     * Listens once with the system's recognizer, in the given language or the default one when
     * null. Nothing is handed on when nothing was recognised.
     */
    static void listen(Context pContext, String pLanguageCode, final Callback pCallback) {
        final SpeechRecognizer lRecognizer = SpeechRecognizer.createSpeechRecognizer(pContext);
        lRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle pResults) {
                // Results come best first.
                List<String> lTexts = pResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                lRecognizer.destroy();
                if (lTexts != null && !lTexts.isEmpty()) {
                    pCallback.onResult(lTexts.get(0));
                }
            }

            @Override
            public void onError(int pError) {
                // An error ends listening without calling pCallback, so a failed attempt is
                // silent.
                lRecognizer.destroy();
            }

            @Override
            public void onReadyForSpeech(Bundle pParams) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float pRmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] pBuffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle pPartialResults) {
            }

            @Override
            public void onEvent(int pEventType, Bundle pParams) {
            }
        });
        Intent lIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        lIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (pLanguageCode != null) {
            lIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, pLanguageCode);
        }
        lRecognizer.startListening(lIntent);
    }
}
