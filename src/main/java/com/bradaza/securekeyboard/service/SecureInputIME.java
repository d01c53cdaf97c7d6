/*
 * An Android input method service that hosts one keyboard plugin at a time inside a holder view
 * and keeps a second, default plugin whose shift, mode and prediction state it always consults.
 * Key presses arrive through onKey and go first to a listener a plugin may install, then to the
 * current plugin, and only then to built-in handling of separators, delete, shift, close and
 * characters. Characters build up in the mCurrentWord composer, which is shown in the field as
 * composing text; suggestions for it are computed on a background thread and posted back.
 * onUpdateSelection records the cursor in mGlobalCursorStart and mGlobalCursorEnd and uses the
 * mExpectingSelectionUpdateBy deadline to tell cursor moves caused by the service's own edits from
 * moves made by the user. mInputView exists only after onCreateInputView, so most paths that touch
 * it check for null first.
 */
package com.bradaza.securekeyboard.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.anysoftkeyboard.base.dictionaries.WordComposer;
import com.anysoftkeyboard.dictionaries.ISoftKeyboardProvider;
import com.anysoftkeyboard.dictionaries.Suggest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.pridevik.Logger;
import com.bradaza.securekeyboard.KeyboardHolderView;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.RequestPermissionsActivity;
import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.base.ShortcutDetector;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiDataProvider;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiXmlLoader;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.plugins.PluginReloadEvent;
import com.bradaza.securekeyboard.service.plugins.PluginDisplayer;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.bradaza.securekeyboard.suggestions.EditingUtil;
import com.welvofen.kplugins.IKeyboard;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.language.Language;
import com.welvofen.kplugins.language.OnKeyListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives key presses from keyboard views as a KeyboardView action listener, serves as the
 * ServiceProxy that plugins call back into, and acts as the ISoftKeyboardProvider handed to the
 * Suggest engine.
 */
public class SecureInputIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, ServiceProxy, ISoftKeyboardProvider {

    /**
     * Minus one year in milliseconds, which is -31,536,000,000. SystemClock.uptimeMillis is never
     * below it, so once onUpdateSelection stores it, the next selection update counts as
     * unexpected unless an edit sets a new deadline first.
     */
    private static final long NEVER_TIME_STAMP = -365L * 24 * 60 * 60 * 1000;

    /**
     * Length of the window after the service's own edit during which a selection update is treated
     * as caused by that edit. For example, typing at uptime 10,000 sets a deadline of 11,500, so
     * an update at 10,040 is ignored for re-composing.
     */
    private static final long MAX_TIME_TO_EXPECT_SELECTION_UPDATE = 1500;
    private static final String LOG_TAG = SecureInputIME.class.getSimpleName();
    private KeyboardHolderView mInputView;
    private ControlView mControlView;
    private Handler mUIHandler = new Handler();

    private PluginHolder mCurPlugin, mDefaultPlugin;
    private List<Language> mLanguages;
    private Language mCurrentLanguage;
    private PluginDisplayer mPluginDisplayer;
    private TapticFeedbackHandler mTapticFeedback;
    private ShortcutDetector mShortcutDetector;

    /**
     * Built in onCreate from the word_separators resource with a space appended; isWordSeparator
     * and the previous-word lookups both rely on it.
     */
    private String mWordSeparators;

    private OnKeyListener mOnKeyListener;

    private Suggest mSuggestions;
    private WordComposer mCurrentWord;

   /**
    * Cleared in onStartInput when the input is not a restart, so meta state survives a restart of
    * the same field.
    */
   private long mMetaState;

    private InputMethodManager mInputMethodManager;

    /**
     * A deadline in uptime milliseconds. Starting at Long.MIN_VALUE means the first selection
     * update is handled as a user move.
     */
    private long mExpectingSelectionUpdateBy = Long.MIN_VALUE;

    /**
     * Reused output buffer for the holder's on-screen position in onComputeInsets, which avoids
     * allocating an array on every inset pass; index 1 holds the y coordinate.
     */
    final int[] mTmpLocation = new int[2];

    /**
     * Handler on the "Suggestions" background thread. updateCandidates creates it on first use,
     * and onDestroy quits its looper.
     */
    private Handler mHandler;

    /**
     * The word that replaced the typed one on the last commit, paired with mLastTypedWord so that
     * backspace can revert that correction.
     */
    private String mLastSuggestedWord;
    /**
     * What the user actually typed before the last commit. Typing a character or a separator
     * resets it to "", which disables the correction revert in handleBackspace.
     */
    private String mLastTypedWord;

    /**
     * Starts at 0, so the first onInitializeInterface passes the width to the plugin unless
     * getMaxWidth also returns 0.
     */
    private int mLastDisplayWidth;


