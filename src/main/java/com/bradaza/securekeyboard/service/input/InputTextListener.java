/*
 * Callbacks that a speech input source uses to report its progress, the volume level, errors and
 * the final recognized text.
 */
package com.bradaza.securekeyboard.service.input;

import android.os.Bundle;

public interface InputTextListener {

    void onText(CharSequence text);
    void onError(int error);
    void onVolumeChanged(double volume);
    void onReadyForSpeech(Bundle params);
    void onBeginningOfSpeech();
    void onEndOfSpeech();

}
