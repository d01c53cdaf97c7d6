/*
 * Callback taking a key's primary code and its key-code array, returning a boolean.
 */
package com.welvofen.kplugins.language;

public interface OnKeyListener {
    boolean onKey(int primaryCode, int[] keyCodes);
}
