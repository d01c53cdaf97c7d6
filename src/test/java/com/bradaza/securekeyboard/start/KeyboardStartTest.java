/*
 * Hosts a keyboard session for tests: start resets the app's singletons, builds an activity with a
 * focused field, creates SecureInputIME and connects it to the field through the InputMethod
 * interface as the system would. type turns text into taps, tap turns a key code into a touch at
 * the key's centre, and touch hands it to the IME window's decor view; idle then drains the main
 * looper and the Suggestions thread so results show in the field and the candidate view. mField,
 * mIme and mSession are the fields other tests read, and every start replaces them.
 * SelectionReportingField reports the field's selection changes back to the session.
 */
package com.bradaza.securekeyboard.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiDataProvider;
import com.bradaza.securekeyboard.keyboards.emoji.RecentEmojiProvider;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.plugins.db.PluginDB;
import com.bradaza.securekeyboard.service.SecureInputIME;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.bradaza.securekeyboard.view.CandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts the keyboard as the system does for a text field, types the text given as -Dtext=... by
 * touching its keys, prints the field and the suggestions shown, and writes
 * target/keyboard/keyboard.png. The other service tests type through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardStartTest {

    /**
     * The public fields are replaced on every start, so callers must read them after it.
     */
    public EditText mField;
    public SecureInputIME mIme;
    /**
     * Set by the callback given to createSession; until then SelectionReportingField reports
     * nothing.
     */
    public InputMethodSession mSession;
    private InputMethod mMethod;

    @Test
    public void typesTheGivenText() throws Exception {
        // The default text covers a correction, capitals, punctuation and digits; only the default
        // is checked against an exact result.
        String lText = System.getProperty("text", "Hello teh world. 42! Goo");
        start(null);
        type(lText);
        System.out.println("Field: " + mField.getText());
        System.out.println("Suggestions: " + suggestions().getSuggestions());
        File lPng = new File("target/keyboard/keyboard.png");
        lPng.getParentFile().mkdirs();
        // whole_holder is drawn at its laid-out size, so it must be laid out by now.
        View lWindow = mIme.getWindow().getWindow().getDecorView().findViewById(R.id.whole_holder);
        Bitmap lBitmap = Bitmap.createBitmap(lWindow.getWidth(), lWindow.getHeight(), Bitmap.Config.ARGB_8888);
        lWindow.draw(new Canvas(lBitmap));
        try (FileOutputStream lOut = new FileOutputStream(lPng)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        System.out.println("Keyboard: " + lPng.getAbsolutePath());
        assertTrue(mField.getText().length() > 0);
        if (System.getProperty("text") == null) {
            // "teh" becomes "the"; the final "Goo" has no space after it, so it stays as typed.
            assertEquals("Hello the world. 42! Goo", mField.getText().toString());
        }
    }

    /**
     * An activity with a focused field, the service created, started on the field through its
     * InputMethod interface and its input view shown. pInputType null keeps the field's own.
     */
    public KeyboardStartTest start(Integer pInputType) throws Exception {
        // The app's singletons keep the first Context they get, and each test has a new one.
        for (Class<?> lClass : new Class<?>[]{PluginManager.class, LanguagesProvider.class, SettingsProvider.class,
                SkinManager.class, EmojiDataProvider.class, RecentEmojiProvider.class, PluginDB.class}) {
            // Each listed class must declare a static field named instance, or
            // NoSuchFieldException ends the start.
            Field lInstance = lClass.getDeclaredField("instance");
            lInstance.setAccessible(true);
            // An open SQLiteOpenHelper is closed before it is dropped, so its database connection
            // is not carried into the next test.
            if (lInstance.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) lInstance.get(null)).close();
            }
            lInstance.set(null, null);
        }
        // A plain activity gives the field a window to be focused in.
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mField = new SelectionReportingField(lActivity);
        if (pInputType != null) {
            mField.setInputType(pInputType);
        }
        lActivity.setContentView(mField);
        mField.requestFocus();
        // setupService creates the service and calls its onCreate.
        mIme = Robolectric.setupService(SecureInputIME.class);
        mMethod = mIme.onCreateInputMethodInterface();
        // attachToken needs the window manager's display areas: the window gets its token as
        // attachToken would give it.
        Method lSetToken = mIme.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        lSetToken.setAccessible(true);
        lSetToken.invoke(mIme.getWindow(), new Binder());
        // The session this stores is used for displayCompletions by other tests and for
        // updateSelection by the field.
        mMethod.createSession(pSession -> mSession = pSession);
        startInput();
        return this;
    }

    /** Starts the service on the field and shows its input view, as for a newly focused field. */
    public void startInput() {
        // A new EditorInfo each time; onCreateInputConnection fills it from the field's current
        // input type, so a type changed since start reaches the service.
        EditorInfo lInfo = new EditorInfo();
        // The field takes the service's key events in turn with its other calls, as over the
        // system's connection.
        mMethod.startInput(new InputConnectionWrapper(mField.onCreateInputConnection(lInfo), false) {
            // Key events go to the field's dispatchKeyEvent on the calling thread, bypassing the
            // wrapped connection.
            @Override
            public boolean sendKeyEvent(KeyEvent pEvent) {
                return mField.dispatchKeyEvent(pEvent);
            }
        }, lInfo);
        // Shows the input view with no flags and no result receiver.
        mMethod.showSoftInput(0, null);
        idle();
    }

    /**
     * Takes the first shown BaseKeyboardView in a depth-first walk, so a hidden keyboard view
     * elsewhere in the tree is skipped.
     */
    public BaseKeyboardView keyboardView() {
        return find(mIme.getWindow().getWindow().getDecorView(), BaseKeyboardView.class);
    }

    public CandidateView suggestions() {
        return (CandidateView) mIme.getWindow().getWindow().getDecorView().findViewById(R.id.candidates_view);
    }

    /** Taps the keys of pText: shift for capitals, the symbols layouts for the rest. */
    public void type(String pText) {
        for (char lChar : pText.toCharArray()) {
            // A letter missing from the current layout means another layout is up, so -2 is tapped
            // once to change it.
            if (Character.isLetter(lChar)) {
                if (key(Character.toLowerCase(lChar)) == null) {
                    tap(-2);
                }
                // Taps -1 until the shift state matches the letter's case; the cap of two taps
                // keeps a layout that never matches from looping forever.
                for (int i = 0; i < 2 && keyboardView().isShifted() != Character.isUpperCase(lChar); i++) {
                    tap(-1);
                }
                tap(Character.toLowerCase(lChar));
            } else if (key(lChar) != null) {
                tap(lChar);
            } else {
                // Otherwise -2 changes layout, -1 is tapped when the character is still missing,
                // and the last -2 changes layout again, e.g. for the '!' of the default text.
                tap(-2);
                if (key(lChar) == null) {
                    tap(-1);
                }
                tap(lChar);
                tap(-2);
            }
        }
    }

    /**
     * Matches on a key's first code only; keys with no codes are skipped, and null means the
     * current layout has no such key.
     */
    public SecureKeyboard.Key key(int pCode) {
        for (SecureKeyboard.Key lKey : ((SecureKeyboard) keyboardView().getKeyboard()).getKeys()) {
            if (lKey.codes != null && lKey.codes.length > 0 && lKey.codes[0] == pCode) {
                return lKey;
            }
        }
        return null;
    }

    /** A finger down and up on the key's centre, then the suggestions it started. */
    public void tap(int pCode) {
        SecureKeyboard.Key lKey = key(pCode);
        if (lKey == null) {
            // A negative code cast to char prints as a high, unreadable character.
            throw new AssertionError("No key for " + (char) pCode);
        }
        // The centre uses integer division, e.g. a key at x 0 and width 45 is touched at 22.
        touch(MotionEvent.ACTION_DOWN, lKey.x + lKey.width / 2, lKey.y + lKey.height / 2);
        touch(MotionEvent.ACTION_UP, lKey.x + lKey.width / 2, lKey.y + lKey.height / 2);
        idle();
    }

    /** A touch at (x, y) of the keyboard view, given to the window as a finger gives it. */
    public void touch(int pAction, int x, int y) {
        int[] lAt = new int[2];
        keyboardView().getLocationInWindow(lAt);
        // Down and event times are both 0; the position is the view's window offset plus (x, y),
        // e.g. a view at y 120 touched at y 30 gives window y 150.
        MotionEvent lEvent = MotionEvent.obtain(0, 0, pAction, lAt[0] + x, lAt[1] + y, 0);
        mIme.getWindow().getWindow().getDecorView().dispatchTouchEvent(lEvent);
        // Returns the event to the pool once it has been dispatched.
        lEvent.recycle();
    }

    /** Runs what the main thread and the service's suggestion thread have queued. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The suggestion thread is found by its name among all live threads and must be a
        // HandlerThread for its looper to be drained.
        for (Thread lThread : Thread.getAllStackTraces().keySet()) {
            if (lThread.getName().equals("Suggestions")) {
                shadowOf(((HandlerThread) lThread).getLooper()).idle();
            }
        }
        // The main looper is drained again for work the suggestion thread posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first with a parent before its children, so an outer match wins; a match that isn't
     * shown is searched inside rather than returned.
     */
    private static <T> T find(View pView, Class<T> pClass) {
        if (pClass.isInstance(pView) && pView.isShown()) {
            return pClass.cast(pView);
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                T lFound = find(((ViewGroup) pView).getChildAt(i), pClass);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /**
     * Tells the input method session of its selection changes, once per change of the main
     * thread's work, as the system's input method manager does.
     */
    class SelectionReportingField extends EditText {
        /**
         * The selection last reported, passed as the old selection in the next update; both start
         * at 0.
         */
        private int mStart, mEnd;
        /**
         * True while a report is posted, so several selection changes in one run of the main
         * thread give one update.
         */
        private boolean mPending;

        SelectionReportingField(Context pContext) {
            super(pContext);
        }

        @Override
        protected void onSelectionChanged(int pStart, int pEnd) {
            super.onSelectionChanged(pStart, pEnd);
            // Before the session exists, changes are not reported.
            if (mSession != null && !mPending) {
                mPending = true;
                // Posting defers the report until the current main-thread work is done, so it
                // reads the final selection and composing span.
                post(() -> {
                    mPending = false;
                    int lStart = getSelectionStart(), lEnd = getSelectionEnd();
                    // The composing span's start and end are -1 when there is no composing text.
                    mSession.updateSelection(mStart, mEnd, lStart, lEnd,
                            BaseInputConnection.getComposingSpanStart(getText()), BaseInputConnection.getComposingSpanEnd(getText()));
                    mStart = lStart;
                    mEnd = lEnd;
                });
            }
        }
    }
}
