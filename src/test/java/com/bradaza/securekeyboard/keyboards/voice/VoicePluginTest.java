/*
 * Starts the whole keyboard through KeyboardStartTest, types a word and opens the voice plugin
 * from the icon row. It then hands Robolectric's speech recognizer a result and checks the
 * editor's text.
 */
package com.bradaza.securekeyboard.keyboards.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.start.KeyboardStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {

    @Test
    public void theBestRecognisedTextFollowsTheWordBeingTyped() throws Exception {
        KeyboardStartTest lKeyboard = new KeyboardStartTest().start(null);
        lKeyboard.type("see");
        // The icon row holds emoji, VPN and voice, the last. Opening voice starts listening.
        ViewGroup lIcons = lKeyboard.mIme.getWindow().findViewById(R.id.plugins_list);
        lIcons.getChildAt(lIcons.getChildCount() - 1).performClick();

        // The system's recognizer hears something.
        Bundle lResults = new Bundle();
        lResults.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("you later", "your letter")));
        // Two candidates are given, and the first in the list is taken as the best.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(lResults);
        lKeyboard.idle();
        // The recognised text is added directly after see, with no space between.
        assertEquals("seeyou later", lKeyboard.mField.getText().toString());
    }
}
