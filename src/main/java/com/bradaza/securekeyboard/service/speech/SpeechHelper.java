/*
 * Wraps the platform SpeechRecognizer for dictation. The constructor builds the recognizer, a
 * fixed request (free form, up to five results, US English, dictation mode) and a listener that
 * passes each recognizer event on to the InputTextListener. startVoiceInput starts listening with
 * that request, pause stops capture, and destroy frees the recognizer. destroy has to be the last
 * call, since it sets the recognizer to null. For final results, the candidate with the highest
 * confidence wins, or the first one when there are no scores.
 */
package com.bradaza.securekeyboard.service.speech;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.ContextCompat;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.service.input.InputTextListener;

import java.util.List;

public class SpeechHelper {

    private final Context mContext;
    private final InputTextListener mInputTextListener;
    /**
     * Null after destroy.
     */
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mIntent;

    public SpeechHelper(Context pContext, InputTextListener pInputTextListener) {
        mContext = pContext;
        mInputTextListener = pInputTextListener;

        getAvailableLanguages();

        create();
    }

    private void getAvailableLanguages() {
    }

    private void create() {
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);

        mIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to five candidates go into the choice made in onResults.
        mIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        mIntent.putExtra("android.speech.extra.DICTATION_MODE", true); // do not stop listening untill user stop

        mIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
        mIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());

        // Each callback checks the listener for null, because the constructor accepts a null
        // listener.
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onReadyForSpeech(Bundle params) {
                Logger.enter();
                if (mInputTextListener != null) {
                    mInputTextListener.onReadyForSpeech(params);
                }
            }

            @Override
            public void onBeginningOfSpeech() {
                Logger.enter();
                if (mInputTextListener != null) {
                    mInputTextListener.onBeginningOfSpeech();
                }
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Turns decibels into a linear value times 10: rmsdB 0 gives 10, 10 gives 100, and
                // -10 gives 1.
                double vol = 10 * (Math.pow(10, rmsdB / 10));
                Logger.d("volume " + vol);
                if (mInputTextListener != null) {
                    mInputTextListener.onVolumeChanged(vol);
                }
            }

            // Raw audio buffers are ignored.
            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                Logger.enter();
                if (mInputTextListener != null) {
                    mInputTextListener.onEndOfSpeech();
                }
            }

            @Override
            public void onError(int error) {
                Logger.enter();
                // The recognizer's error code is passed on unchanged.
                Logger.d("error %d", error);
                if (mInputTextListener != null) {
                    mInputTextListener.onError(error);
                }
            }

            @Override
            public void onResults(Bundle results) {
                Logger.enter();
                // A missing bundle or a missing result list ends here, and onText is not called.
                if (results == null || !results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                    return;
                } else {
                    List<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // Any score, 0 and negative ones too, beats the start value.
                    int maxIndex = -1;
                    float maxConfidense = Float.NEGATIVE_INFINITY;

                    float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);

                    // confidence scores are optional and may be absent
                    if (scores != null) {
                        for (int i = 0; i < scores.length; i++) {
                            // Only a strictly higher score wins, so on a tie the earlier candidate
                            // stays: the scores 0.4, 0.9, 0.9 pick index 1.
                            if (Float.compare(maxConfidense, scores[i]) < 0) {
                                maxIndex = i;
                                maxConfidense = scores[i];
                            }
                        }
                    } else if (words != null && !words.isEmpty()) {
                        // Without scores the first candidate, the recognizer's most likely, is taken.
                        maxIndex = 0;
                    }

                    // The index stays -1 when the score array is empty, or when there are no
                    // scores and no words.
                    if (maxIndex != -1) {
                        // The chosen index comes from the scores and is used on the word list, so
                        // the two lists must line up by position.
                        String word = words.get(maxIndex);

                        if (mInputTextListener != null) {
                            mInputTextListener.onText(word);
                        }

                    }

                }
            }

            // Partial results are only logged, so text arrives only when recognition ends.
            @Override
            public void onPartialResults(Bundle partialResults) {
                Logger.enter();
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Logger.enter();
            }
        });
    }

    /**
     * Always returns true and does nothing else.
     */
    public boolean handleClick() {
        return true;
    }

    private boolean hasVoicePermission() {
        int hasRecordAudioPermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.RECORD_AUDIO);
        // True only when RECORD_AUDIO is granted.
        return hasRecordAudioPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void startVoiceInput() {
        // Uses the request built in create; results come back through the listener above.
        mSpeechRecognizer.startListening(mIntent);
    }



    public void pause() {
        // Stops the audio capture; the recognizer can still send a final result to onResults.
        mSpeechRecognizer.stopListening();
    }

    public void destroy() {
        // The null check makes a second destroy do nothing, and any exception from the recognizer
        // is caught and printed.
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
                mSpeechRecognizer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
