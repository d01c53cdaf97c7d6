/*
 * Stand-in for AnySoftKeyboard's Suggest (its dictionary engine is served by no registry), in the
 * modified form this keyboard calls. Written from its callers.
 */
package com.anysoftkeyboard.dictionaries;

import android.content.Context;
import android.content.SharedPreferences;

import com.anysoftkeyboard.base.dictionaries.WordComposer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suggestions and corrections for the word being composed. A language's word list is the asset
 * dictionaries/&lt;language&gt;.txt, one word a line, most frequent first; a word kept capitalised
 * there is a name. Words the user commits are counted per language, and a word outside the list is
 * learned once the keyboard's insertion threshold is reached.
 */
public class Suggest {

    private static final String DICTIONARIES = "dictionaries";
    private static final int MAX_SUGGESTIONS = 10;

    private final Context mContext;
    private final ISoftKeyboardProvider mProvider;
    private Locale mLocale;
    private List<String> mWords = new ArrayList<>();
    private SharedPreferences mUserWords;
    private boolean mAutoCorrect;
    private boolean mLearnWords;
    private int mMaxLengthDiff;
    private int mMaxDistance;
    private int mMinWordLength;
    private boolean mHasMinimalCorrection;

    public Suggest(Context pContext, ISoftKeyboardProvider pProvider) {
        mContext = pContext;
        mProvider = pProvider;
    }

