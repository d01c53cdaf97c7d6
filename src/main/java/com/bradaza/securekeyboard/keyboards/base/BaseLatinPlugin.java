/*
 * Runs a Latin keyboard plugin with three keyboards (letters, symbols and shifted symbols), which
 * subclasses build through createKeyboard and inflateKeyboardView. onLanguageChanged, reached from
 * onInitializeInterface, builds the keyboards under the current language's locale. onCreateView
 * then builds the key view and toolbar, and onStartInput picks a keyboard and the prediction and
 * completion flags from the field's input type. setLatinKeyboard installs the chosen keyboard
 * along with keyboards for the next and previous languages. Shift and mode keys swap between the
 * three keyboards, and a main-thread handler hides the candidate strip two seconds after a hide
 * request, bringing the toolbar back.
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.LanguageHelper;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.bradaza.securekeyboard.view.CandidateView;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.IKeyboard;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.language.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class BaseLatinPlugin extends BaseKeyboardPlugin {
    private static final String LOG_TAG = BaseLatinPlugin.class.getSimpleName();

    public enum KEYBOARD_MODE {
        QWERTY, SYMBOLS, SYMBOLS_SHIFTED;
    }

    /**
     * The three keyboards are replaced together by createKeyboards on each language change. Shift
     * and mode handling compare the view's keyboard against them by reference.
     */
    private LatinKeyboard mSymbolsKeyboard;
    private LatinKeyboard mSymbolsShiftedKeyboard;
    private LatinKeyboard mQwertyKeyboard;

    /**
     * Keyboard chosen by onStartInput or onLanguageChanged; onStartInputView installs it into the
     * view.
     */
    private IKeyboard mCurKeyboard;

    /**
     * While true, shift is forced on the letter keyboard whatever the cursor position.
     */
    private boolean mCapsLock;
    private boolean mPredictionOn;
    private boolean mCompletionOn;
    private CompletionInfo[] mCompletions;
    private BaseKeyboardView mKeyboardView;
    private CandidateView mCandidatesView;
    private final Context mContext;
    private int mDisplayWidth;
    /**
     * Time in milliseconds of the last single shift tap, or 0 after a caps lock toggle; used to
     * spot a double tap.
     */
    private long mLastShiftTime;
    private CapitalizationDetector mCapitalizationDetector = new CapitalizationDetector();
    private final String mName;
    private ViewGroup mToolbarHolder;
    protected ViewGroup mControlContainer;
    protected Handler mUIHandler;
    /**
     * Last value passed to setCandidatesViewShown; after a hide request the views lag this value
     * by the two-second delay.
     */
    boolean mCandidatesViewShown;


    public BaseLatinPlugin(Context pContext, Resources pResources) {
        super(pContext, pResources, null);


        mContext = pContext.getApplicationContext();
        mName = pContext.getResources().getString(R.string.latin_plugin_name);

        // Bound to the main looper, so the delayed hide in message 0 changes views on the UI
        // thread.
        mUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Delayed hide of the candidates, bringing the toolbar back
                        if (mCandidatesView != null) {
                            mCandidatesView.setVisibility(View.GONE);
                        }
                        if (mToolbarHolder != null) {
                            mToolbarHolder.setVisibility(View.VISIBLE);
                        }
                        // closing() may have dropped the proxy since the hide was queued.
                        if (mServiceProxy != null) {
                            mServiceProxy.updateToolbarVisible();
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();

        // Runs first because setImeOptions and onStartInput below work on the keyboard fields it
        // replaces.
        createKeyboards();

        // With a focused field, the keyboard is chosen from that field's input type as on a fresh
        // start; without one, the letter keyboard is used.
        if (mServiceProxy.getCurrentInputEditorInfo() != null) {
            setImeOptions(getContext().getResources(), mServiceProxy.getCurrentInputEditorInfo().imeOptions);
            onStartInput(mServiceProxy.getCurrentInputEditorInfo(), false);
        } else {
            mCurKeyboard = mQwertyKeyboard;
        }

        // Until onCreateView has made the key view there is nothing to update; the choice waits in
        // mCurKeyboard for onStartInputView.
        if (mKeyboardView != null) {
            setLatinKeyboard(mCurKeyboard);
            mKeyboardView.setCurrentLanguage(mCurrentLanguage);
        }
    }

    @Override
    public void setLanguages(List<Language> pLanguages) {
        super.setLanguages(pLanguages);
        if (mKeyboardView != null) {
            mKeyboardView.setLanguages(pLanguages);
        }
    }

    @Override
    public void setPopupParent(View pInputView) {
        super.setPopupParent(pInputView);
        if (mKeyboardView != null) {
            mKeyboardView.setPopupParent(mPopupParent);
        }
    }

    @Override
    public View onCreateView(IKeyboardPlugin.LayoutType type) {
        View result = null;

        // Width is read from the application context's display metrics each time a view is built.
        mDisplayWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        switch (type) {
            case INPUT:
                // INPUT needs the keyboards already built, since setLatinKeyboard installs
                // mQwertyKeyboard and builds the language keyboards from mLanguages.
                mKeyboardView = inflateKeyboardView();
                mKeyboardView.setPlugin(this);
                mKeyboardView.setLanguages(mLanguages);
                mKeyboardView.setCurrentLanguage(mCurrentLanguage);
                mKeyboardView.setPopupParent(mPopupParent);
                mKeyboardView.setDisplayWidth(mDisplayWidth);
                mKeyboardView.setOnKeyboardActionListener(mServiceProxy);
                setLatinKeyboard(mQwertyKeyboard);
                // Requests the candidate strip hidden; through the handler this takes effect two
                // seconds later.
                setCandidatesViewShown(false);
                result = mKeyboardView;
                break;
            case TOOLBAR:
                mControlContainer = inflateToolbar();
                mCandidatesView = (CandidateView) mControlContainer.findViewById(R.id.candidates_view);
                // The more button hides the candidates at once, bypassing the delayed hide.
                mCandidatesView.setCandidateViewListener(new CandidateView.CandidateViewListener() {
                    @Override
                    public void onMoreClick() {
                        setCandidatesViewShownInternal(false);
                    }
                });
                mCandidatesView.setService(mServiceProxy);
                mCandidatesView.setSkin(mCurrentSkin);

                mToolbarHolder = (ViewGroup) mControlContainer.findViewById(R.id.toolbar_holder);
                result = mControlContainer;
                break;
            // SUGGESTION has no view of its own and yields null.
            case SUGGESTION:
                break;
            default:
                Log.w(LOG_TAG, "Unknown type: " + type);
                break;
        }
        return result;
    }

    @Override
    public void pluginApplied() {
        super.pluginApplied();
        // Hides the candidates and shows the toolbar immediately, with no delay.
        setCandidatesViewShownInternal(false);
    }

    /**
     * Keeps the candidates and the toolbar holder mutually exclusive: one is VISIBLE and the other
     * GONE.
     */
    private void setCandidatesViewShownInternal(boolean pShow) {
        if (mCandidatesView != null) {
            mCandidatesView.setVisibility(pShow ? View.VISIBLE : View.GONE);
        }
        if (mToolbarHolder != null) {
            mToolbarHolder.setVisibility(pShow ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setShifted(boolean pShifted) {
        super.setShifted(pShifted);
        // Needs the key view to exist.
        mKeyboardView.setShifted(pShifted);
    }

    protected abstract LatinKeyboard createKeyboard(KEYBOARD_MODE pMode);

    protected abstract BaseKeyboardView inflateKeyboardView();

    protected ViewGroup inflateToolbar() {
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_latin_toolbar, new FrameLayout(mContext), false);
    }

    /**
     * Caps lock turns on after two shift taps less than 800 ms apart and turns off on the next
     * tap. Example: a tap at time 1000 stores 1000; a tap at 1500 sees 1800 > 1500, so it turns
     * caps lock on and resets the time to 0; the next tap turns caps lock off.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mCapsLock) {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else if (mLastShiftTime + 800 > now) {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }

    @Override
    public void handleShift() {
        IKeyboard currentKeyboard = mKeyboardView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            // Alphabet keyboard
            checkToggleCapsLock();
            // With caps lock on, the keyboard stays shifted; otherwise each tap flips the current
            // shift state.
            mKeyboardView.setShifted(mCapsLock || !mKeyboardView.isShifted());
        } else if (currentKeyboard == mSymbolsKeyboard) {
            mSymbolsKeyboard.setShifted(true);
            setLatinKeyboard(mSymbolsShiftedKeyboard);
            mSymbolsShiftedKeyboard.setShifted(mSymbolsShiftedKeyboard.isShifted());
            mKeyboardView.setShifted(true);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            setLatinKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
            mKeyboardView.setShifted(mSymbolsKeyboard.isShifted());
        }
        // The caps lock state is pushed to the view after every branch, including the symbol
        // keyboards.
        mKeyboardView.setCapsLock(mCapsLock);
    }

    @Override
    public boolean isShifted() {
        return mKeyboardView.isShifted();
    }

    @Override
    public String getName() {
        return mName;
    }


    @Override
    public IKeyboard getKeyboard() {
        return mCurKeyboard;
    }

    @Override
    public boolean isPredictionOn() {
        return mPredictionOn;
    }

    @Override
    public boolean isCompletionOn() {
        return mCompletionOn;
    }

    @Override
    public CompletionInfo[] getCompletions() {
        return mCompletions;
    }

    /**
     * The width is stored only when the key view exists; otherwise onCreateView reads it fresh.
     */
    @Override
    public void setMaxWidth(int pDisplayWidth) {
        if (mKeyboardView != null) {
            mDisplayWidth = pDisplayWidth;
            mKeyboardView.setDisplayWidth(pDisplayWidth);
        }
    }

    @Override
    public IKeyboard onStartInput(EditorInfo attribute, boolean pRestarting) {
        // Completions and prediction from the previous field are dropped.
        mCompletions = null;
        mCompletionOn = false;
        mPredictionOn = false;
        // Only the class bits of inputType choose the keyboard; for text fields, the variation and
        // flag bits are read further down.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                // There is no break here, so number fields fall through to the date case and also
                // get the symbols keyboard.
                Logger.d("Setting MODE_NUMBERS as keyboard due to a TYPE_CLASS_NUMBER input.");
            case InputType.TYPE_CLASS_DATETIME:
                // Numbers and dates default to the symbols keyboard, with
                // no extra features.
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_PHONE:
                Logger.d("Setting MODE_PHONE as keyboard due to a TYPE_CLASS_PHONE input.");
                // Phones will also default to the symbols keyboard, though
                // often you will want to have a dedicated phone keyboard.
                mCurKeyboard = mSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = mQwertyKeyboard;
                Logger.d("A TYPE_CLASS_TEXT input.");
                // This is general text editing.  We will default to the
                // normal alphabetic keyboard, and assume that we should
                // be doing predictive text (showing candidates as the
                // user types).
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;

                // Do not display predictions / what the user is typing
                // when they are entering a password
                switch (variation) {
                    // Example: a text field with the password variation gets the letter keyboard
                    // with prediction off.
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        Logger.d("A password TYPE_CLASS_TEXT input with no prediction");
                        mPredictionOn = false;
                        break;
                    // Any other variation turns prediction on; the URI, e-mail and flag checks
                    // below can still turn it off.
                    default:
                        mPredictionOn = true;
                }

                // Nor when they are entering a URI or e-mail
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        Logger.d("Setting MODE_URL as keyboard due to a TYPE_TEXT_VARIATION_URI input.");
                        mPredictionOn = false;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                        Logger.d("Setting MODE_EMAIL as keyboard due to a TYPE_TEXT_VARIATION_EMAIL_ADDRESS input.");
                        mPredictionOn = false;
                        break;
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        Logger.d("Setting MODE_IM as keyboard due to a TYPE_TEXT_VARIATION_SHORT_MESSAGE input.");
                        break;
                    default:
                        Logger.d("Setting MODE_TEXT as keyboard due to a default input.");
                }

                // We now look for a few special variations of text that will
                // modify our behavior.
                final int textFlag = attribute.inputType & InputType.TYPE_MASK_FLAGS;
                // Completion is on only for AUTO_COMPLETE fields, and then prediction is off.
                // Example: a text field with NO_SUGGESTIONS alone ends with both completion and
                // prediction off.
                mCompletionOn = (textFlag & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
                if ((textFlag & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        || (textFlag & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) == InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) {
                    Logger.d("Input requested NO_SUGGESTIONS, or it is AUTO_COMPLETE by itself.");
                    mPredictionOn = false;
                }

                break;
            default:
                mCurKeyboard = mQwertyKeyboard;
                Logger.d("Setting MODE_TEXT as keyboard due to a default input.");
                // For all unknown input types, default to the alphabetic
                // keyboard with no special features.
                mPredictionOn = false;
        }

        // Shift is updated here, though the chosen keyboard reaches the view only in
        // onStartInputView.
        updateShiftKeyState(attribute);
        return mCurKeyboard;
    }

    @Override
    public void updateShiftKeyState(EditorInfo pAttr) {
        // Shift follows the cursor only while the letter keyboard is in the view; the symbol
        // keyboards keep their own shift handling.
        if (pAttr != null && mKeyboardView != null
                && mQwertyKeyboard == mKeyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo ei = mServiceProxy.getCurrentInputEditorInfo();

            // caps stays 0 when there is no field, the field is TYPE_NULL, or there is no
            // connection. The detector then works from that 0 and up to ten characters before the
            // cursor.
            if (ei != null && ei.inputType != EditorInfo.TYPE_NULL && mServiceProxy.getCurrentInputConnection() != null) {
                caps = mServiceProxy.getCurrentInputConnection().getCursorCapsMode(pAttr.inputType);
            }
            mKeyboardView.setShifted(mCapsLock
                    || mCapitalizationDetector
                    .isShifted(mContext, caps, getTextBeforeCursor(), pAttr));
        }
        // Without editor info, only caps lock decides the shift state.
        if (pAttr == null && mKeyboardView != null
                && mQwertyKeyboard == mKeyboardView.getKeyboard()) {
            mKeyboardView.setShifted(mCapsLock);
        }
    }

    private String getTextBeforeCursor() {
        InputConnection lInputConnection = mServiceProxy.getCurrentInputConnection();

        String res = "";
        if (lInputConnection != null) {
            // Reads at most ten characters with no styling flags; a null result becomes an empty
            // string.
            CharSequence lText = lInputConnection.getTextBeforeCursor(10,0);
            res = lText == null ? "" : lText.toString();
        }

        if (TextUtils.isEmpty(res)) {
            res = "";
        }
        return res;
    }

    @Override
    public void changeMode(int pPrimaryCode, int[] pKeyCodes) {
        // Either symbols keyboard goes back to letters; the letter keyboard goes to unshifted
        // symbols.
        IKeyboard current = mKeyboardView.getKeyboard();
        if (current == mSymbolsKeyboard || current == mSymbolsShiftedKeyboard) {
            setLatinKeyboard(mQwertyKeyboard);
        } else {
            setLatinKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
        }
    }


    private void setLatinKeyboard(IKeyboard nextKeyboard) {
        // The language switch key is shown only when the input method manager says switching to
        // the next input method should be offered, a call available from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean shouldSupportLanguageSwitchKey =
                    mInputMethodManager.shouldOfferSwitchingToNextInputMethod(
                            mServiceProxy.getToken());
            nextKeyboard.setLanguageSwitchKeyVisibility(
                    shouldSupportLanguageSwitchKey);
        }
        mKeyboardView.setKeyboard(nextKeyboard);

        // Each call builds two more letter keyboards, one for the next and one for the previous
        // language in mLanguages, and hands them to the view. mLanguages must not be empty.
        mKeyboardView.setNextKeyboard(createKeyboardWithLanguage(LanguageHelper.pickNextLanguage(mLanguages, mCurrentLanguage).getLocale()));
        mKeyboardView.setPrevKeyboard(createKeyboardWithLanguage(LanguageHelper.pickPrevLanguage(mLanguages, mCurrentLanguage).getLocale()));
    }

    @Override
    public void onStartInputView(EditorInfo pAttribute, boolean pRestarting) {
        // Apply the selected keyboard to the input view.
        setLatinKeyboard(mCurKeyboard);
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] pCompletions) {
        // Completions are kept and forwarded only when the field asked for auto-complete;
        // otherwise the call does nothing.
        if (mCompletionOn) {
            mCompletions = pCompletions;
            if (pCompletions == null) {
                mServiceProxy.setSuggestions(null, false, false);
            } else {
                List<CharSequence> stringList = new ArrayList<CharSequence>();
                // Null entries are skipped, so the list can be shorter than the array.
                for (int i = 0; i < (pCompletions.length); i++) {
                    CompletionInfo ci = pCompletions[i];
                    if (ci != null) stringList.add(ci.getText().toString());
                }
                mServiceProxy.setSuggestions(stringList, true, true);
            }
        }
    }

    /**
     * Detaches the listener, skin and service from the candidate view, empties the toolbar
     * container and drops the proxy. Methods that use mServiceProxy need setServiceImeProxy to be
     * called before they run again.
     */
    @Override
    public void closing() {
        super.closing();
        if (mCandidatesView != null) {
            mCandidatesView.clear();
            mCandidatesView.setCandidateViewListener(null);
            mCandidatesView.setSkin(null);
            mCandidatesView.setService(null);
        }
        if (mKeyboardView != null) {
            mKeyboardView.closing();
        }
        if (mControlContainer != null) {
            mControlContainer.removeAllViews();
        }
        mServiceProxy = null;
    }


    @Override
    public void onInitializeInterface() {
        // Builds the keyboards through onLanguageChanged and, if a field is focused, picks one.
        onLanguageChanged();
        System.runFinalization();
    }

    /**
     * Switches the shared Resources configuration to the current language's locale so that
     * createKeyboard loads locale-specific resources, then restores the saved locale. All three
     * keyboards are built inside that window.
     */
    private void createKeyboards() {
        //change locale
        Resources orig = getContext().getResources();
        Configuration conf = orig.getConfiguration();
        Locale saveLocale = conf.locale;
        conf.locale = mCurrentLanguage.getLocale();
        orig.updateConfiguration(conf, null);

        mQwertyKeyboard = createKeyboard(KEYBOARD_MODE.QWERTY);
        mSymbolsKeyboard = createKeyboard(KEYBOARD_MODE.SYMBOLS);
        mSymbolsShiftedKeyboard = createKeyboard(KEYBOARD_MODE.SYMBOLS_SHIFTED);

        //change it back
        conf.locale = saveLocale;
        orig.updateConfiguration(conf, null);
    }

    /**
     * Uses the same locale swap as createKeyboards to build one letter keyboard for the given
     * locale; setLatinKeyboard uses it for the next and previous languages.
     */
    LatinKeyboard createKeyboardWithLanguage(Locale pLocale) {
        //change locale
        Resources orig = getContext().getResources();
        Configuration conf = orig.getConfiguration();
        Locale saveLocale = conf.locale;
        conf.locale = pLocale;
        orig.updateConfiguration(conf, null);
        LatinKeyboard lLatinKeyboard = createKeyboard(KEYBOARD_MODE.QWERTY);

        conf.locale = saveLocale;
        orig.updateConfiguration(conf, null);
        return lLatinKeyboard;
    }

    /**
     * Applies the options to all three keyboards, so createKeyboards must have run first.
     */
    @Override
    public void setImeOptions(Resources pResources, int pImeOptions) {
        super.setImeOptions(pResources, pImeOptions);
        mQwertyKeyboard.setImeOptions(pResources, pImeOptions);
        mSymbolsKeyboard.setImeOptions(pResources, pImeOptions);
        mSymbolsShiftedKeyboard.setImeOptions(pResources, pImeOptions);
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * Showing cancels any pending delayed hide and swaps visibility at once. Hiding is deferred
     * two seconds through message 0, so a show inside that window keeps the candidates up.
     */
    @Override
    public void setCandidatesViewShown(boolean pShow) {
        super.setCandidatesViewShown(pShow);
        mCandidatesViewShown = pShow;
        if (pShow) {
            mUIHandler.removeMessages(0);
            if (mCandidatesView != null) {
                mCandidatesView.setVisibility(pShow ? View.VISIBLE : View.GONE);
            }
            if (mToolbarHolder != null) {
                mToolbarHolder.setVisibility(pShow ? View.GONE : View.VISIBLE);
            }
        } else {
            mUIHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * Rewires the key view and the candidate view to the new proxy if they already exist; views
     * made later get the proxy in onCreateView.
     */
    @Override
    public void setServiceImeProxy(ServiceProxy pImeProxy) {
        super.setServiceImeProxy(pImeProxy);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(mServiceProxy);
        }
        if (mCandidatesView != null) {
            mCandidatesView.setService(mServiceProxy);
        }
    }

    @Override
    public void setSuggestions(List<CharSequence> suggestions, boolean predictionAvailable, boolean typedWordValid, CharSequence pPreferredWord
    ) {
        super.setSuggestions(suggestions, predictionAvailable, typedWordValid, pPreferredWord);
        if (mCandidatesView != null) {
            mCandidatesView.setSuggestions(suggestions, predictionAvailable, typedWordValid, pPreferredWord);
        }
    }

    @Override
    public void clearCandidatesView() {
        super.clearCandidatesView();
        if (mCandidatesView != null) {
            mCandidatesView.clear();
        }
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    /**
     * Reads from the candidate view's current list, so the TOOLBAR view must exist and pIndex must
     * lie within that list.
     */
    @Override
    public CharSequence getSuggestion(int pIndex) {
        return mCandidatesView.getSuggestions().get(pIndex);
    }

    /**
     * Replaces whatever the toolbar holder shows with the given view, stretched to fill it; the
     * TOOLBAR view must already exist.
     */
    @Override
    public void setControlView(View pControlView) {
        mToolbarHolder.removeAllViews();
        mToolbarHolder.addView(pControlView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );
    }

    /**
     * Only forwards the choice to the service proxy.
     */
    @Override
    public void changeLanguage(Language pLanguage) {
        mServiceProxy.onChangeLanguage(pLanguage);
    }

    public Context getContext() {
        return mContext;
    }
}
