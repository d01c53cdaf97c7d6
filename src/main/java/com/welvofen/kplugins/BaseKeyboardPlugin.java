/*
 * Default, do-nothing implementation of the keyboard plugin contract; concrete plugins extend it
 * and override only what they need. The host injects per-session objects (proxy, input method
 * service, skin, languages, popup parent) through setters, and closing() clears the session ones.
 * Listeners live in a list guarded by the object's lock and are reached through notifyListener
 * with a handler. The defaults report the plugin as enabled with a visible toolbar, and return
 * null or empty for the keyboard, views, name and suggestions.
 */
package com.welvofen.kplugins;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.welvofen.kplugins.language.Language;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public class BaseKeyboardPlugin implements IKeyboardPlugin {
	/**
	 * Set by setServiceImeProxy and nulled by closing; showSwitchInputMethod needs it set.
	 */
	protected ServiceProxy mServiceProxy;
	protected View mPopupParent;
	protected Language mCurrentLanguage;
	protected List<Language> mLanguages;
	/**
	 * Every access goes through a synchronized method, so this object's lock guards the list.
	 */
	private List<IPluginListener> mPluginListeners;
	protected InputMethodManager mInputMethodManager;
	protected BaseKeyboardSkin mCurrentSkin;
	protected InputMethodService mInputMethodService;
	private final LayoutInflater mLayoutInflater;
	protected Context mContext;

	public BaseKeyboardPlugin(Context pContext, Resources pResources, LayoutInflater pLayoutInflater) {
		mContext = pContext;
		mLayoutInflater = pLayoutInflater;
		mPluginListeners = new ArrayList<>();
		// Looked up once and kept across closing().
		mInputMethodManager = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public LayoutInflater getLayoutInflater() {
		// If the constructor received a null inflater, each call builds one from the context.
		return mLayoutInflater == null ? LayoutInflater.from(mContext) : mLayoutInflater;
	}

	@Override
	public void setSkin(BaseKeyboardSkin pCurrentSkin) {
		mCurrentSkin = pCurrentSkin;
	}

	@Override
	public void setInputIme(InputMethodService pInputMethodService) {
		mInputMethodService = pInputMethodService;
	}

	@Override
	public boolean isEnabled(ServiceProxy pServiceProxy) {
		// Always enabled, whatever proxy is passed.
		return true;
	}

	@Override
	public synchronized void registerListener(IPluginListener pIPluginListener) {
		mPluginListeners.add(pIPluginListener);
	}

	@Override
	public synchronized void clearListeners() {
		mPluginListeners.clear();
	}

	@Override
	public synchronized void unregisterListener(IPluginListener pIPluginListener) {
		mPluginListeners.remove(pIPluginListener);
	}

	/**
	 * Holds the lock while each handler runs, so register and unregister calls from other threads
	 * wait. A handler on the same thread must not change the list: the lock is reentrant, and the
	 * change would break the loop.
	 */
	public synchronized void notifyListener(PluginListenerHandler pHandler) {
		for (IPluginListener lIPluginListener : mPluginListeners) {
			pHandler.notifyListener(lIPluginListener);
		}
	}

	@Override
	public void setLanguages(List<Language> pLanguages) {
		mLanguages = pLanguages;
	}

	@Override
	public void showSwitchInputMethod() {
		// Needs setServiceImeProxy first; after closing() the proxy is null.
		mServiceProxy.showSwitchInputMethod();
	}

	@Override
	public void setCurrentLanguage(Language pCurrentLanguage) {
		// onLanguageChanged fires only when a language was already set. For example, null then
		// "en": stored, no callback. "en" then "fr": callback. Setting the same language again
		// still fires, since nothing compares the two.
		boolean lCurrentLanguageIsExists = mCurrentLanguage != null;
		mCurrentLanguage = pCurrentLanguage;
		if (lCurrentLanguageIsExists) {
			onLanguageChanged();
		}
	}

	/**
	 * Hook called after the new language is stored; empty here.
	 */
	protected void onLanguageChanged() {
	}

	@Override
	public String getName() {
		// Null unless overridden. VPNSettings appends this name to the package name.
		return null;
	}

	@Override
	public IKeyboard getKeyboard() {
		return null;
	}

	@Override
	public IKeyboard onStartInput(EditorInfo pAttribute, boolean pRestarting) {
		return null;
	}

	@Override
	public void updateShiftKeyState(EditorInfo pAttr) {

	}

	@Override
	public boolean isToolbarVisible() {
		return true;
	}

	@Override
	public void setServiceImeProxy(ServiceProxy pImeProxy) {
		mServiceProxy = pImeProxy;
	}

	@Override
	public ServiceProxy getServiceImeProxy() {
		return mServiceProxy;
	}

	@Override
	public boolean isSupportsToolbarIconTint() {
		return false;
	}

	@Override
	public boolean isPersisting() {
		return false;
	}

	@Override
	public void changeMode(int pPrimaryCode, int[] pKeyCodes) {

	}

	@Override
	public void pluginApplied() {

	}

	@Override
	public void onStartInputView(EditorInfo pAttribute, boolean pRestarting) {

	}

	@Override
	public View onCreateView(LayoutType type) {
		return null;
	}

	@Override
	public boolean handleOnKey(int pPrimaryCode, int[] pKeyCodes) {
		return false;
	}

	@Override
	public void handleShift() {

	}

	@Override
	public boolean isShifted() {
		return false;
	}

	@Override
	public void setShifted(boolean pShifted) {

	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] pCompletions) {

	}

	@Override
	public boolean isPredictionOn() {
		return false;
	}

	@Override
	public boolean isCompletionOn() {
		return false;
	}

	@Override
	public CompletionInfo[] getCompletions() {
		// An empty array rather than null, so callers can iterate without a check.
		return new CompletionInfo[0];
	}

	@Override
	public void setMaxWidth(int pDisplayWidth) {

	}

	@Override
	public void closing() {
		// Drops the per-session references. The context, skin, inflater, input method manager and
		// listeners (the settings screen's, which outlive a session) are kept.
		mPopupParent = null;
		mServiceProxy = null;
		mCurrentLanguage = null;
		mLanguages = null;
		mInputMethodService = null;
	}

	@Override
	public void onInitializeInterface() {

	}

	@Override
	public BasePluginSettings getSettingsView(PluginState pPluginState) {
		return null;
	}

	@Override
	public void setPopupParent(View pInputView) {
		mPopupParent = pInputView;
	}

	@Override
	public void setImeOptions(Resources pResources, int pImeOptions) {

	}

	@Override
	public void setControlView(View pControlView) {

	}

	@Override
	public void setCandidatesViewShown(boolean pShow) {

	}

	@Override
	public void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid, CharSequence pPreferredWord) {

	}

	@Override
	public void clearCandidatesView() {

	}

	@Override
	public CharSequence getSuggestion(int pIndex) {
		return null;
	}

	@Override
	public int getPluginIcon() {
		// 0 is never a valid Android resource id, so it means no icon.
		return 0;
	}

	@Override
	public Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin) {
		return null;
	}

	@Override
	public boolean handleKey(int pPrimaryCode, int[] pKeyCodes) {
		return false;
	}

	/**
	 * Callback that notifyListener runs once per registered listener, under the lock.
	 */
	public interface PluginListenerHandler {
		void notifyListener(IPluginListener pIPluginListener);
	}

	@Override
	public void changeLanguage(Language pLanguage) {

	}
}
