/*
 * Keeps a most-recent-first list of used emoji and stores it in the default SharedPreferences as
 * their keys joined by newlines. The constructor reads the stored keys back through EmojiParser.
 * putEmoji inserts an emoji at the front, or moves it there, and then rewrites the whole string.
 * All list access is synchronized on the shared instance.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentEmojiProvider{

    private SharedPreferences mPrefs;

    public static final String EXTRA_EMOJI_PLUGIN_RECENT = "extra_emoji_plugin_recent";

    private List<EmojiXmlLoader.Emoji> mInternalList;

    public static RecentEmojiProvider instance;

    public RecentEmojiProvider(Context pContext){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
        mInternalList = new ArrayList<EmojiXmlLoader.Emoji>();
        load();
    }

    private synchronized void load(){
        String lDataString = mPrefs.getString(EXTRA_EMOJI_PLUGIN_RECENT, "");
        // The string holds one key per line in the order save wrote them, so the front of the list
        // is still the most recent.
        String[] lStringSet = lDataString.split("\n");

        EmojiXmlLoader.Emoji lEmoji;
        for (String key : lStringSet){
            lEmoji = EmojiParser.parse(key);
            if(lEmoji != null){
                mInternalList.add(lEmoji);
            }
        }
    }

    public static synchronized RecentEmojiProvider get(Context pContext){
        if(instance == null)
            instance = new RecentEmojiProvider(pContext);
        return instance;
    }

    public synchronized List<EmojiXmlLoader.Emoji> getEmojes(){
        List<EmojiXmlLoader.Emoji> lEmojis = new ArrayList<EmojiXmlLoader.Emoji>();
        // Returns a copy, so callers can't reorder or change the stored list.
        lEmojis.addAll(mInternalList);
        return lEmojis;
    }

    public synchronized void putEmoji(EmojiXmlLoader.Emoji pEmoji){
        // The lookup uses Emoji.equals, which compares keys. With [A, B, C], putting C gives [C,
        // A, B], and putting a new D gives [D, A, B, C].
        int index = mInternalList.indexOf(pEmoji);
        if(index == -1){
            mInternalList.add(0, pEmoji);
        }else{
            EmojiXmlLoader.Emoji lEmoji = mInternalList.remove(index);
            mInternalList.add(0, lEmoji);
        }
        save();
    }

    private synchronized void save(){
        List<String> lStrings = new ArrayList<String>();
        for (EmojiXmlLoader.Emoji lEmoji : mInternalList){
            lStrings.add(lEmoji.getKey());
        }
        String out = TextUtils.join("\n", lStrings);
        // commit writes synchronously, so the preference holds the new order by the time putEmoji
        // returns.
        mPrefs.edit().putString(EXTRA_EMOJI_PLUGIN_RECENT, out).commit();
    }
}
