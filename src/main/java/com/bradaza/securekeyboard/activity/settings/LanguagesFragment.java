/*
 * Builds a bare multiple-choice ListView on each onCreateView from the provider's languages, in
 * the provider's order, and keeps the checks in step with the provider. mLanguages lines up with
 * the adapter rows, so a row position picks its language directly.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.welvofen.kplugins.language.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the input languages LanguagesProvider offers, the picked ones checked. A tap picks or
 * unpicks a language; one the provider can't remove (English) stays checked.
 */
public class LanguagesFragment extends Fragment {

    private List<Language> mLanguages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LanguagesProvider lProvider = LanguagesProvider.get(getActivity());
        // A copy, so the row positions stay fixed even if the provider's own list changes later.
        mLanguages = new ArrayList<>(lProvider.getAvailableLanguages());
        List<String> lTitles = new ArrayList<>();
        for (Language lLanguage : mLanguages) {
            lTitles.add(lLanguage.getTitle());
        }

        final ListView lListView = new ListView(getActivity());
        lListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, lTitles));
        for (int i = 0; i < mLanguages.size(); i++) {
            // The initial checks come from the provider, not from any saved list state.
            lListView.setItemChecked(i, lProvider.isChecked(mLanguages.get(i)));
        }
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                Language lLanguage = mLanguages.get(pPosition);
                // Only languages that canRemove allows reach updatePickedLanguagesList; for the
                // others the provider's state stays as it is.
                if (lProvider.canRemove(lLanguage)) {
                    lProvider.updatePickedLanguagesList(lLanguage);
                }
                // The list has toggled the row itself: show the provider's state instead.
                lListView.setItemChecked(pPosition, lProvider.isChecked(lLanguage));
            }
        });
        return lListView;
    }
}
