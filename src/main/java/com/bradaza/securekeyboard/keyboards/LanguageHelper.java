/*
 * Steps cyclically through a language list, wrapping from the last entry to the first and back.
 * The list must not be empty, because get is always called on it.
 */
package com.bradaza.securekeyboard.keyboards;

import com.welvofen.kplugins.language.Language;

import java.util.List;

public class LanguageHelper {

    public static Language pickNextLanguage(List<Language> pLanguageList, Language pCurrent) {
        // A language not in the list gives index -1, so the next pick is index 0; in
        // pickPrevLanguage, -2 wraps to the last entry.
        int currentLanguageIndex = pLanguageList.indexOf(pCurrent);
        int nextLanguageIndex = currentLanguageIndex + 1;
        if (nextLanguageIndex > pLanguageList.size() - 1) {
            nextLanguageIndex = 0;
        }
        return pLanguageList.get(nextLanguageIndex);
    }

    public static Language pickPrevLanguage(List<Language> pLanguageList, Language pCurrentLanguage) {
        int currentLanguageIndex = pLanguageList.indexOf(pCurrentLanguage);
        int nextLanguageIndex = currentLanguageIndex - 1;
        if (nextLanguageIndex < 0) {
            nextLanguageIndex = pLanguageList.size() - 1;
        }
        return pLanguageList.get(nextLanguageIndex);
    }
}
