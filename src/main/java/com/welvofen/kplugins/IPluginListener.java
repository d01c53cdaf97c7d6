/*
 * Receives a plugin's enabled toggle, keyed by a component name such as package name plus plugin
 * name.
 */
package com.welvofen.kplugins;

public interface IPluginListener {
	void togglePluginEnabled(String pComponentName, boolean pIsChecked);
}
