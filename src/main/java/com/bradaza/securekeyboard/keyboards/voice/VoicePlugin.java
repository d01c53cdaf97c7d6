/*
 * Keyboard plugin that runs speech recognition and types the recognized text through the service
 * proxy. pluginApplied creates a SpeechHelper whose listener drives a small state machine in
 * switchState, which updates the status text, the tinted status icon and the waveform; it then
 * starts recognition through a VoiceRecognitionTrigger. Clicks come back through handleChangeMode,
 * which pauses or restarts depending on the recorded state. closing releases the SpeechHelper, so
 * it relies on pluginApplied having created it first.
 */
package com.bradaza.securekeyboard.keyboards.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.voiceime.ServiceHelper;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.service.input.InputTextListener;
import com.bradaza.securekeyboard.service.speech.SpeechHelper;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.PluginState;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public class VoicePlugin extends BaseKeyboardPlugin {


    /**
     * Packages where the plugin reports itself disabled, compared by exact package name against
     * the editor currently receiving input.
     */
    public static final List<String> DISABLED_PACKAGES = new ArrayList<String>();
    static {
    	DISABLED_PACKAGES.add("com.google.android.apps.translate");
        DISABLED_PACKAGES.add( "com.android.vending");
        DISABLED_PACKAGES.add("com.google.android.googlequicksearchbox");
    }

	private WaveFormView mWaveFormView;
    private ImageView mStatusIcon;
    private TextView mStatusText;
    private TextView mTitle;
    
    private View mRoot;
	private View mStatusBG;

    private SpeechHelper mSpeechHelper;

    /**
     * Current recognition state, written only by switchState; handleChangeMode and the volume
     * callback both branch on it.
     */
    private STATE mSTATE;

    @Override
    public boolean isEnabled(ServiceProxy pServiceProxy) {
    	// With no proxy or no editor info the plugin stays enabled; only an exact match in
    	// DISABLED_PACKAGES turns it off.
    	if (pServiceProxy!= null && pServiceProxy.getCurrentInputEditorInfo() != null){
    		final String lPackageName = pServiceProxy.getCurrentInputEditorInfo().packageName;
            if (DISABLED_PACKAGES.contains(lPackageName)){
            	return false;
            }
    	}
        return true;
    }
    @Override
    public boolean isPersisting() {
        return true;
    }
    @Override
	public void closing() {
		// The base class closes first, then the speech helper built in pluginApplied is released.
		super.closing();
		destroy();
	}
    
    @Override
    public void onStartInputView(EditorInfo pAttribute, boolean pRestarting) {
    	super.onStartInputView(pAttribute, pRestarting);
    	// The trigger only exists once play() has run, so an input view that starts before any
    	// recognition skips this call.
    	if (mVoiceRecognitionTrigger != null){
    		mVoiceRecognitionTrigger.onStartInputView();
    	}	
    }

    @Override
    public BasePluginSettings getSettingsView(PluginState pPluginState) {
        return new VoicePluginSettings(mContext, this, pPluginState);
    }

    private void destroy() {
        mSpeechHelper.destroy();
    }

    public VoicePlugin(Context pContext, Resources pResources) {
        super(pContext, pResources, null);
    }
    @Override
    public View onCreateView(IKeyboardPlugin.LayoutType type) {
        return null;
    }

    private void applySkin() {
        BaseKeyboardSkin lCurrentSkin = mCurrentSkin;
        // Paints the views from the current skin: the background drawable, the waveform in the
        // tint color, the title in the accent color and the status text in the primary color.
        mRoot.setBackgroundDrawable(lCurrentSkin.getBackgroundDrawable());
        mWaveFormView.setColor(lCurrentSkin.getTintColor());
        mTitle.setTextColor(lCurrentSkin.getAccentColor());
        mStatusText.setTextColor(lCurrentSkin.getPrimaryColor());

        Drawable lDrawable = mContext.getResources().getDrawable(R.drawable.voice_btn_play_pause);
        // An empty state set selects the drawable's default state, so getCurrent() returns the
        // frame that the tint filter is applied to.
        lDrawable.setState(new int[]{});
        lDrawable.getCurrent().setColorFilter(lCurrentSkin.getTintColor(), PorterDuff.Mode.SRC_ATOP);
        mStatusBG.setBackgroundDrawable(lDrawable);
    }

	@Override
    public void pluginApplied() {
        super.pluginApplied();
        // The listener maps recognizer callbacks onto states; recognized text goes straight to the
        // service proxy with no buffering.
        mSpeechHelper = new SpeechHelper(mContext, new InputTextListener() {
            @Override
            public void onText(CharSequence pWord) {
            	mServiceProxy.onText(pWord);
            }
            @Override
            public void onError(int pError) {
                switchState(STATE.ERROR);
            }
            @Override
            public void onEndOfSpeech() {
                switchState(STATE.FINISH);
                mWaveFormView.updateAmplitude(0, false);
            }
            @Override
            public void onBeginningOfSpeech() {
                switchState(STATE.SPEAKING);
                mWaveFormView.updateAmplitude(0, true);
            }
            @Override
            public void onVolumeChanged(double pVolume) {
            	// Volume is scaled by 1/100 and drawn only while RECORDING or SPEAKING; for
            	// example, a volume of 45 draws amplitude 0.45, while in PAUSED or FINISH it is
            	// dropped.
            	switch (mSTATE){
            		case RECORDING:
            		case SPEAKING:
            			mWaveFormView.updateAmplitude((float)(pVolume/100) , true);
            			break;
                    default:
                        //skip wave update
                        break;
            	}
            }
            @Override
            public void onReadyForSpeech(Bundle pParams) {
                switchState(STATE.RECORDING);
                mWaveFormView.updateAmplitude(0, true);
            }
        });
        // Recognition starts as soon as the plugin is applied, without waiting for a click.
        play();
    }

    /**
     * Click toggle: RECORDING pauses, while PAUSED, FINISH and ERROR each start a new recognition;
     * SPEAKING and UNSTARTED do nothing.
     */
    final void handleChangeMode(){
        switch (mSTATE){
            case RECORDING:
                pause();
                break;
            case PAUSED:
                play();
                break;
            case FINISH:
                play();
                break;
            case ERROR:
                play();
                break;
            default:
                break;

        }
    }
    private void play() {
    	// Each play builds a new trigger, and this is the one onStartInputView then forwards to.
    	mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(mInputMethodService);
    	mVoiceRecognitionTrigger.startVoiceRecognition();
    }

    private VoiceRecognitionTrigger mVoiceRecognitionTrigger;

    private void pause() {
        mSpeechHelper.pause();
    }

    /**
     * Every state except RECORDING and SPEAKING shows the start label with the play icon; those
     * two show the pause label and icon, and FINISH also flattens the waveform.
     */
    private void switchState(STATE pState) {
        int resID = 0;

        switch (pState) {
            case RECORDING:
            case SPEAKING:
                mStatusText.setText(R.string.voice_plugin_pause);
                resID = R.drawable.ic_voice_plugin_pause_icon;
                break;
            case UNSTARTED:
                mStatusText.setText(R.string.voice_plugin_start);
                resID = R.drawable.ic_voice_plugin_play_icon;
                break;
            case FINISH:
                mStatusText.setText(R.string.voice_plugin_start);
                resID = R.drawable.ic_voice_plugin_play_icon;
                mWaveFormView.updateAmplitude(0, false);
                break;
            case PAUSED:
                mStatusText.setText(R.string.voice_plugin_start);
                resID = R.drawable.ic_voice_plugin_play_icon;
                break;
            case ERROR:
                // TODO case should merge FINISH?
                mStatusText.setText(R.string.voice_plugin_start);
                resID = R.drawable.ic_voice_plugin_play_icon;
                break;
        }
        
        // The chosen icon is tinted with the skin's tint color, and the new state is stored only
        // after the views show it.
        Drawable lDrawable = mContext.getResources().getDrawable(resID);
        lDrawable.setColorFilter(mCurrentSkin.getTintColor(), PorterDuff.Mode.SRC_ATOP);
        mStatusIcon.setImageDrawable(lDrawable);
        mSTATE = pState;
    }

	@Override
	public String getName() {
		return mContext.getResources().getString(R.string.voice_plugin_name);
	}

	@Override
	public Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin) {
		return mContext.getResources().getDrawable(R.drawable.ic_voice_plugin_icon);
	}
	private enum STATE {
        UNSTARTED,
        RECORDING,
        SPEAKING,
        PAUSED,
        ERROR,
        FINISH
    }
    /**
     * Service connection that, once bound, asks the ServiceHelper to start recognition in the
     * stored language code and report to the callback given through setServiceCallback.
     */
    private class ConnectionRequest implements ServiceConnection {
        private final String mLanguageCode;
        private ServiceHelper.Callback mServiceCallback;

        private ConnectionRequest(String languageCode) {
            mLanguageCode = languageCode;
        }

        private void setServiceCallback(ServiceHelper.Callback callback) {
            mServiceCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceHelper serviceHelper = ((ServiceHelper.ServiceHelperBinder) service).getService();
            serviceHelper.startRecognition(mLanguageCode, mServiceCallback);
        }

        public void onServiceDisconnected(ComponentName className) {  }
    }
}
