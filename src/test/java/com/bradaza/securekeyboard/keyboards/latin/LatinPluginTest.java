/*
 * Builds a LatinPlugin by hand and shows its input view. A recording proxy host keeps every key
 * code in mKeys. It feeds shift (-1) and mode (-2) back to the plugin, records picked suggestion
 * indexes and supplies mEditor as the current field. Tests press and hold keys through
 * KeyboardTouch, and read popups from the application's shadow.
 */
package com.bradaza.securekeyboard.keyboards.latin;

import static com.bradaza.securekeyboard.keyboards.KeyboardTouch.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.bradaza.securekeyboard.view.CandidateView;
import com.welvofen.enhanced9patch.Enhanced9Patch;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.language.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * LatinPlugin set up in the order SecureInputIME.applyPlugin gives, with a host that hands shift
 * and mode keys back to it as SecureInputIME.onKey does.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinPluginTest {
    private static final Language ENGLISH = new Language("English", Locale.ENGLISH);
    private static final Language RUSSIAN = new Language("Russian", new Locale("ru"));
    /**
     * Every code the view sends to the host, in order, added before the handler below acts.
     */
    private final List<Integer> mKeys = new ArrayList<>();
    /**
     * Indexes the plugin passes to pickSuggestionManually.
     */
    private final List<Integer> mPicked = new ArrayList<>();
    private LatinPlugin mPlugin;
    private BaseKeyboardView mView;
    /**
     * Null until a test sets it; the host returns it as the current editor info.
     */
    private EditorInfo mEditor;

    @Before
    public void setUp() {
        Context lContext = RuntimeEnvironment.getApplication();
        mPlugin = new LatinPlugin(lContext, lContext.getResources());
        mPlugin.setServiceImeProxy(proxy(mKeys, (p, m, a) -> {
            // onKey -1 calls handleShift and -2 calls changeMode, so tapped shift and mode keys
            // change the plugin's layout as in the service.
            if (m.getName().equals("onKey") && (Integer) a[0] == -1) {
                mPlugin.handleShift();
            } else if (m.getName().equals("onKey") && (Integer) a[0] == -2) {
                mPlugin.changeMode(-2, (int[]) a[1]);
            } else if (m.getName().equals("pickSuggestionManually")) {
                mPicked.add((Integer) a[0]);
            } else if (m.getName().equals("getCurrentInputEditorInfo")) {
                return mEditor;
            }
            return null;
        }));
        // Languages are set before onInitializeInterface, and the skin before the view is created.
        mPlugin.setLanguages(Arrays.asList(ENGLISH, RUSSIAN));
        mPlugin.setCurrentLanguage(ENGLISH);
        mPlugin.onInitializeInterface();
        mPlugin.setSkin(SkinManager.get(lContext).getCurrentSkin());
        mView = (BaseKeyboardView) mPlugin.onCreateView(IKeyboardPlugin.LayoutType.INPUT);
        mPlugin.setPopupParent(mView);
        // Shown in an activity window so keys have on-screen positions for touches.
        show(mView);
    }

    private LatinKeyboard keyboard() {
        // Read anew on each call, since shift, mode and language change the view's keyboard.
        return (LatinKeyboard) mView.getKeyboard();
    }

    @Test
    public void opensAPopupKeyboardOnItsEnhanced9PatchBackground() {
        assertTrue(mView instanceof LatinKeyboardView);
        press(mView, key(keyboard().getKeys(), 'o'));
        hold();
        PopupWindow lPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(lPopup.isShowing());
        assertTrue(lPopup.getContentView().getBackground() instanceof Enhanced9Patch);
        touch(mView, MotionEvent.ACTION_UP, 0, 0);
        // Lifting at the view's origin sends the single code '9'; the held 'o' is never sent.
        assertEquals(Arrays.asList((int) '9'), mKeys);
    }

    @Test
    public void shiftAndTheSymbolsLayouts() {
        tap(mView, key(keyboard().getKeys(), -1));
        // After one shift tap, the letter keys report upper-case labels.
        assertTrue(mView.isShifted());
        assertEquals("Q", key(keyboard().getKeys(), 'q').getCaseLabel());
        tap(mView, key(keyboard().getKeys(), -2));
        // On symbols, '1' is present; shift there gives the layout holding '~', and mode returns
        // to letters.
        tap(mView, key(keyboard().getKeys(), '1'));
        tap(mView, key(keyboard().getKeys(), -1));
        tap(mView, key(keyboard().getKeys(), '~'));
        tap(mView, key(keyboard().getKeys(), -2));
        // key throws when no key has that code, so this call checks that the letters layout is
        // back.
        key(keyboard().getKeys(), 'q');
        // Shift and mode codes are listed too, since the proxy records each onKey before its
        // handler runs.
        assertEquals(Arrays.asList(-1, -2, (int) '1', -1, (int) '~', -2), mKeys);
    }

    @Test
    public void theRussianLayoutLoadsUnderTheRuLocale() {
        mPlugin.setCurrentLanguage(RUSSIAN);
        // Setting the language swaps the layout at once, so the first key becomes й.
        assertEquals("й", keyboard().getKeys().get(0).label.toString());
        tap(mView, key(keyboard().getKeys(), 'ж'));
        assertEquals(Arrays.asList((int) 'ж'), mKeys);
        // The view's resources keep the English locale; only the layout changes.
        assertEquals("en", mView.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aTapOnASuggestionPicksItAndMoreShowsTheToolbar() {
        ViewGroup lToolbar = (ViewGroup) mPlugin.onCreateView(IKeyboardPlugin.LayoutType.TOOLBAR);
        CandidateView lCandidates = (CandidateView) lToolbar.findViewById(R.id.candidates_view);
        mPlugin.setCandidatesViewShown(true);
        // Seven suggestions are given and six are kept; index 4 is "e".
        mPlugin.setSuggestions(Arrays.<CharSequence>asList("a", "b", "c", "d", "e", "f", "g"), true, true, "b");
        assertEquals(6, lCandidates.getSuggestions().size());
        // A tap on the fifth suggestion passes its index, 4, to the host.
        lCandidates.getChildAt(4).performClick();
        assertEquals(Arrays.asList(4), mPicked);
        assertEquals("e", mPlugin.getSuggestion(4));
        // Child 6 comes after the six suggestion children; tapping it hides the strip and shows
        // the toolbar holder.
        lCandidates.getChildAt(6).performClick();
        assertEquals(View.GONE, lCandidates.getVisibility());
        assertEquals(View.VISIBLE, lToolbar.findViewById(R.id.toolbar_holder).getVisibility());
    }

    @Test
    public void aLongPressOnSpaceShowsTheLanguagesAndTheKeyComesUpAfter() {
        SecureKeyboard.Key lSpace = key(keyboard().getKeys(), ' ');
        press(mView, lSpace);
        hold();
        ViewGroup lSwitch = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Idling lets the popup's content lay out so its widths are known.
        shadowOf(Looper.getMainLooper()).idle();
        // The previous, next and current languages, each laid out at its measured size.
        TextView lCurrent = (TextView) lSwitch.getChildAt(2);
        assertEquals("English", lCurrent.getText().toString());
        assertTrue(lCurrent.getWidth() > 0);
        touch(mView, MotionEvent.ACTION_UP, lSpace.x + lSpace.width / 2f, lSpace.y + lSpace.height / 2f);
        // The lift at the space key's centre releases the key even though the popup opened.
        assertFalse(lSpace.isPressed());
    }

    @Test
    public void aFieldStartedBeforeItsConnectionIsThereFollowsAutoCaps() {
        mEditor = new EditorInfo();
        mEditor.inputType = InputType.TYPE_CLASS_TEXT;
        // The plugin starts input with no connection given and still ends shifted for the start of
        // a text field.
        mPlugin.onStartInput(mEditor, false);
        assertTrue(mView.isShifted());
    }

    @Test
    public void closingBeforeTheDelayedHideOfTheSuggestionsIsHarmless() {
        // The input view's creation queued the hide; another plugin is applied at once.
        mPlugin.closing();
        // The test passes if two seconds of queued tasks run after closing without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
