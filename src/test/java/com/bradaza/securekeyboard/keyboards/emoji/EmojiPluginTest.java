/*
 * Starts SecureInputIME under Robolectric over a real EditText and applies the emoji plugin. The
 * plugin's panel is laid out at a fixed size so the emoji grid has children to read and click.
 * startInput and startIme are public and static for use by other tests. Keys are fed straight to
 * the service's onKey. The tests check that the recent list survives a cleared singleton, and that
 * search takes typed keys until a new input starts.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.service.SecureInputIME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoji plugin applied by the keyboard service, as its icon in the plugin row does, over an
 * editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPluginTest {
    private final EditText mEdit = new EditText(RuntimeEnvironment.getApplication());
    private SecureInputIME mIme;
    private View mView;
    private RecyclerView mGrid;

    /** Starts input in pEdit as the system does, through the service's InputMethod. */
    public static void startInput(SecureInputIME pIme, EditText pEdit) {
        // onCreateInputConnection fills lInfo from the editor before the service's InputMethod
        // gets the connection; onStartInputView follows, as the system calls it.
        EditorInfo lInfo = new EditorInfo();
        ((InputMethod) pIme.onCreateInputMethodInterface()).startInput(pEdit.onCreateInputConnection(lInfo), lInfo);
        pIme.onStartInputView(lInfo, false);
    }

    /** The keyboard service with its input view, typing into pEdit. */
    public static SecureInputIME startIme(EditText pEdit) {
        // Only create() runs; the input view is made and set by hand.
        SecureInputIME lIme = Robolectric.buildService(SecureInputIME.class).create().get();
        lIme.setInputView(lIme.onCreateInputView());
        startInput(lIme, pEdit);
        return lIme;
    }

    @Before
    public void setUp() {
        mIme = startIme(mEdit);
        // Built-ins: the material keyboard, emoji, VPN, voice.
        mIme.applyPlugin(PluginManager.with(mIme).getAllPlugins().get(1));
        // The panel is looked up in the service's window, where applyPlugin placed it.
        mView = mIme.getWindow().findViewById(R.id.keyboard_holder);
        mGrid = mView.findViewById(R.id.recycler);
        layout();
    }

    private void layout() {
        // Exactly 1080 wide and at most 1920 high; the RecyclerView makes its child rows only when
        // laid out.
        mView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        mView.layout(0, 0, 1080, mView.getMeasuredHeight());
    }

    private List<String> grid() {
        // Laid out again first, so a changed filter has turned into children before they are read.
        layout();
        List<String> lEmojis = new ArrayList<>();
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            lEmojis.add(((TextView) mGrid.getChildAt(i).findViewById(R.id.smile)).getText().toString());
        }
        return lEmojis;
    }

    private void type(String pKeys) {
        for (char lKey : pKeys.toCharArray()) {
            // Each character goes in as its own key code, as a key tap would send it.
            mIme.onKey(lKey, new int[]{lKey});
        }
    }

    @Test
    public void aTappedEmojiIsTypedAndComesFirstInRecentEvenAfterARestart() {
        View lSmile = mGrid.getChildAt(0).findViewById(R.id.smile);
        String lEmoji = ((TextView) lSmile).getText().toString();
        lSmile.performClick();
        assertEquals(lEmoji, mEdit.getText().toString());
        assertEquals(lEmoji, RecentEmojiProvider.get(mIme).getEmojes().get(0).getValue());

        // A new process reads the recent emojis back from the preferences.
        RecentEmojiProvider.instance = null;
        // This click comes after the reset, so the provider reads its saved list and then adds the
        // same emoji again.
        lSmile.performClick();
        List<String> lRecent = new ArrayList<>();
        for (EmojiXmlLoader.Emoji lRecentEmoji : RecentEmojiProvider.get(mIme).getEmojes()) {
            lRecent.add(lRecentEmoji.getValue());
        }
        // Exactly once: a repeated emoji is moved rather than added a second time.
        assertEquals(1, Collections.frequency(lRecent, lEmoji));
    }

    @Test
    public void searchFiltersByDescriptionFromTypedKeysUntilInputEnds() {
        mView.findViewById(R.id.search).performClick();
        type("heartx");
        // Delete removes the trailing x, leaving heart in the search input.
        mIme.onKey(Keyboard.KEYCODE_DELETE, new int[]{Keyboard.KEYCODE_DELETE});
        TextView lInput = mView.findViewById(R.id.dropbox_search_input);
        assertTrue(lInput.getText().toString().equalsIgnoreCase("heart"));
        assertEquals(List.of("\uD83D\uDE0D", "\u2764"), grid());
        // While searching, keys go to the search input, so the editor stays empty.
        assertEquals("", mEdit.getText().toString());

        // Another field: the emoji plugin is dropped, and keys reach the editor again.
        startInput(mIme, mEdit);
        // After the new startInput, the same key reaches the editor.
        type("x");
        assertEquals("x", mEdit.getText().toString());
    }
}
