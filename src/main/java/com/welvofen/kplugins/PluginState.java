/*
 * Mutable enabled flag for a plugin; the no-argument constructor leaves it disabled.
 */
package com.welvofen.kplugins;

public class PluginState {
	private boolean mEnabled;

	public PluginState() {
	}

	public PluginState(boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}
}
