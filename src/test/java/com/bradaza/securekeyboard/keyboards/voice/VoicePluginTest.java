package com.bradaza.securekeyboard.keyboards.voice;

import static com.bradaza.securekeyboard.keyboards.emoji.EmojiPluginTest.startIme;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.service.SecureInputIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoicePluginTest {

    @Test
    public void theBestRecognisedTextIsCommittedToTheEditor() {
        EditText lEdit = new EditText(RuntimeEnvironment.getApplication());
        SecureInputIME lIme = startIme(lEdit);
        // Built-ins: the material keyboard, emoji, VPN, voice. Applying it starts listening.
        lIme.applyPlugin(PluginManager.with(lIme).getAllPlugins().get(3));

        // The system's recognizer hears something.
        Bundle lResults = new Bundle();
        lResults.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello world", "yellow word")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(lResults);
        assertEquals("hello world", lEdit.getText().toString());
    }
}
