/*
 * Stand-in for Google's voice input trigger library (com.google.android.voiceime, served by no
 * registry), with the members this keyboard calls. Written from its callers. Speech recognition
 * is a device here, so it hands on to Android's SpeechRecognizer (see ServiceHelper).
 */
package com.google.android.voiceime;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * Starts voice input for an input method and commits the recognised text to its current editor.
 */
public class VoiceRecognitionTrigger {

    private final InputMethodService mInputMethodService;
    // Recognised while no editor was connected; committed when the input view starts again.
    private String mPendingText;

    public VoiceRecognitionTrigger(InputMethodService pInputMethodService) {
        mInputMethodService = pInputMethodService;
    }

    public void startVoiceRecognition() {
        // The language code is always null here, so the recognizer's default language is used.
        ServiceHelper.listen(mInputMethodService, null, new ServiceHelper.Callback() {
            @Override
            public void onResult(String pRecognitionResult) {
                mPendingText = pRecognitionResult;
                commitPendingText();
            }
        });
    }

    public void onStartInputView() {
        commitPendingText();
    }

    private void commitPendingText() {
        InputConnection lConnection = mInputMethodService.getCurrentInputConnection();
        if (mPendingText != null && lConnection != null) {
            lConnection.commitText(mPendingText, 1);
            mPendingText = null;
        }
    }
}
