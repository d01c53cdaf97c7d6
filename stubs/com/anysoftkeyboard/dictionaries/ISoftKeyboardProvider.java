/*
 * Stand-in for AnySoftKeyboard's ISoftKeyboardProvider (its dictionary engine is served by no
 * registry), in the modified form this keyboard calls. Written from its callers.
 */
package com.anysoftkeyboard.dictionaries;

import com.anysoftkeyboard.base.dictionaries.WordComposer;

/**
 * The keyboard that a {@link Suggest} works for.
 */
public interface ISoftKeyboardProvider {

    WordComposer getCurrentWord();

    /**
     * How many times a word outside the word list must be committed before it is learned.
     */
    int getAutoDictionaryInsertionThreshold();

    boolean addWordToDictionary(String pWord);
}
