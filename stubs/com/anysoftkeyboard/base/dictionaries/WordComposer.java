/*
 * Stand-in for AnySoftKeyboard's WordComposer (its dictionary engine is served by no registry), in
 * the modified form this keyboard calls. Written from its callers.
 */
package com.anysoftkeyboard.base.dictionaries;

import java.util.ArrayList;
import java.util.List;

/**
 * The word being composed: its typed text, the key codes of each character, the cursor inside it,
 * the word to commit in its place and its capitalisation.
 */
public class WordComposer {

    // Handed out by getTypedWord, so a preferred word set to it stays equal to it.
    private final StringBuilder mTypedWord = new StringBuilder();
    // One entry a character of the typed word: the codes of the keys near the one pressed.
    private final List<int[]> mCodes = new ArrayList<>();
    private int mCursorPosition;
    private CharSequence mPreferredWord;
    private boolean mFirstCharCapitalized;

    public void reset() {
        mTypedWord.setLength(0);
        mCodes.clear();
        mCursorPosition = 0;
        mPreferredWord = null;
        mFirstCharCapitalized = false;
    }

    public int length() {
        return mTypedWord.length();
    }

    public int cursorPosition() {
        return mCursorPosition;
    }

    public void setCursorPosition(int pPosition) {
        mCursorPosition = pPosition;
    }

    /**
     * Replaces the whole word, each character its own code; the cursor goes to its end.
     */
    public void set(CharSequence pWord) {
        reset();
        mTypedWord.append(pWord);
        for (int i = 0; i < pWord.length(); i++) {
            mCodes.add(new int[]{pWord.charAt(i)});
        }
        mCursorPosition = mTypedWord.length();
        mFirstCharCapitalized = mTypedWord.length() > 0 && Character.isUpperCase(mTypedWord.charAt(0));
    }

    /**
     * Inserts the character and its key codes at the cursor and moves the cursor past it.
     */
    public void add(int pPrimaryCode, int[] pCodes) {
        mTypedWord.insert(mCursorPosition, (char) pPrimaryCode);
        mCodes.add(mCursorPosition, pCodes);
        mCursorPosition++;
    }

    /**
     * Removes the character before the cursor.
     */
    public void deleteLast() {
        mTypedWord.deleteCharAt(mCursorPosition - 1);
        mCodes.remove(mCursorPosition - 1);
        mCursorPosition--;
    }

    /**
     * Splits the word at the separator just added before the cursor: returns the text before
     * that separator and keeps only the text after the cursor, with the cursor at its start.
     * Example: "hel lo" with the cursor after the space returns "hel" and keeps "lo".
     */
    public CharSequence resetToAfterCursor() {
        String lBefore = mTypedWord.substring(0, mCursorPosition - 1);
        mTypedWord.delete(0, mCursorPosition);
        mCodes.subList(0, mCursorPosition).clear();
        mCursorPosition = 0;
        mPreferredWord = null;
        return lBefore;
    }

    public CharSequence getTypedWord() {
        return mTypedWord;
    }

    public CharSequence getPreferredWord() {
        return mPreferredWord;
    }

    public void setPreferredWord(CharSequence pPreferredWord) {
        mPreferredWord = pPreferredWord;
    }

    /**
     * True when more than one capital was typed.
     */
    public boolean isMostlyCaps() {
        int lCaps = 0;
        for (int i = 0; i < mTypedWord.length(); i++) {
            if (Character.isUpperCase(mTypedWord.charAt(i))) {
                lCaps++;
            }
        }
        return lCaps > 1;
    }

    public boolean isFirstCharCapitalized() {
        return mFirstCharCapitalized;
    }

    public void setFirstCharCapitalized(boolean pCapitalized) {
        mFirstCharCapitalized = pCapitalized;
    }
}