    @Override
    public boolean onEvaluateFullscreenMode() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        getCurrentInputEditorInfo();

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first; its listener only logs when the previous run crashed.
        Crashlytics crashlyticsKit  = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .listener(new CrashlyticsListener() {
                            @Override
                            public void crashlyticsDidDetectCrashDuringPreviousExecution() {
                                Log.d("SecureInputIME", "crashlyticsDidDetectCrashDuringPreviousExecution");
                            }
                        })
                        .build())
                .build();
        Fabric.with(this, crashlyticsKit);

        mTapticFeedback = new TapticFeedbackHandler(this);
        mShortcutDetector = new ShortcutDetector(this);

        mDefaultPlugin = PluginManager.with(this).getStartPlugin();

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mWordSeparators = getResources().getString(R.string.word_separators);
        // Adding the space here makes ' ' a separator whatever the resource contains, which onKey
        // needs to commit words and to route the space through the shortcut detector.
        mWordSeparators += " "; // Add space as separator
        mSuggestions = new Suggest(this, this);
        mCurrentWord = new WordComposer();

        mCurPlugin = mDefaultPlugin;
        mControlView = new ControlView(this);
        mPluginDisplayer = new PluginDisplayer(this, mControlView, this);
        // Tapping a plugin icon logs the switch and then goes through applyPlugin, so the word
        // being composed is committed before the new plugin takes over.
        mPluginDisplayer.setListener(new PluginDisplayer.PluginDisplayerListener() {
            @Override
            public void onPluginClick(final PluginHolder pPluginHolder) {
                AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                        .putString("action", "Click")
                        .putString("label", pPluginHolder.getKeyboardPlugin().getName())
                        .putString("activity", "ChangePlugin"));
                applyPlugin(pPluginHolder);
            }
        });
        // Keeps the active plugin in step with language changes made elsewhere. Only the current
        // plugin is notified, and only a change of current language updates mCurrentLanguage.
        LanguagesProvider.get(this).setListener(new LanguagesProvider.Listener() {
            @Override
            public void onPickedLanguagesChanged() {
                mCurPlugin.getKeyboardPlugin().setLanguages(LanguagesProvider.get(SecureInputIME.this).getPickedLanguages());
            }

            @Override
            public void onCurrentLanguageChanged() {
                mCurrentLanguage = LanguagesProvider.get(SecureInputIME.this).getCurrentLanguage();
                mCurPlugin.getKeyboardPlugin().setCurrentLanguage(LanguagesProvider.get(SecureInputIME.this).getCurrentLanguage());
            }
        });
        mLanguages = LanguagesProvider.get(this).getPickedLanguages();
        mCurrentLanguage = LanguagesProvider.get(this).getCurrentLanguage();
        // mCurPlugin is taken from the start plugin again and applied, so the plugin is fully
        // wired (languages, skin, proxy) before any input starts.
        mCurPlugin = PluginManager.with(this).getStartPlugin();
        applyPlugin(mCurPlugin);
        // Registration lets onPluginReload receive PluginReloadEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes onCreate's registrations and ends the suggestions thread and the feedback sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LanguagesProvider.get(this).setListener(null);
        if (mHandler != null) {
            // Quitting the looper ends the "Suggestions" thread, and any suggestion runs still
            // queued on it are dropped.
            mHandler.getLooper().quit();
        }
        mTapticFeedback.release();
    }

    /**
     * Any reload event returns the keyboard to the default plugin through applyPlugin, so the
     * pending word is committed first.
     */
    @Subscribe
    public void onPluginReload(PluginReloadEvent pPluginReloadEvent) {
        applyPlugin(mDefaultPlugin);
    }

    @Override
    public void onInitializeInterface() {
        int displayWidth = getMaxWidth();
        if (displayWidth != mLastDisplayWidth) {
            mLastDisplayWidth = displayWidth;
            mCurPlugin.getKeyboardPlugin().setMaxWidth(displayWidth);
            mCurPlugin.getKeyboardPlugin().onInitializeInterface();
        }
    }

    @Override
    public View onCreateInputView() {
        View mainView = getLayoutInflater().inflate(R.layout.keyboard_input, null);
        if (mInputView != null) {
            mInputView.closing();
        }
        mInputView = (KeyboardHolderView) mainView.findViewById(R.id.keyboard_holder);
        mInputView.setOnKeyboardActionListener(this);
        // The holder's back button always returns to the default plugin and logs that as a plugin
        // change.
        mInputView.setOnBackPressedListener(new KeyboardHolderView.OnBackButtonPressed() {
            @Override
            public void onBackPressed() {
                AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                        .putString("action", "Click")
                        .putString("label", mDefaultPlugin.getKeyboardPlugin().getName())
                        .putString("activity", "ChangePlugin"));
                applyPlugin(mDefaultPlugin);
            }
        });

        PluginHolder lOldHolder = mCurPlugin;
        if (mCurPlugin != mDefaultPlugin) {
            mCurPlugin = null; // trick to do not call closing
            applyPlugin(mDefaultPlugin);
        }
        applyPlugin(lOldHolder);

        return mainView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        mSuggestions.setCorrectionMode(SettingsProvider.get(this).getBoolean("pref_auto_correction", true), true, 1, 2, 0);
        mSuggestions.load(mCurrentLanguage.getLocale());
        mCurrentWord.reset();
        updateCandidates();
        if (!restarting) {
            mMetaState = 0;
        }
        mCurPlugin.getKeyboardPlugin().onStartInput(attribute, restarting);
        mCurPlugin.getKeyboardPlugin().setImeOptions(getResources(), attribute.imeOptions);
    }


    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mCurrentWord.reset();
        mSuggestions.resetNextWordSentence();
        updateCandidates();
        setCandidatesViewShown(false);
        if (!mCurPlugin.getKeyboardPlugin().isPersisting()) {
            applyPlugin(PluginManager.with(this).getStartPlugin());
        }
        if (mInputView != null) {
            mInputView.closing();
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        mCurPlugin.getKeyboardPlugin().onStartInputView(attribute, restarting);
        mInputView.closing();
        InputMethodSubtype subtype = mInputMethodManager.getCurrentInputMethodSubtype();
        mInputView.setSubtypeOnSpaceKey(subtype);
        displayPlugins();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        AnalyticsManager.get().log(AnalyticsEvent.create("View")
                .putString("action", "Appear")
                .putString("label", "Keyboard"));
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        AnalyticsManager.get().log(AnalyticsEvent.create("View")
                .putString("action", "Disappear")
                .putString("label", "Keyboard"));
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        mInputView.setSubtypeOnSpaceKey(subtype);
    }

    @Override
    public void updateProgress(boolean pVisible, boolean pIndeterminate, int pProgress) {
        if (mInputView != null) {
            mInputView.updateProgress(pVisible, pIndeterminate, pProgress);
        }
    }

    /**
     * Last selection reported by the framework. The separator split, handleCharacter,
     * handleBackspace and moveCursor all compute new caret positions from these fields, and
     * handleBackspace also lowers them itself so that deletions made before the next report stay
     * consistent.
     */
    int mGlobalCursorStart;
    int mGlobalCursorEnd;
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        mGlobalCursorStart = newSelStart;
        mGlobalCursorEnd = newSelEnd;

        // The deadline is used once: the first update after an edit consumes it, whether or not it
        // arrived in time.
        boolean isExpectedEvent = SystemClock.uptimeMillis() < mExpectingSelectionUpdateBy;
        mExpectingSelectionUpdateBy = NEVER_TIME_STAMP;
        updateShiftKeyState(getCurrentInputEditorInfo());

        if (!isExpectedEvent) {
            Log.d("CursorPosition", "Updated cursor position to " + mGlobalCursorStart);
            if (newSelEnd != newSelStart) {
                mCurrentWord.reset();
                updateCandidates();
                getCurrentInputConnection().finishComposingText();
            } else {
                if (getCurrentInputConnection() != null) {
                    // Up to 10,000 characters on each side are read to find the word around the
                    // caret; both helpers return "" when there is no connection.
                    String beforeCursor = getTextBeforeCursor(10000);
                    String afterCursor = getTextAfterCursor(10000);
                    // Caret inside the current composing region: the composer's cursor becomes the
                    // offset into it. For example, candidates 10 to 15 with the caret at 12 give
                    // composer cursor 2.
                    if (newSelStart >= candidatesStart && newSelStart <= candidatesEnd) {
                        int lPosition = newSelEnd - candidatesStart;
                        mCurrentWord.setCursorPosition(lPosition);
                    } else {
                        // Re-composes only when there is text before the caret that does not end
                        // in a space, and either a word was being composed or non-blank text
                        // follows.
                        if (beforeCursor.length() != 0 && !beforeCursor.endsWith(" ") &&
                                (mCurrentWord.length() != 0 || afterCursor.trim().length() != 0)) {
                            // Splitting is on spaces only. Example: "hi wor|ld ok" gives
                            // last-before "wor" and first-after "ld", so the word is "world" with
                            // composer cursor 3. If text after the caret starts with a space, the
                            // first piece is "", so only "wor" is used. " ".split(" ") yields an
                            // empty array, hence the length check.
                            String[] lBeforeSplit = beforeCursor.split(" ");
                            String[] lAfterSplit = afterCursor.split(" ");
                            String word = lBeforeSplit[lBeforeSplit.length - 1] +
                                    (lAfterSplit.length == 0 ? "" : lAfterSplit[0]);
                            mCurrentWord.set(word);
                            mCurrentWord.setCursorPosition(lBeforeSplit[lBeforeSplit.length - 1].length());
                            // EditingUtil reports -1 when the caret position is unknown; the
                            // composer is still set, but no composing region is marked in the
                            // field.
                            int cursorPosition = EditingUtil.getCursorPosition(getCurrentInputConnection());
                            if (cursorPosition != -1) {
                                // Region starts at the caret minus the part before it and ends
                                // past the part after it. With the caret at 20, "wor" and "ld"
                                // give a region of 17 to 22.
                                int lStart = cursorPosition - lBeforeSplit[lBeforeSplit.length - 1].length();
                                int lLenAfter = lAfterSplit.length == 0 ? 0 : lAfterSplit[0].length();
                                getCurrentInputConnection().setComposingRegion(lStart, cursorPosition + lLenAfter);
                            }
                            updateCandidates();
                        } else {
                            mCurrentWord.reset();
                            mSuggestions.resetNextWordSentence();
                            InputConnection ic = getCurrentInputConnection();
                            if (ic != null) {
                                ic.finishComposingText();
                            }
                            updateCandidates();
                        }
                    }
                }
            }
        }
    }

    @NonNull
    private String getTextBeforeCursor(int pCount) {
        String beforeCursor;
        if (getCurrentInputConnection() == null) {
            beforeCursor = "";
        } else {
            CharSequence lBefore = getCurrentInputConnection().getTextBeforeCursor(pCount, 0);
            beforeCursor = lBefore == null ? "" : lBefore.toString();
        }
        return beforeCursor;
    }

    @NonNull
    private String getTextAfterCursor(int pCount) {
        String afterCursor;
        if (getCurrentInputConnection() == null) {
            afterCursor = "";
        } else {
            CharSequence lAfter = getCurrentInputConnection().getTextAfterCursor(pCount, 0);
            afterCursor = lAfter == null ? "" : lAfter.toString();
        }
        return afterCursor;
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        mCurPlugin.getKeyboardPlugin().onDisplayCompletions(completions);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && mInputView != null) {
                    if (mInputView.handleBack()) {
                        handled = true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                return false;
            case KeyEvent.KEYCODE_DEL:
                if (mCurrentWord.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    handled = true;
                }
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A null event is reported as handled; otherwise the default handling decides.
        return event == null ? true : super.onKeyUp(keyCode, event);
    }

    /**
     * Does nothing when no word is composing. It commits the preferred word when the suggestion
     * step set one and records the typed and suggested pair for backspace revert; otherwise it
     * commits the typed word. The composer and the strip are then cleared.
     */
    private void commitTyped(InputConnection inputConnection) {
        if (mCurrentWord.length() > 0) {
            if (!TextUtils.isEmpty(mCurrentWord.getPreferredWord())) {
                mLastTypedWord = mCurrentWord.getTypedWord().toString();
                mLastSuggestedWord = mCurrentWord.getPreferredWord().toString();
                inputConnection.commitText(mCurrentWord.getPreferredWord(), 1);
            } else {
                inputConnection.commitText(mCurrentWord.getTypedWord(), 1);
            }
            mSuggestions.resetNextWordSentence();
            mCurrentWord.reset();
            updateCandidates();
        }
    }

    /**
     * The default plugin is updated even when another plugin is current, because isShifted and
     * handleCharacter read shift from the default plugin.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        mCurPlugin.getKeyboardPlugin().updateShiftKeyState(attr);
        if (mCurPlugin != mDefaultPlugin) {
            mDefaultPlugin.getKeyboardPlugin().updateShiftKeyState(attr);
        }
    }

    private boolean isAlphabet(int code) {
         return Character.isLetter(code);
    }

    /**
     * Sends a press and release pair, which is what the application sees as a single hardware key
     * stroke.
     */
    private void keyDownUp(int keyEventCode) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            currentInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }

    /**
     * '\n' becomes an Enter key event, digits become key events with the matching digit code ('7'
     * is 55, so 55 - '0' + KEYCODE_0 gives KEYCODE_7), and any other code is committed as one
     * character.
     */
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    if (getCurrentInputConnection() != null) {
                        getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                    }
                }
                break;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mOnKeyListener != null && mOnKeyListener.onKey(primaryCode, keyCodes)) {
            Log.d(LOG_TAG, "onKey handled by listener!");
            mDefaultPlugin.getKeyboardPlugin().updateShiftKeyState(null);
        } else if (mCurPlugin.getKeyboardPlugin().handleOnKey(primaryCode, keyCodes)) {
            mDefaultPlugin.getKeyboardPlugin().updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (getCurrentInputConnection() != null) {
            if (isWordSeparator(primaryCode)) {
                mLastTypedWord = "";
                InputConnection ic;
                // Committing the word and the separator moves the caret, so the resulting
                // selection update is marked as expected and does not re-compose the word.
                mExpectingSelectionUpdateBy = SystemClock.uptimeMillis()
                        + MAX_TIME_TO_EXPECT_SELECTION_UPDATE;

                if (mCurrentWord.length() > 0 && getCurrentInputConnection() != null) {
                    // The caret sits inside the composed word, so the separator splits it. The
                    // text returned by resetToAfterCursor, a space and the composer's remaining
                    // typed word are committed in one batch, and the caret is placed one past the
                    // old global cursor, just after the space; for example, 12 becomes 13. The
                    // early return keeps the separator from being sent a second time.
                    if (mCurrentWord.cursorPosition() != mCurrentWord.length()) {
                        mCurrentWord.add(' ', new int[]{ 32 });
                        updateShiftKeyState(getCurrentInputEditorInfo());
                        getCurrentInputConnection().beginBatchEdit();
                        CharSequence before = mCurrentWord.resetToAfterCursor();
                        getCurrentInputConnection().commitText(before, 1);
                        getCurrentInputConnection().commitText(" ", 1);
                        getCurrentInputConnection().commitText(mCurrentWord.getTypedWord(), 1);
                        getCurrentInputConnection().setSelection(mGlobalCursorStart + 1, mGlobalCursorStart + 1);
                        getCurrentInputConnection().endBatchEdit();
                        mCurrentWord.reset();
                        updateCandidates();
                        return;

                    } else {
                        // A word committed as typed, with no correction chosen, is learned in
                        // lower case into the user dictionary.
                        if (mCurrentWord.getTypedWord().equals(mCurrentWord.getPreferredWord())) {
                            mSuggestions.
                                    addWordToUserDictionary(mCurrentWord.getTypedWord().toString().toLowerCase());
                        }
                        commitTyped(getCurrentInputConnection());
                    }
                }
                // A space is sent only if the shortcut detector's handleSpace returns true; other
                // separators are always sent.
                if (primaryCode == ' ') {
                    if (mShortcutDetector.handleSpace(this)) {
                        sendKey(primaryCode);
                    }
                } else {
                    sendKey(primaryCode);
                }
                updateShiftKeyState(getCurrentInputEditorInfo());
                // Turns "word ." into "word. ": when the two characters before the caret are a
                // space and the period just typed, both are deleted and ". " is inserted in one
                // batch edit.
                if (primaryCode == '.') {
                    String before = getTextBeforeCursor(2);
                    if (before.equals(" .")) {
                        ic = getCurrentInputConnection();
                        ic.beginBatchEdit();
                        handleBackspace();
                        handleBackspace();
                        onText(". ");
                        ic.endBatchEdit();
                    }
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                handleClose();
            } else if (primaryCode == BaseKeyboardView.KEYCODE_LANGUAGE_SWITCH) {
                // ignored here
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
                mDefaultPlugin.getKeyboardPlugin().changeMode(primaryCode, keyCodes);
                if (mCurPlugin != mDefaultPlugin) {
                    mCurPlugin.getKeyboardPlugin().changeMode(primaryCode, keyCodes);
                }
                mInputView.postInvalidate();
            } else {
                // Codes the current plugin's handleKey does not consume are treated as characters
                // of the word.
                if (!mCurPlugin.getKeyboardPlugin().handleKey(primaryCode, keyCodes)) {
                    handleCharacter(primaryCode, keyCodes);
                }
            }
        }
    }


    @Override
    public void setCandidatesViewVisible(boolean visible) {
        mCurPlugin.getKeyboardPlugin().setCandidatesViewShown(visible);
        if (mInputView != null) {
            mInputView.setToolbarVisible(mCurPlugin.getKeyboardPlugin().isToolbarVisible());
        }
    }

    /**
     * Switches the active plugin and rebuilds the holder's content. mCurPlugin may be null here
     * (onCreateInputView does that) and mInputView may be null (from onCreate), so both are
     * checked. Re-applying the default plugin closes it first, which resets it. The plugin is
     * wired to the service, languages and skin before its views are created, and its onStartInput
     * is replayed with the current editor so that a plugin switched in mid-field sees that field.
     */
    public void applyPlugin(PluginHolder pPlugin) {
        updateProgress(false, false, 0);
        // The word being typed is finished before another plugin writes to the field.
        if (getCurrentInputConnection() != null) {
            commitTyped(getCurrentInputConnection());
        }
        if (mCurPlugin != null && mCurPlugin != mDefaultPlugin) {
            mCurPlugin.getKeyboardPlugin().closing();
        }
        if (pPlugin == mDefaultPlugin && mDefaultPlugin.getKeyboardPlugin() != null) {
            mDefaultPlugin.getKeyboardPlugin().closing();
        }
        mCurPlugin = pPlugin;
        mCurPlugin.getKeyboardPlugin().setPopupParent(mInputView);
        mCurPlugin.getKeyboardPlugin().setServiceImeProxy(this);
        mCurPlugin.getKeyboardPlugin().setLanguages(LanguagesProvider.get(this).getPickedLanguages());
        mCurPlugin.getKeyboardPlugin().setCurrentLanguage(mCurrentLanguage);
        mCurPlugin.getKeyboardPlugin().onInitializeInterface();
        mCurPlugin.getKeyboardPlugin().setSkin(SkinManager.get(this).getCurrentSkin());
        mCurPlugin.getKeyboardPlugin().setInputIme(this);

        // if plugin does not provide own keyboard layout than we use default layout
        IKeyboard lKeyboard = pPlugin.getKeyboardPlugin().getKeyboard();
        // The chosen keyboard is used only for its height when the input view is placed in the
        // holder.
        if (lKeyboard == null) {
            lKeyboard = mDefaultPlugin.getKeyboardPlugin().getKeyboard();
        }

        // Each view can be null; a null view leaves that area of the cleared holder empty.
        View kbView = pPlugin.getKeyboardPlugin().onCreateView(IKeyboardPlugin.LayoutType.INPUT);
        View suggestionView = pPlugin.getKeyboardPlugin().onCreateView(IKeyboardPlugin.LayoutType.SUGGESTION);
        View toolbarView = pPlugin.getKeyboardPlugin().onCreateView(IKeyboardPlugin.LayoutType.TOOLBAR);
        displayPlugins();
        if (getCurrentInputEditorInfo() != null) {
            pPlugin.getKeyboardPlugin().setImeOptions(getResources(), getCurrentInputEditorInfo().imeOptions);
        }
        if (mInputView != null) {
            // Holder is cleared, the outgoing plugin's tutorial too, before new views are set, and
            // the back button is shown only while a non-default plugin is active.
            mInputView.clear();
            mInputView.hideTutorial();
            mInputView.setWholeBG(SkinManager.get(this).getCurrentSkin().getWholeBackground());
            mInputView.showBackButton(mCurPlugin != mDefaultPlugin);
            if (kbView != null) {
                mInputView.setKeyboardView(kbView, lKeyboard.getHeight());
            }
            if (toolbarView != null) {
                mInputView.setToolbarView(toolbarView);
            }
            if (suggestionView != null) {
                mInputView.setSuggestionView(suggestionView);
            }
        }
        if (getCurrentInputEditorInfo() != null) {
            mCurPlugin.getKeyboardPlugin().onStartInput(getCurrentInputEditorInfo(), false);
        }
        if (mInputView != null) {
            mInputView.setToolbarVisible(mCurPlugin.getKeyboardPlugin().isToolbarVisible());
            mInputView.setSkin(SkinManager.get(this).getCurrentSkin());
        }
        mCurPlugin.getKeyboardPlugin().pluginApplied();
    }

    /**
     * The shared control view is removed from any previous parent before it is handed to the
     * current plugin, because Android refuses to add a view that already has a parent.
     */
    private void displayPlugins() {
        mPluginDisplayer.display(mCurPlugin, SkinManager.get(this).getCurrentSkin());
        mControlView.setSkin(SkinManager.get(this).getCurrentSkin());
        mPluginDisplayer.setSkin(SkinManager.get(this).getCurrentSkin());
        if (mControlView.getParent() != null) {
            ViewGroup lViewGroup = (ViewGroup) mControlView.getParent();
            lViewGroup.removeView(mControlView);
        }
        mCurPlugin.getKeyboardPlugin().setControlView(mControlView);
    }


    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
            if (mCurrentWord.length() > 0) {
                commitTyped(ic);
            }
            ic.commitText(text, 1);
            ic.endBatchEdit();
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }

    /**
     * Suggestions are computed on a lazily started "Suggestions" HandlerThread, created once and
     * reused. Results are posted back to the UI handler. An empty word, or a field without
     * prediction (a password, for example), clears suggestions synchronously.
     */
    private void updateCandidates() {
        // While the plugin is showing the application's completions, the suggestion strip is left
        // untouched.
        if (!mCurPlugin.getKeyboardPlugin().isCompletionOn()) {
            // Prediction is read from the default plugin even when another plugin is current.
            if (mCurrentWord.length() > 0 && mDefaultPlugin.getKeyboardPlugin().isPredictionOn()) {
                if (mHandler == null) {
                    HandlerThread lHandlerThread = new HandlerThread("Suggestions");
                    lHandlerThread.start();
                    mHandler = new Handler(lHandlerThread.getLooper());
                }
                // The suggestion thread works on a copy of the word; the composer itself is read
                // and changed on the main thread only.
                final WordComposer lWord = new WordComposer();
                lWord.set(mCurrentWord.getTypedWord());
                lWord.setFirstCharCapitalized(mCurrentWord.isFirstCharCapitalized());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentInputConnection() != null) {
                            if (lWord.length() > 0) {
                                EditingUtil.getPreviousWord(getCurrentInputConnection(), mWordSeparators);
                                List<CharSequence> lSuggestions = new ArrayList<>();
                                try {
                                    // An exception from the engine leaves the list empty, which
                                    // later gives a null preferred word.
                                    List<CharSequence> lAllSuggestions = mSuggestions.getSuggestions(lWord, true, SettingsProvider.get(SecureInputIME.this).getBoolean("pref_name_autocapitalization", true));
                                    lSuggestions.addAll(lAllSuggestions);
                                } catch (Exception e) {
                                }
                                boolean correctionAvailable = mSuggestions.hasMinimalCorrection();

                                CharSequence typedWord = lWord.getTypedWord();

                                boolean valid = mSuggestions.isValidWord(typedWord);

                                // A correction is allowed when the engine found a minimal
                                // correction or the typed word is valid, but never for
                                // mostly-capital words or when auto-correction is off.
                                correctionAvailable |= valid;
                                correctionAvailable &= !lWord.isMostlyCaps();
                                correctionAvailable &= SettingsProvider.get(SecureInputIME.this).getBoolean("pref_auto_correction", true);

                                final CharSequence lPreferredWord;
                                if (lSuggestions.size() > 0) {
                                    // The top suggestion wins only when a correction is allowed
                                    // and the typed word is not valid. For example, "teh" with
                                    // suggestions ["the", ...] prefers "the", while a valid "the"
                                    // keeps the typed word. With no suggestions, the preferred
                                    // word is null and commitTyped falls back to the typed word.
                                    if (correctionAvailable && !valid && lSuggestions.size() > 0) {
                                        lPreferredWord = lSuggestions.get(0);
                                    } else {
                                        // preferred word is the typed word
                                        lPreferredWord = typedWord;
                                    }
                                } else {
                                    lPreferredWord = null;
                                }
                                List<EmojiXmlLoader.Emoji> lEmojis = new ArrayList<>();
                                if (SettingsProvider.get(SecureInputIME.this).getBoolean("pref_emoji_suggestions", false)) {
                                    lEmojis.addAll(EmojiDataProvider.get(SecureInputIME.this)
                                            .search(lWord.getTypedWord().toString(), true));
                                }
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Kept only while the composer still holds the word the
                                        // suggestions are for; the typed word stays the live one.
                                        if (TextUtils.equals(mCurrentWord.getTypedWord(), typedWord)) {
                                            // Identity comparison: when the preferred word is the
                                            // snapshot's own typed word, the composer's live typed
                                            // word is stored instead.
                                            mCurrentWord.setPreferredWord(lPreferredWord == typedWord ? mCurrentWord.getTypedWord() : lPreferredWord);
                                        }
                                        // up to 3 word suggestions followed by up to 3 emojis
                                        List<CharSequence> lCharSequences = new ArrayList<>();
                                        for (int i = 0; i < 3 && i < lSuggestions.size(); i++) {
                                            lCharSequences.add(lSuggestions.get(i));
                                        }
                                        for (int i = 0; i < 3 && i < lEmojis.size(); i++) {
                                            lCharSequences.add(lEmojis.get(i).getValue());
                                        }
                                        setSuggestions(lCharSequences, true, true);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                setSuggestions(null, false, false);
            }
        }
    }

    @Override
    public void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid) {
        if (suggestions != null && suggestions.size() > 0) {
            mCurPlugin.getKeyboardPlugin().setCandidatesViewShown(true);
        } else {
            mCurPlugin.getKeyboardPlugin().setCandidatesViewShown(false);
        }
        if (mInputView != null) mInputView.setToolbarVisible(mCurPlugin.getKeyboardPlugin().isToolbarVisible());
        mCurPlugin.getKeyboardPlugin().setSuggestions(suggestions, completions, typedWordValid, mCurrentWord.getPreferredWord());
    }

    /**
     * Four cases, decided by the composer length. With more than one character and the cursor past
     * 0, the composer drops a character and the field's composing text and selection follow. With
     * the composer cursor at 0, a plain delete key is sent. With exactly one character, the
     * composing text is cleared. With no word, the last auto-correction may be reverted. Whenever
     * a delete key event went to the field, the word before the caret is composed again.
     */
    private void handleBackspace() {
        mExpectingSelectionUpdateBy = SystemClock.uptimeMillis() + MAX_TIME_TO_EXPECT_SELECTION_UPDATE;
        boolean handlePrevWord = true;
        final int length = mCurrentWord.length();
        // Read before deleting, so the shift state below follows the character that is being
        // removed.
        String lastCharacter = getTextBeforeCursor(1);
        if (length > 1) {
            if (mCurrentWord.cursorPosition() > 0) {
                mCurrentWord.deleteLast();
                getCurrentInputConnection().setComposingText(mCurrentWord.getTypedWord(), 1);
                handlePrevWord = false;
                updateCandidates();

                // Moves the recorded selection back one, for example 8 to 7, so the setSelection
                // below and any further edits before the framework reports agree with the
                // shortened word.
                mGlobalCursorStart--;
                mGlobalCursorEnd--;
                getCurrentInputConnection().setSelection(mGlobalCursorStart, mGlobalCursorEnd);
            } else {
                sendBackspace();
            }
        } else if (length > 0) {
            mCurrentWord.reset();
            // Committing an empty string replaces the one-character composing text, which removes
            // it from the field.
            getCurrentInputConnection().commitText("", 0);
            handlePrevWord = false;
            updateCandidates();
            // remove suggestions
        } else if (!TextUtils.isEmpty(mLastTypedWord) &&
                SettingsProvider.get(this).getBoolean("pref_backspace_cancel_correction", false)) {
            // Revert example: "teh" was committed as "the" and the caret is at 20. If the three
            // characters before it are "the", the region 17 to 20 is replaced by composing "teh".
            // If they end in a space ("he "), the region starts one further back, at 16, so the
            // trailing space goes too. Both fields are cleared afterwards, so a second backspace
            // deletes normally.
            final int cursor = mGlobalCursorStart;
            final String beforeCursor = getTextBeforeCursor(mLastSuggestedWord.length());

            getCurrentInputConnection().beginBatchEdit();
            if (beforeCursor.equals(mLastSuggestedWord)) {
                getCurrentInputConnection().setComposingRegion(cursor - mLastSuggestedWord.length(), cursor);
                getCurrentInputConnection().setComposingText(mLastTypedWord, 1);
            } else if (beforeCursor.endsWith(" ")){
                getCurrentInputConnection().setComposingRegion(cursor - mLastSuggestedWord.length() - 1, cursor);
                getCurrentInputConnection().setComposingText(mLastTypedWord, 1);
            } else {
                sendBackspace();
            }
            getCurrentInputConnection().endBatchEdit();
            mLastSuggestedWord = "";
            mLastTypedWord = "";
        } else {
            sendBackspace();
        }

        if (handlePrevWord) {
            CharSequence prevWord = EditingUtil.getLastWord(getCurrentInputConnection(), mWordSeparators);
            String last = getTextBeforeCursor(1);

            // resume composing the previous word when the cursor is right after it
            if (mDefaultPlugin.getKeyboardPlugin().isPredictionOn() && !last.equals(" ")
                    && !last.endsWith("\n")) {
                if (!TextUtils.isEmpty(prevWord)) {
                    mCurrentWord.reset();
                    mCurrentWord.set(prevWord);
                    int cursorPosition = EditingUtil.getCursorPosition(getCurrentInputConnection());
                    if (cursorPosition != -1) {
                        int lStart = cursorPosition - prevWord.length();
                        getCurrentInputConnection().setComposingRegion(lStart, cursorPosition);
                        updateCandidates();
                    }
                }
            }
        }

        // With the preference on, deleting "A" turns shift on and deleting "a" turns it off;
        // otherwise the shift state follows the editor's own rules.
        if (lastCharacter.length() > 0 &&
                SettingsProvider.get(this).getBoolean("pref_backspace_revert_shift", true)) {
            if (Character.isUpperCase(lastCharacter.charAt(0))) {
                mCurPlugin.getKeyboardPlugin().setShifted(true);
            } else {
                mCurPlugin.getKeyboardPlugin().setShifted(false);
            }
        } else {
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }

    /**
     * Shift is toggled on the default plugin always and on the current one too when different, so
     * the two never disagree.
     */
    private void handleShift() {
        mDefaultPlugin.getKeyboardPlugin().handleShift();
        if (mCurPlugin != mDefaultPlugin) {
            mCurPlugin.getKeyboardPlugin().handleShift();
        }
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {
        // Upper-casing happens only while the input view is shown and the default plugin is
        // shifted. A word's first letter typed under shift marks the composer as
        // first-capitalized, and the flag stays set for later letters.
        mExpectingSelectionUpdateBy = SystemClock.uptimeMillis() + MAX_TIME_TO_EXPECT_SELECTION_UPDATE;
        mLastTypedWord = "";
        if (isInputViewShown()) {
            if (mDefaultPlugin.getKeyboardPlugin().isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }

        boolean firstCap;
        if (mCurrentWord.length() == 0 && mDefaultPlugin.getKeyboardPlugin().isShifted()) {
            firstCap = true;
        }
        else {
            firstCap = false;
        }

        mCurrentWord.add((char) primaryCode, keyCodes);
        mCurrentWord.setFirstCharCapitalized(mCurrentWord.isFirstCharCapitalized() || firstCap);

        final InputConnection ic = getCurrentInputConnection();
        int cursorPosition;


        if (ic != null) {
            ic.beginBatchEdit();
            ic.setComposingText(mCurrentWord.getTypedWord(), 1);
            Log.d("CursorPosition", "Update cursor position to " + (
                    mGlobalCursorStart + 1) + " word lengh: " + mCurrentWord.length());

            // When typing inside the word, the caret is moved one past the last reported selection
            // end, for example from 103 to 104. At the end of the word it is left where
            // setComposingText put it, which the -1 value skips.
            if (mCurrentWord.cursorPosition() != mCurrentWord.length()) {
                cursorPosition = mGlobalCursorEnd + 1;
            } else {
                cursorPosition = -1;
            }

            // move the cursor only when typing inside the word
            if (cursorPosition > 0) {
                ic.setSelection(cursorPosition, cursorPosition);
            }
            ic.endBatchEdit();
        }
        updateCandidates();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    /**
     * Commits the pending word, asks the framework to hide the window, then closes the holder.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        mInputView.closing();
    }

    @Override
    public IBinder getToken() {
        Dialog dialog = getWindow();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                return window.getAttributes().token;
            }
        }
        return null;
    }

    @Override
    public void showSwitchInputMethod() {
        mInputMethodManager.showInputMethodPicker();
    }


    /**
     * Set by plugins; onKey consults it first for every key.
     */
    @Override
    public synchronized void setOnKeyListener(OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    @Override
    public boolean isShifted() {
        return mDefaultPlugin.getKeyboardPlugin().isShifted();
    }

    @Override
    public void setToolbarBackVisible(boolean pVisible) {
        mInputView.setToolbarBackVisible(pVisible);
    }

    @Override
    public void onFinishPlugin(IKeyboardPlugin pPlugin) {
        if (pPlugin == mCurPlugin.getKeyboardPlugin()) {
            AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                    .putString("action", "Click")
                    .putString("label", mDefaultPlugin.getKeyboardPlugin().getName())
                    .putString("activity", "ChangePlugin"));
            applyPlugin(mDefaultPlugin);
        }
    }


    private String getWordSeparators() {
        return mWordSeparators;
    }

    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    public void pickDefaultCandidate() {
        pickSuggestionManually(0);
    }

    @Override
    public void pickSuggestionManually(int index) {

        CompletionInfo[] completions = mCurPlugin.getKeyboardPlugin().getCompletions();
        if (mCurPlugin.getKeyboardPlugin().isCompletionOn() && completions != null && index >= 0 && index < completions.length) {
            CompletionInfo ci = completions[index];
            getCurrentInputConnection().commitCompletion(ci);
            mCurPlugin.getKeyboardPlugin().clearCandidatesView();
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (mCurrentWord.length() > 0) {
            mLastTypedWord = mCurrentWord.getTypedWord().toString();
            mSuggestions.addWordToUserDictionary(mCurPlugin.getKeyboardPlugin().getSuggestion(index).toString().toLowerCase());
            mCurrentWord.setPreferredWord(mCurPlugin.getKeyboardPlugin().getSuggestion(index));
            mLastSuggestedWord = mCurrentWord.getPreferredWord().toString();
            commitTyped(getCurrentInputConnection());
            mCurrentWord.reset();
            mSuggestions.resetNextWordSentence();
        } else {
            mCurPlugin.getKeyboardPlugin().setCandidatesViewShown(false);
            setCandidatesViewShown(false);
        }
        getCurrentInputConnection().getTextAfterCursor(1, 0);

        getCurrentInputConnection().commitText("", 2);

    }

    @Override
    public void swipeRight() {
        if (mCurPlugin.getKeyboardPlugin().isCompletionOn()) {
            pickDefaultCandidate();
        }
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeDown() {
        handleClose();
    }

    @Override
    public void swipeUp() {
        //empty
    }

    @Override
    public void onPress(int primaryCode) {
        //empty
    }

    @Override
    public void onRelease(int primaryCode) {
        //empty
    }

    @Override
    public void onChangeLanguage(Language pLanguage) {
        LanguagesProvider.get(this).changeCurrentLanguage(pLanguage);
        mCurrentLanguage = pLanguage;
        mDefaultPlugin.getKeyboardPlugin().setCurrentLanguage(mCurrentLanguage);
        if (mCurPlugin != mDefaultPlugin) {
            mCurPlugin.getKeyboardPlugin().setCurrentLanguage(mCurrentLanguage);
        }
        Logger.d("Language updated to: %s", mCurrentLanguage.getLocale().toString());
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", mCurrentLanguage.getLocale().toString())
                .putString("activity", "ChangeLanguage"));
        updateShiftKeyState(getCurrentInputEditorInfo());
        mSuggestions.load(mCurrentLanguage.getLocale());
    }

    @Override
    public void sendBackspace() {
        keyDownUp(KeyEvent.KEYCODE_DEL);
    }

    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {

        int[] loc = mTmpLocation;
        mInputView.getRealLocation(loc);

        // Always force the calculated window visible height.
        outInsets.contentTopInsets = loc[1];
        outInsets.visibleTopInsets = loc[1];

        // touchable area is the visible area
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_VISIBLE;
        outInsets.touchableRegion.setEmpty();
    }

    @Override
    public void refreshPluginIcons() {
        mPluginDisplayer.refreshIcons();
    }

    @Override
    public void showTutorial(boolean pShow) {
        if (pShow) {
            View tutorialView = mCurPlugin.getKeyboardPlugin().onCreateView(IKeyboardPlugin.LayoutType.TUTORIAL);
            if (tutorialView != null && mInputView != null) {
                mInputView.showTutorial(tutorialView);
            }
        } else {
            if (mInputView != null) {
                mInputView.hideTutorial();
            }
        }
    }

    /**
     * Matches the enabled list against the system's default-input-method setting, ignoring case;
     * returns -1 when no entry matches.
     */
    private int getCurrentInputMethodIndex(List<InputMethodInfo> enabledImList) {
        String current = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        int currentIndex = -1;

        for (int i = 0; i < enabledImList.size(); i++) {
            if (enabledImList.get(i).getId().equalsIgnoreCase(current)) {
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Switches to the next enabled input method, wrapping at the end; for example, with 3 enabled
     * and the current one at index 2, index 0 is chosen. Nothing happens with a single enabled
     * method or when the current one cannot be found.
     */
    public void onSwipeLeft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = getWindow().getWindow().getAttributes().token;
        List<InputMethodInfo> enabledImList = imm.getEnabledInputMethodList();
        if (enabledImList.size() != 1) {
            int currIndex = getCurrentInputMethodIndex(enabledImList);
            if (currIndex != -1) {
                // Go to next IM in list
                int newIndex = currIndex + 1;
                if (newIndex >= enabledImList.size()) {
                    newIndex = 0;
                }
                imm.setInputMethod(token, enabledImList.get(newIndex).getId());
            }
        }
    }

    /**
     * Mirror of onSwipeLeft: moves to the previous enabled method, wrapping from index 0 to the
     * last.
     */
    public void onSwipeRight() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder token = getWindow().getWindow().getAttributes().token;
        List<InputMethodInfo> enabledImList = imm.getEnabledInputMethodList();
        if (enabledImList.size() != 1) {
            int currIndex = getCurrentInputMethodIndex(enabledImList);
            if (currIndex != -1) {
                // Go to previous IM in list
                int newIndex = currIndex - 1;
                if (newIndex < 0) {
                    newIndex = enabledImList.size() - 1;
                }
                imm.setInputMethod(token, enabledImList.get(newIndex).getId());
            }
        }
    }

    public void onSwipeTop() {
        // Empty
    }

    public void onSwipeBottom() {
        // Empty
    }

    @Override
    public WordComposer getCurrentWord() {
        return mCurrentWord;
    }

    @Override
    public int getAutoDictionaryInsertionThreshold() {
        return 9;
    }

    /**
     * Refuses every word; learning goes through the Suggest engine's user dictionary instead.
     */
    @Override
    public boolean addWordToDictionary(String pWordToAdd) {
        return false;
    }

    @Override
    public void performKeyFeedback() {
        mTapticFeedback.perform();
    }

    @Override
    public void moveCursor(int pDiff) {
        InputConnection ic = getCurrentInputConnection();
        ic.setSelection(mGlobalCursorStart + pDiff, mGlobalCursorEnd + pDiff);
    }

    @Override
    public void requestRuntimePermission(String[] permissions) {
        Intent perm = new Intent(this, RequestPermissionsActivity.class);
        perm.putExtra("extra_permission_name", permissions);
        perm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(perm);
    }

    @Override
    public SharedPreferences getPreferences(IKeyboardPlugin pKeyboardPlugin) {
        return PluginManager.with(this).getPreferences(pKeyboardPlugin);
    }

    @Override
    public void updateToolbarVisible() {
        if (mInputView != null) {
            mInputView.setToolbarVisible(mCurPlugin.getKeyboardPlugin().isToolbarVisible());
        }
    }
}
