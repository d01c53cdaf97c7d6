package com.bradaza.securekeyboard.keyboards.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.service.SecureInputIME;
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
        SecureInputIME lIme = lKeyboard.mIme;
        // Built-ins: the material keyboard, emoji, VPN, voice. Applying it starts listening.
        lIme.applyPlugin(PluginManager.with(lIme).getAllPlugins().get(3));

        // The system's recognizer hears something.
        Bundle lResults = new Bundle();
        lResults.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("you later", "your letter")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(lResults);
        lKeyboard.idle();
        assertEquals("seeyou later", lKeyboard.mField.getText().toString());
    }
}
