/*
 * Declares what a keyboard plugin can ask of the host input service. This covers the toolbar, the
 * candidate view, suggestions and a progress display. It also covers cursor moves, backspace and
 * key feedback, the current input connection and editor info, per-plugin preferences and runtime
 * permission requests. Because it extends KeyboardView.OnKeyboardActionListener, any
 * implementation also receives the key actions of a KeyboardView. A plugin identifies itself by
 * passing its IKeyboardPlugin to onFinishPlugin and getPreferences.
 */
package com.welvofen.kplugins;

import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.welvofen.kplugins.language.Language;
import com.welvofen.kplugins.language.OnKeyListener;

import java.util.List;

public interface ServiceProxy extends KeyboardView.OnKeyboardActionListener {

    void updateToolbarVisible();

    void setToolbarBackVisible(boolean pVisible);

    void showSwitchInputMethod();

    void refreshPluginIcons();

    void setOnKeyListener(OnKeyListener pKeyListener);

    InputConnection getCurrentInputConnection();

    void performKeyFeedback();

    EditorInfo getCurrentInputEditorInfo();

    boolean isFullscreenMode();

    IBinder getToken();

    boolean isShifted();

    void moveCursor(int pWhere);

    void showTutorial(boolean pShow);

    void setCandidatesViewVisible(boolean pVisible);

    void onFinishPlugin(IKeyboardPlugin pKeyboardPlugin);

    void onChangeLanguage(Language language);

    void sendBackspace();

    void setSuggestions(List<CharSequence> pSuggestions, boolean pMultiWords, boolean pIsDefaultLangBased);

    void updateProgress(boolean pShow, boolean pUp, int pValue);

    void pickSuggestionManually(int pIndex);

    SharedPreferences getPreferences(IKeyboardPlugin pKeyboardPlugin);

    void requestRuntimePermission(String[] permissions);
}
