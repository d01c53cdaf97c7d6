/*
 * Keeps the keyboard's fixed list of available languages, the subset the user has picked, and the
 * one in use, and saves the last two by title in a private SharedPreferences file. One instance
 * per process is built by the first call to get. Its constructor must fill the available set
 * before restoring the current language and then the picked titles, because both restore steps
 * search that set. updatePickedLanguagesList adds or removes a language, keeps the current
 * language among the picked ones, saves, and notifies the single listener.
 */
package com.bradaza.securekeyboard.languages;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.welvofen.kplugins.language.Language;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LanguagesProvider {

    private static final String TITLE_ENGLISH = "English";
    private static final String TAG_LANGUAGE_PROVIDER_PREFERENCES = "TAG_LANGUAGE_PROVIDER_PREFERENCES";
    private static final String KEY_SAVED_LANGUAGE = "KEY_SAVED_LANGUAGE";
    private static final String KEY_PICKED_LANGUAGES = "KEY_PICKED_LANGUAGES";
    /**
     * Created lazily by get. Only the preferences from the application context are kept, so the
     * caller's context is not held.
     */
    private static LanguagesProvider instance;

    /**
     * Expected to be a member of mPickedLanguages; updatePickedLanguagesList restores this when a
     * change removes it.
     */
    private Language mCurrentLanguage;


    public interface Listener {

        void onPickedLanguagesChanged();
        void onCurrentLanguageChanged();

    }

    private final SharedPreferences mSharedPreferences;

    /**
     * Both sets are synchronized LinkedHashSets, so they keep insertion order. The first picked
     * element is the fallback chosen when the current language is removed.
     */
    private Set<Language> mAvailableLanguages;
    private Set<Language> mPickedLanguages;
    private Listener mListener;

    private LanguagesProvider(Context pContext) {
        mSharedPreferences = pContext.getApplicationContext().getSharedPreferences(TAG_LANGUAGE_PROVIDER_PREFERENCES, Context.MODE_PRIVATE);
        mAvailableLanguages = Collections.synchronizedSet(new LinkedHashSet<Language>());
        mPickedLanguages = Collections.synchronizedSet(new LinkedHashSet<Language>());
        loadAvailableLanguages();
        loadSavedLanguage();
        loadSavedPickedLanguage();
    }

    public static synchronized LanguagesProvider get(Context pContext) {
        if(instance == null) {
            instance = new LanguagesProvider(pContext);
        }
        return instance;
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops notifications.
     * Callbacks run on the thread that made the change.
     */
    public void setListener(Listener pListener) {
        mListener = pListener;
    }

    /**
     * Restores the current language by its saved title. It falls back to English when nothing is
     * saved or the title matches no available language, so a stored "Klingon" yields English.
     * Re-adding English to the picked set changes nothing, since it is the same object
     * loadAvailableLanguages added.
     */
    private void loadSavedLanguage() {
        String savedTitle = mSharedPreferences.getString(KEY_SAVED_LANGUAGE, TITLE_ENGLISH);

        Language savedLanguage = null;
        Language englishLanguage = null;
        for (Language lLanguage : mAvailableLanguages) {
            if(lLanguage.getTitle().equals(savedTitle)) {
                savedLanguage = lLanguage;
            }
            if(lLanguage.getTitle().equals(TITLE_ENGLISH)) {
                englishLanguage = lLanguage;
            }
        }
        if(savedLanguage == null) {
            savedLanguage = englishLanguage;
        }
        mCurrentLanguage = savedLanguage;
        mPickedLanguages.add(englishLanguage);
        mPickedLanguages.add(mCurrentLanguage);
    }

    private void loadSavedPickedLanguage() {
        // Only titles found in the available set are restored, and stale titles are ignored. They
        // are added in available-list order, not saved order, after English and the current
        // language already present.
        Set<String> savedPickedLanguages = mSharedPreferences.getStringSet(KEY_PICKED_LANGUAGES, new LinkedHashSet<String>());
        for (Language lLanguage : mAvailableLanguages) {
            if(savedPickedLanguages.contains(lLanguage.getTitle())) {
                mPickedLanguages.add(lLanguage);
            }
        }
    }

    /**
     * These titles are also the saved preference values, so renaming one makes saved selections of
     * that language fall back or vanish on the next start.
     */
    private static final String TITLE_RUSSIAN = "Russian";
    private static final String TITLE_UKRAINIAN = "Ukrainian";
    private static final String TITLE_PORTUGESE = "Portuguese";
    private static final String TITLE_SPANISH = "Spanish";
    private static final String TITLE_ITALIAN = "Italian";
    private static final String TITLE_FRENCH = "French";
    private static final String TITLE_GERMAN = "German";
    private static final String TITLE_TURKISH = "Turkish";
    private static final String TITLE_ARABIC = "Arabic";

    private void loadAvailableLanguages() {
        Language english = new Language(TITLE_ENGLISH, Locale.ENGLISH);
        mAvailableLanguages.add(english);

        mAvailableLanguages.add(new Language(TITLE_RUSSIAN, new Locale("ru")));
        mAvailableLanguages.add(new Language(TITLE_UKRAINIAN, new Locale("uk")));
        mAvailableLanguages.add(new Language(TITLE_PORTUGESE, new Locale("pt")));
        mAvailableLanguages.add(new Language(TITLE_SPANISH, new Locale("es")));
        mAvailableLanguages.add(new Language(TITLE_ITALIAN, new Locale("it")));
        mAvailableLanguages.add(new Language(TITLE_FRENCH, new Locale("fr")));
        mAvailableLanguages.add(new Language(TITLE_GERMAN, new Locale("de")));
        mAvailableLanguages.add(new Language(TITLE_TURKISH, new Locale("tr")));
        mAvailableLanguages.add(new Language(TITLE_ARABIC, new Locale("ar")));

        // English goes into the picked set first, so it is the element updatePickedLanguagesList
        // falls back to while it stays picked.
        mPickedLanguages.add(english);
    }

    public Set<Language> getAvailableLanguages() {
        // A read-only view over the live set, not a copy.
        return Collections.unmodifiableSet(mAvailableLanguages);
    }

    public boolean isChecked(Language pLanguage) {
        return mPickedLanguages.contains(pLanguage);
    }

    /**
     * Only English is protected, compared by title; updatePickedLanguagesList does not consult
     * this itself.
     */
    public boolean canRemove(Language pLanguage) {
        return !pLanguage.getTitle().equals(TITLE_ENGLISH);
    }

    /**
     * Adds an absent language or removes a present one, and logs either case with its locale
     * string, such as "ru".
     */
    public void updatePickedLanguagesList(Language pLanguage) {
        if(!mPickedLanguages.contains(pLanguage)) {
            mPickedLanguages.add(pLanguage);
            AnalyticsManager.get().log(
                    AnalyticsEvent.create("Setting")
                            .putString("action", "Set")
                            .putString("key", "LanguageState")
                            .putString("label", "AddLanguage")
                            .putString("value", pLanguage.getLocale().toString())
            );
        } else {
            mPickedLanguages.remove(pLanguage);
            AnalyticsManager.get().log(
                    AnalyticsEvent.create("Setting")
                            .putString("action", "Set")
                            .putString("key", "LanguageState")
                            .putString("label", "DeleteLanguage")
                            .putString("value", pLanguage.getLocale().toString())
            );
        }
        // If the current language was just removed, the first remaining picked language becomes
        // current. That fires onCurrentLanguageChanged before the onPickedLanguagesChanged below.
        if(!mPickedLanguages.contains(mCurrentLanguage)) {
            changeCurrentLanguage(mPickedLanguages.iterator().next());
        }
        savePickedLanguage();
        if(mListener != null) {
            mListener.onPickedLanguagesChanged();
        }
    }

    /**
     * Returns a fresh copy in pick order, so callers can change it without affecting the provider.
     */
    public List<Language> getPickedLanguages() {
        List<Language> lLanguages = new LinkedList<>();
        lLanguages.addAll(mPickedLanguages);
        return lLanguages;
    }

    public Language getCurrentLanguage() {
        return mCurrentLanguage;
    }

    public void changeCurrentLanguage(Language pLanguage) {
        mCurrentLanguage = pLanguage;
        saveCurrentLanguage();
        if(mListener != null) {
            mListener.onCurrentLanguageChanged();
        }
    }

    private void saveCurrentLanguage() {
        // apply() writes asynchronously, but the field is already updated, so readers in this
        // process see the change at once.
        mSharedPreferences.edit().putString(KEY_SAVED_LANGUAGE, mCurrentLanguage.getTitle()).apply();
    }

    private void savePickedLanguage() {
        // Titles are stored rather than Language objects; loading rebuilds the order from the
        // available list, so the saved order does not matter.
        HashSet<String> languages = new LinkedHashSet<>();
        for (Language lLanguage : mPickedLanguages) {
            languages.add(lLanguage.getTitle());
        }
        mSharedPreferences.edit().putStringSet(KEY_PICKED_LANGUAGES, languages).apply();
    }



}