    public static boolean hasDictionaryForLocale(Context pContext, Locale pLocale) {
        try {
            return Arrays.asList(pContext.getAssets().list(DICTIONARIES)).contains(pLocale.getLanguage() + ".txt");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A correction replaces the typed word only when auto-correction is on, the word has at least
     * pMinWordLength characters, and the correction is at most pMaxDistance edits away and differs
     * in length by at most pMaxLengthDiff. With pLearnWords off, nothing is learned.
     */
    public void setCorrectionMode(boolean pAutoCorrect, boolean pLearnWords, int pMaxLengthDiff, int pMaxDistance, int pMinWordLength) {
        mAutoCorrect = pAutoCorrect;
        mLearnWords = pLearnWords;
        mMaxLengthDiff = pMaxLengthDiff;
        mMaxDistance = pMaxDistance;
        mMinWordLength = pMinWordLength;
    }

    /**
     * Loads the locale's word list and learned words. A language without a list suggests only
     * the words learned in it.
     */
    public void load(Locale pLocale) {
        if (pLocale.equals(mLocale)) {
            return;
        }
        List<String> lWords = new ArrayList<>();
        try {
            BufferedReader lReader = new BufferedReader(new InputStreamReader(
                    mContext.getAssets().open(DICTIONARIES + "/" + pLocale.getLanguage() + ".txt"), "UTF-8"));
            String lLine;
            while ((lLine = lReader.readLine()) != null) {
                if (lLine.trim().length() > 0) {
                    lWords.add(lLine.trim());
                }
            }
            lReader.close();
        } catch (IOException e) {
            // no word list for this language
        }
        mWords = lWords;
        mUserWords = mContext.getSharedPreferences("user_dictionary_" + pLocale.getLanguage(), Context.MODE_PRIVATE);
        mLocale = pLocale;
    }

    /**
     * There is no next-word prediction, so no sentence context to clear.
     */
    public void resetNextWordSentence() {
    }

    /**
     * Counts a committed word outside the word list; returns true once it is learned.
     */
    public boolean addWordToUserDictionary(String pWord) {
        if (!mLearnWords || isValidWord(pWord)) {
            return false;
        }
        int lCount = mUserWords.getInt(pWord, 0) + 1;
        mUserWords.edit().putInt(pWord, lCount).apply();
        return lCount >= mProvider.getAutoDictionaryInsertionThreshold();
    }

    public boolean isValidWord(CharSequence pWord) {
        String lWord = pWord.toString();
        for (String lKnown : mWords) {
            if (lKnown.equalsIgnoreCase(lWord)) {
                return true;
            }
        }
        return mUserWords.getInt(lWord.toLowerCase(mLocale), 0) >= mProvider.getAutoDictionaryInsertionThreshold();
    }

    /**
     * Words within the correction distance of the typed word, closest first, then nearest in
     * length, then most frequent. The typed word, when asked for, comes first, or second when a
     * correction is to replace it. With pNameCapitalization a name keeps its capital; otherwise
     * the words follow the case of the typed word.
     */
    public List<CharSequence> getSuggestions(WordComposer pWordComposer, boolean pIncludeTypedWord, boolean pNameCapitalization) {
        final String lTyped = pWordComposer.getTypedWord().toString();
        String lTypedLower = lTyped.toLowerCase(mLocale);
        List<String> lCandidates = new ArrayList<>(mWords);
        for (Map.Entry<String, ?> lEntry : mUserWords.getAll().entrySet()) {
            if ((Integer) lEntry.getValue() >= mProvider.getAutoDictionaryInsertionThreshold()) {
                lCandidates.add(lEntry.getKey());
            }
        }
        final Map<String, Integer> lDistances = new HashMap<>();
        List<String> lClose = new ArrayList<>();
        for (String lWord : lCandidates) {
            if (Math.abs(lWord.length() - lTyped.length()) <= mMaxDistance && !lDistances.containsKey(lWord)) {
                int lDistance = distance(lTypedLower, lWord.toLowerCase(mLocale));
                lDistances.put(lWord, lDistance);
                if (lDistance <= mMaxDistance && !lWord.equals(lTyped)) {
                    lClose.add(lWord);
                }
            }
        }
        // The sort is stable, so equally close words keep the list's order.
        Collections.sort(lClose, new Comparator<String>() {
            @Override
            public int compare(String pLeft, String pRight) {
                int lByDistance = lDistances.get(pLeft) - lDistances.get(pRight);
                return lByDistance != 0 ? lByDistance
                        : Math.abs(pLeft.length() - lTyped.length()) - Math.abs(pRight.length() - lTyped.length());
            }
        });

        // A correction keeps at least one typed character: "x" is not turned into "a".
        mHasMinimalCorrection = mAutoCorrect && !lClose.isEmpty() && lTyped.length() >= mMinWordLength
                && Math.abs(lClose.get(0).length() - lTyped.length()) <= mMaxLengthDiff
                && lDistances.get(lClose.get(0)) < lTyped.length();

        List<CharSequence> lSuggestions = new ArrayList<>();
        for (int i = 0; i < lClose.size() && lSuggestions.size() < MAX_SUGGESTIONS; i++) {
            String lWord = pNameCapitalization ? lClose.get(i) : lClose.get(i).toLowerCase(mLocale);
            if (pWordComposer.isMostlyCaps()) {
                lWord = lWord.toUpperCase(mLocale);
            } else if (pWordComposer.isFirstCharCapitalized()) {
                lWord = lWord.substring(0, 1).toUpperCase(mLocale) + lWord.substring(1);
            }
            // A name typed in lower case ("monday") is offered as "Monday".
            if (!lWord.equals(lTyped)) {
                lSuggestions.add(lWord);
            }
        }
        if (pIncludeTypedWord) {
            lSuggestions.add(mHasMinimalCorrection && !isValidWord(lTyped) ? 1 : 0, lTyped);
        }
        return lSuggestions;
    }

    /**
     * True when the last suggestions hold a correction close enough to replace the typed word.
     */
    public boolean hasMinimalCorrection() {
        return mHasMinimalCorrection;
    }

    /**
     * Edits (insert, delete, replace, swap of neighbours) that turn one word into the other:
     * "teh" is one edit from "the".
     */
    private static int distance(String pFrom, String pTo) {
        int[][] lEdits = new int[pFrom.length() + 1][pTo.length() + 1];
        for (int i = 0; i <= pFrom.length(); i++) {
            lEdits[i][0] = i;
        }
        for (int j = 0; j <= pTo.length(); j++) {
            lEdits[0][j] = j;
        }
        for (int i = 1; i <= pFrom.length(); i++) {
            for (int j = 1; j <= pTo.length(); j++) {
                int lReplace = pFrom.charAt(i - 1) == pTo.charAt(j - 1) ? 0 : 1;
                lEdits[i][j] = Math.min(Math.min(lEdits[i - 1][j] + 1, lEdits[i][j - 1] + 1), lEdits[i - 1][j - 1] + lReplace);
                if (i > 1 && j > 1 && pFrom.charAt(i - 1) == pTo.charAt(j - 2) && pFrom.charAt(i - 2) == pTo.charAt(j - 1)) {
                    lEdits[i][j] = Math.min(lEdits[i][j], lEdits[i - 2][j - 2] + 1);
                }
            }
        }
        return lEdits[pFrom.length()][pTo.length()];
    }
}
