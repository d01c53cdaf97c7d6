/*
 * Contract between the keyboard host and a plugin. The host hands over session objects (input
 * method service, proxy, skin, languages, popup parent, control view) and forwards input
 * lifecycle, key, shift and suggestion events. It also asks the plugin for views by LayoutType,
 * for a keyboard and for a settings page. The listener methods let settings pages reach the host
 * through IPluginListener. BaseKeyboardPlugin gives no-op defaults for every method.
 */
package com.welvofen.kplugins;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.welvofen.kplugins.language.Language;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.List;

public interface IKeyboardPlugin {

	boolean isSupportsToolbarIconTint();

	boolean isPersisting();

	void changeMode(int pPrimaryCode, int[] pKeyCodes);

	void setSkin(BaseKeyboardSkin pCurrentSkin);

	void setInputIme(InputMethodService pInputMethodService);

	/**
	 * Takes the proxy so the answer can depend on the host; the base ignores it and returns true.
	 */
	boolean isEnabled(ServiceProxy pServiceProxy);

	void registerListener(IPluginListener pIPluginListener);

	void clearListeners();

	void unregisterListener(IPluginListener pIPluginListener);

	void setLanguages(List<Language> pLanguages);

	void setCurrentLanguage(Language pCurrentLanguage);

	void showSwitchInputMethod();

	String getName();

	IKeyboard getKeyboard();

	IKeyboard onStartInput(EditorInfo pAttribute, boolean pRestarting);

	void pluginApplied();

	void onStartInputView(EditorInfo pAttribute, boolean pRestarting);

    View onCreateView(LayoutType type);

	boolean handleOnKey(int pPrimaryCode, int[] pKeyCodes);

	void handleShift();

	void updateShiftKeyState(EditorInfo pAttr);

	boolean isShifted();

	void setShifted(boolean pShifted);

	void onDisplayCompletions(CompletionInfo[] pCompletions);

	boolean isPredictionOn();

	boolean isCompletionOn();

	CompletionInfo[] getCompletions();

	/**
	 * Builds the settings page for the given state; the base returns null.
	 */
	BasePluginSettings getSettingsView(PluginState pPluginState);

	void setServiceImeProxy(ServiceProxy pImeProxy);

	ServiceProxy getServiceImeProxy();

	void setMaxWidth(int pDisplayWidth);

	/**
	 * Called when the plugin is dropped. The base implementation clears per-session references,
	 * so the proxy must be set again before reuse.
	 */
	void closing();

	void onInitializeInterface();

	void setPopupParent(View pInputView);

	void setImeOptions(Resources pResources, int pImeOptions);

	void setControlView(View pControlView);

	void setCandidatesViewShown(boolean pShow);

	void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid, CharSequence pPreferredWord);

	void clearCandidatesView();

	CharSequence getSuggestion(int pIndex);

	/**
	 * Returns a resource id; the base returns 0, meaning none.
	 */
	@Deprecated
	int getPluginIcon();

	Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin);

	boolean handleKey(int pPrimaryCode, int[] pKeyCodes);

	void changeLanguage(Language pLanguage);

	boolean isToolbarVisible();

	/**
	 * Which view onCreateView is asked to build.
	 */
	enum LayoutType {
		INPUT,
		TOOLBAR,
		SUGGESTION,
		TUTORIAL
	}
}
