/*
 * Settings page for the voice plugin. It supplies the title, description and icon, and offers one
 * action, ID 1, that opens a speech recognition settings screen. It also reports enable and
 * disable toggles to the plugin's listeners. The ID built in getActions is the one onActionClicked
 * switches on, so the two must stay in step.
 */
package com.bradaza.securekeyboard.keyboards.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IPluginListener;
import com.welvofen.kplugins.PluginState;

import java.util.ArrayList;
import java.util.List;

public class VoicePluginSettings extends BasePluginSettings {

    public VoicePluginSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
		super(pContext, pPlugin, pPluginState);
	}
	@Override
	public String getTitle() {
        return mContext.getString(R.string.fake_plugin_voice_title);
	}
	@Override
	public String getDescription() {
        return mContext.getString(R.string.fake_plugin_voice_description);
	}
	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(R.drawable.ic_voice_plugin_settings_icon);
	}
	@Override
	public void onActionClicked(final PluginAction pPluginAction) {
       // Only action ID 1 is handled; any other ID is ignored.
       switch (pPluginAction.getID()){
        case 1: //language settings
            openSpeechRecognitionSettings();
            break;

        }
	}

	/**
	 * Tries each candidate settings activity in order and stops at the first one that launches,
	 * returning false if none of them could be started.
	 */
	public boolean openSpeechRecognitionSettings(){
	    Intent intent = new Intent("android.intent.action.MAIN");
	    // NEW_TASK is set because mContext is a plain Context, and starting an activity from a
	    // non-activity context requires it.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    boolean lResult = false;
	    for (ComponentName lComponentName: new ComponentName[] {
	            new ComponentName("com.google.android.voicesearch",
	                    "com.google.android.voicesearch.VoiceSearchPreferences"),
	            new ComponentName("com.google.android.googlequicksearchbox",
	                    "com.google.android.voicesearch.VoiceSearchPreferences"), 
	            new ComponentName("com.google.android.googlequicksearchbox",
	            		"com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences") }) {
           try{
        	   intent.setComponent(lComponentName);
        	   mContext.startActivity(intent);
        	   lResult = true;
        	   break;
           } catch(Exception e){
        	   // Can't start Google voice search. Try next one or exit.
           }
	    }
	    return lResult;
	}

    @Override
    public List<PluginAction> getActions() {
        final List<PluginAction> lPluginActions = new ArrayList<PluginAction>();
        // ID 1 here must match the case handled in onActionClicked.
        lPluginActions.add(new PluginAction(1, mContext.getResources().getString(R.string.fake_plugin_language_settings), true));
    	
    	
        return lPluginActions;
    }
	@Override
	public void onPluginEnabledStateChanged(final boolean pIsChecked) {
		mPlugin.notifyListener(new BaseKeyboardPlugin.PluginListenerHandler() {
			
			@Override
			public void notifyListener(IPluginListener pIPluginListener) {
				// The listener key is the app package name joined directly to the plugin's display
				// name, so a package "pkg" and a name "Voice" give "pkgVoice".
				pIPluginListener.togglePluginEnabled(mContext.getPackageName() + mPlugin.getName(), pIsChecked);
			}
		});
	}

}
