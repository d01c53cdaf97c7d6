/*
 * Builds one shared set of emoji categories for the emoji panel. The recent-emoji category comes
 * first, followed by eight categories that are each loaded from an XML resource through
 * EmojiXmlLoader. The synchronized get factory creates the provider only once, so the Context
 * passed on that first call is the one every Category later uses to load its icon. search walks
 * the emoji lists of all categories, matching either whole keywords or part of the description.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bradaza.securekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiDataProvider {
    private static EmojiDataProvider instance = null;
    private Category mCategory;
    private final Context mContext;

    private final ArrayList<Category> mCategories;
    private final RecentCategory mRecentCategory;

    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    public RecentCategory getRecentCategory() {
        return mRecentCategory;
    }

    /**
     * Returns an empty list for a null or empty query. Keyword mode adds an emoji once per keyword
     * that equals the query ignoring case, so "Cat" matches keyword "cat". Description mode adds
     * it once if the description contains the query, so "sm" matches "smiling face". The recent
     * category is in mCategories too, so an emoji that is also in the recent list is returned a
     * second time.
     */
    public List<EmojiXmlLoader.Emoji> search(String pResultText, boolean pKeywords) {
        List<EmojiXmlLoader.Emoji> lEmojis = new ArrayList<>();
        if (!TextUtils.isEmpty(pResultText)) {
            for (Category lCategory : mCategories) {
                for (EmojiXmlLoader.Emoji lEmoji : lCategory.mSmiles) {
                    if (pKeywords) {
                        for (String keyword : lEmoji.mKeywords) {
                            if (keyword.toLowerCase().equals(pResultText.toLowerCase())) {
                                lEmojis.add(lEmoji);
                            }
                        }
                    } else {
                        if (lEmoji.getDesc() != null && lEmoji.getDesc().toLowerCase().contains(pResultText.toLowerCase())) {
                            lEmojis.add(lEmoji);
                        }
                    }
                }
            }
        }
        return lEmojis;
    }

    /**
     * Non-static inner class, because its constructor reads the enclosing provider's mContext to
     * load the icon. mView and mImageView stay null until EmojiPlugin.initControl fills them from
     * the toolbar layout.
     */
    public class Category {
        public int mIconRes;
        public Drawable mIcon;
        protected List<EmojiXmlLoader.Emoji> mSmiles;
        public View mView;
        public ImageView mImageView;

        public Category(int pIconRes, List<EmojiXmlLoader.Emoji> pSmiles) {
            mIconRes = pIconRes;
            mIcon = mContext.getResources().getDrawable(mIconRes);
            mSmiles = pSmiles;
        }

        /**
         * A category with no emoji, such as the recent category before anything is tapped, is
         * skipped when EmojiPlugin chooses its first category.
         */
        public boolean isEnabled() {
            return mSmiles.size() > 0;
        }

        /**
         * No-op hook that runs when an emoji is tapped; RecentCategory overrides it to record the
         * tap.
         */
        public void onEmojiClick(EmojiXmlLoader.Emoji pEmoji) {
        }
    }

    public EmojiDataProvider(Context pContext) {
        mContext = pContext;

        mCategories = new ArrayList<>();
        mRecentCategory = new RecentCategory(R.drawable.ic_emoji_icon_recent);
        // Added first, so the recent category is chosen as the starting category whenever it holds
        // at least one emoji.
        mCategories.add(mRecentCategory);
        mCategories.add(new Category(R.drawable.ic_emoji_icon_smile, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_smiley_people)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_animals, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_animals_nature)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_food, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_food_drink)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_sport, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_activity)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_places, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_travel_places)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_idea, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_objects)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_symbols, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_symbols)));
        mCategories.add(new Category(R.drawable.ic_emoji_icon_flags, EmojiXmlLoader.get(mContext).load(R.xml.softkeys_input_emoji_category_flags)));
    }

    public class RecentCategory extends Category {

        /**
         * Starts from whatever RecentEmojiProvider currently returns.
         */
        public RecentCategory(int pIconRecent) {
            super(pIconRecent, RecentEmojiProvider.get(mContext).getEmojes());
        }

        @Override
        public void onEmojiClick(EmojiXmlLoader.Emoji pEmoji) {
            super.onEmojiClick(pEmoji);
            RecentEmojiProvider.get(mContext).putEmoji(pEmoji);
            // The list is cleared and refilled in place rather than replaced, so this category
            // keeps the same list object after the stored history changes.
            mSmiles.clear();
            mSmiles.addAll(RecentEmojiProvider.get(mContext).getEmojes());
        }
    }

    /**
     * Lazily creates the single provider; the Context passed on later calls is ignored.
     */
    public static synchronized EmojiDataProvider get(Context pContext) {
        if (instance == null) {
            instance = new EmojiDataProvider(pContext);
        }

        return instance;
    }
}
