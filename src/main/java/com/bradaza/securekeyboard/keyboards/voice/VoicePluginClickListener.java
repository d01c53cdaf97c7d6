/*
 * Click listener that passes every click to the plugin's handleChangeMode, which pauses or
 * restarts recognition according to its current state.
 */
package com.bradaza.securekeyboard.keyboards.voice;

import android.view.View;

class VoicePluginClickListener implements View.OnClickListener  {

    final VoicePlugin plugin;

    VoicePluginClickListener(VoicePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(View v) {
        plugin.handleChangeMode();
    }
}
