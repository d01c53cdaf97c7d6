/*
 * Reads emoji definitions from an XML resource into Emoji objects, each with a key, a value, a
 * description and keywords split from that description. load walks the parser one event at a time,
 * passes each softkey's param_data to EmojiParser and attaches its param_desc text. get creates
 * one process-wide instance on first use and reuses it. An Emoji's identity is its key alone, so
 * lists, sets and indexOf calls treat two emoji with the same key as one.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedList;
import java.util.List;

public class EmojiXmlLoader {

    private final Context mContext;

    public static EmojiXmlLoader instance;

    public EmojiXmlLoader(Context pContext){
        // Keeps the application context rather than the one passed in, because the shared instance
        // outlives any single caller.
        mContext = pContext.getApplicationContext();
    }

    /**
     * Only the first call's context is used; every later call returns that same loader.
     */
    public static synchronized EmojiXmlLoader get(Context pContext){
        if(instance == null) {
            instance = new EmojiXmlLoader(pContext);
        }

        return instance;
    }

    public List<Emoji> load(int pResID){
        XmlResourceParser xrp = mContext.getResources().getXml(pResID);

        List<Emoji> smiles = new LinkedList<Emoji>();
        try{
            // Any parse error leaves the loop through the catch, and the emoji read before it are
            // still returned.
            while(xrp.getEventType() != XmlPullParser.END_DOCUMENT){
                if(xrp.getEventType() == XmlPullParser.START_TAG){
                    if(xrp.getName().equals("softkey")){

                        String value = xrp.getAttributeValue(null, "param_data");
                        String desc = xrp.getAttributeValue(null, "param_desc");
                        // Entries that EmojiParser turns into null are dropped.
                        Emoji lEmoji = EmojiParser.parse(value);
                        if(lEmoji != null){
                            if(TextUtils.isEmpty(desc)) desc = "";
                            lEmoji.mDesc = desc;
                            // Keywords are the description split on single spaces, so "grinning
                            // face" gives ["grinning", "face"].
                            lEmoji.mKeywords = lEmoji.mDesc.split(" ");
                            smiles.add(lEmoji);
                        }
                    }

                }
                xrp.next();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        xrp.close();
        return smiles;
    }

    public static class Emoji{
        private String mKey;
        private String mValue;
        public String mDesc;
        public String[] mKeywords;

        public String getDesc(){
            return mDesc;
        }

        public Emoji(String pKey, String pValue) {
            mKey = pKey;
            mValue = pValue;
            mDesc = "";
            mKeywords = new String[0];
        }

        public String getValue() {
            return mValue;
        }

        public String getKey() {
            return mKey;
        }

        // One emoji for each key, however it was read (the recent ones are read back from keys).
        @Override
        public boolean equals(Object pO) {
            return pO instanceof Emoji && ((Emoji) pO).mKey.equals(mKey);
        }

        @Override
        public int hashCode() {
            // Hashes the key only, which matches equals.
            return mKey.hashCode();
        }
    }
}
