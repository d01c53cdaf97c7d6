/*
 * Keyboard plugin that shows an emoji panel: the toolbar holds the search button and one button
 * per category, and the suggestion area holds a horizontally scrolling staggered grid of emoji.
 * onCreateView(SUGGESTION) builds the grid once, then on every call rebuilds the category buttons,
 * applies the skin and picks the remembered or first non-empty category. pickCategory highlights
 * that category's button and copies its emoji into the single adapter. Tapping an emoji records it
 * in the recent category and sends its text through the ServiceProxy. closing ends any search and
 * forgets the category, so the next opening starts again from the first non-empty one.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IKeyboard;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.PluginState;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class EmojiPlugin extends BaseKeyboardPlugin {
    /**
     * Custom key codes that handleKey consumes itself instead of passing them to the base plugin.
     */
    public static final int KEY_CODE_PREV = -200;
    public static final int KEY_CODE_NEXT = -201;

    private static final String LOG_TAG = EmojiPlugin.class.getSimpleName();
    private final String mName;
    private final Context mContext;
    private View mRoot;
    private ViewGroup mControlContainer;
    private EmojiDataProvider.Category mCategory;
    private RecyclerView mSmilesRecycler;
    private MyAdapter mAdapter;
    private ImageView mSearchBtn;
    private SearchHandler mSearchHandler;
    /**
     * Inflated once in the constructor and returned for every TOOLBAR request, so initControl
     * keeps working on the same views.
     */
    private final View mToolbarRoot;
    private View mToolbar;
    private View mSearchHolder;
    /**
     * Shared by every emoji cell so the glyphs are drawn with the bundled emoji font instead of
     * the system font.
     */
    private final CalligraphyTypefaceSpan mTypefaceSpan;

    public EmojiPlugin(Context pContext, Resources pResources) {
        super(pContext, pResources, null);
        mToolbarRoot = LayoutInflater.from(pContext).inflate(R.layout.view_emoji_toolbar, null);
        mToolbar = mToolbarRoot.findViewById(R.id.toolbar);
        mSearchHolder = mToolbarRoot.findViewById(R.id.search_bar);
        // The application context is the one later used to inflate the suggestion view and to
        // reach the EmojiDataProvider singleton.
        mContext = pContext.getApplicationContext();
        mName = pContext.getResources().getString(R.string.emoji_plugin_name);
        // Loads the color emoji font first and falls back to the regular emoji font only when the
        // first load returns null.
        Typeface lTypeface = TypefaceUtils.load(pContext.getAssets(), "fonts/NotoColorEmoji.ttf");
        if (lTypeface != null) {
            mTypefaceSpan = new CalligraphyTypefaceSpan(lTypeface);
        } else {
            lTypeface = TypefaceUtils.load(pContext.getAssets(), "fonts/NotoEmoji-Regular.ttf");
            mTypefaceSpan = new CalligraphyTypefaceSpan(lTypeface);
        }
    }

    @Override
    public BasePluginSettings getSettingsView (PluginState pPluginState) {
        return new EmojiSettings(mContext, this, pPluginState);
    }

    @Override
    public void setPopupParent(View pInputView) {
        super.setPopupParent(pInputView);
    }

    @Override
    public View onCreateView(IKeyboardPlugin.LayoutType type) {
        switch (type) {
            case INPUT:
                return null;
            case TOOLBAR:
                return mToolbarRoot;
            case SUGGESTION:
                // The suggestion view, recycler, adapter and search handler are created only on
                // the first request and reused afterwards.
                if (mRoot == null) {
                    mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_emoji_suggestion, null);
                    mSmilesRecycler = (RecyclerView) mRoot.findViewById(R.id.recycler);
                    mSmilesRecycler.setHasFixedSize(true);
                    mSmilesRecycler.setItemViewCacheSize(50);
                    mSmilesRecycler.setDrawingCacheEnabled(true);
                    mSmilesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // Creates the adapter from an empty list. MyAdapter throws if mServiceProxy is
                    // still null, so setServiceImeProxy must have run before the first SUGGESTION
                    // request.
                    changeAdapter(new ArrayList<EmojiXmlLoader.Emoji>());
                    setCandidatesViewShown(false);
                    // Built after changeAdapter so that it receives a non-null adapter.
                    mSearchHandler = new SearchHandler(mToolbar, mSearchHolder, mServiceProxy, mAdapter);
                    mSearchHandler.setSearchListener(new SearchHandler.SearchListener() {
                        @Override
                        public void onCloseSearch() {
                            // When a search closes, picking the current category again puts its
                            // emoji back into the adapter.
                            pickCategory(mCategory);
                        }
                    });
                }
                // The span count comes from the emoji_columns integer resource; with HORIZONTAL
                // orientation the grid scrolls sideways.
                StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(mContext.getResources().getInteger(R.integer.emoji_columns), StaggeredGridLayoutManager.HORIZONTAL);
                mSmilesRecycler.setLayoutManager(lm);
                // Must run before pickCategory, which uses the mView and mImageView that this call
                // assigns to each category.
                initControl(mToolbarRoot);
                applySkin();
                if (mCategory == null) {
                    mCategory = firstCategory();
                }
                pickCategory(mCategory);
                return mRoot;
            default:
                Log.e(LOG_TAG, "Unknown type: " + type);
                return null;
        }
    }

    private void applySkin() {
        applyDrawableWithSkin(mSearchBtn, mContext.getResources().getDrawable(R.drawable.ic_emoji_search_icon));
    }

    /**
     * mSearchHandler exists only after onCreateView(SUGGESTION) has run, so this call depends on
     * that order.
     */
    @Override
    public void pluginApplied() {
        super.pluginApplied();
        mSearchHandler.update();
        mSearchHandler.setServiceProxy(mServiceProxy);
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * Tints the drawable with the skin's accent color; this is used for the search icon and for
     * unselected category icons.
     */
    public void applyDrawableWithSkin(ImageView pView, Drawable lDrawable) {
        lDrawable.setColorFilter(mCurrentSkin.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        pView.setImageDrawable(lDrawable);
    }

    /**
     * Same as applyDrawableWithSkin but with the skin's tint color; initControl uses it for
     * freshly inflated category icons.
     */
    public void applyDrawableWithSkinTint(ImageView pView, Drawable lDrawable) {
        lDrawable.setColorFilter(mCurrentSkin.getTintColor(), PorterDuff.Mode.SRC_ATOP);
        pView.setImageDrawable(lDrawable);
    }

    /**
     * Returns the first category with at least one emoji, which is the recent category whenever
     * its history is non-empty, or null when every category is empty.
     */
    private EmojiDataProvider.Category firstCategory() {
        for (EmojiDataProvider.Category category : EmojiDataProvider.get(mContext).getCategories()) {
            if (category.isEnabled()) {
                return category;
            }
        }
        return null;
    }

    /**
     * Removes the old category buttons before inflating one per category, so repeated SUGGESTION
     * requests do not add duplicate buttons.
     */
    private void initControl(View pRoot) {
        mControlContainer = (ViewGroup) pRoot.findViewById(R.id.toolbar);
        mSearchBtn = (ImageView) pRoot.findViewById(R.id.search);
        LinearLayout lCategories = (LinearLayout) pRoot.findViewById(R.id.categories);
        lCategories.removeAllViews();
        for (final EmojiDataProvider.Category lCategory : EmojiDataProvider.get(mContext).getCategories()) {
            final View categoryItem = LayoutInflater.from(mContext).inflate(R.layout.view_category_item, lCategories, false);
            lCategory.mView = categoryItem.findViewById(R.id.holder);
            lCategory.mImageView = (ImageView) categoryItem.findViewById(R.id.image);
            final Drawable lDrawable = mContext.getResources().getDrawable(lCategory.mIconRes);
            applyDrawableWithSkinTint(lCategory.mImageView, lDrawable);
            lCategory.mImageView.setTag(lDrawable);
            lCategory.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickCategory(lCategory);
                }
            });
            lCategories.addView(categoryItem);
        }
    }

    /**
     * Every emoji tap is passed to the recent category, because this is the only place the
     * adapter's category is set. Later calls copy the new items into the adapter's own list and
     * redraw the whole grid.
     */
    private void changeAdapter(List<EmojiXmlLoader.Emoji> pItems) {
        if (mAdapter == null) {
            mAdapter = new MyAdapter(mTypefaceSpan, pItems, mServiceProxy);
            mSmilesRecycler.setAdapter(mAdapter);
            mAdapter.setCategory(EmojiDataProvider.get(mContext).getRecentCategory());
        } else {
            mAdapter.swapItems(pItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selected category gets the highlight background and a MULTIPLY tint, while the others
     * get a transparent background and the accent filter. Clearing the ImageView first makes it
     * take the same Drawable again, since ImageView ignores setting the drawable it already shows.
     */
    private void pickCategory(EmojiDataProvider.Category pCategory) {
        mCategory = pCategory;
        for (EmojiDataProvider.Category lCategory : EmojiDataProvider.get(mContext).getCategories()) {
            if (mCategory == lCategory) {
                lCategory.mView.setBackgroundResource(R.drawable.ic_emoji_current_mode_bg);
                lCategory.mIcon.setColorFilter(mCurrentSkin.getTintColor(), PorterDuff.Mode.MULTIPLY);
                lCategory.mImageView.setImageDrawable(null);
                lCategory.mImageView.setImageDrawable(lCategory.mIcon);
            } else {
                lCategory.mView.setBackgroundColor(Color.TRANSPARENT);
                lCategory.mIcon.clearColorFilter();
                lCategory.mImageView.setImageDrawable(null);
                applyDrawableWithSkin(lCategory.mImageView, lCategory.mIcon);
            }
            lCategory.mView.requestLayout();
            lCategory.mImageView.requestLayout();
        }
        // Copies this category's emoji into the adapter, so the category's own list is left
        // untouched.
        changeAdapter(mCategory.mSmiles);
    }

    @Override
    public void handleShift() {

    }

    @Override
    public boolean isShifted() {
        return false;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public IKeyboard getKeyboard() {
        return null;
    }

    @Override
    public boolean isPredictionOn() {
        return false;
    }

    @Override
    public boolean isCompletionOn() {
        return false;
    }

    @Override
    public CompletionInfo[] getCompletions() {
        return null;
    }

    @Override
    public void setMaxWidth(int pDisplayWidth) {

    }

    @Override
    public IKeyboard onStartInput(EditorInfo attribute, boolean pRestarting) {
        return null;
    }

    @Override
    public void updateShiftKeyState(EditorInfo pAttr) {

    }

    @Override
    public void changeMode(int pPrimaryCode, int[] pKeyCodes) {
    }

    private void setLatinKeyboard(IKeyboard nextKeyboard) {
    }

    @Override
    public void onStartInputView(EditorInfo pAttribute, boolean pRestarting) {

    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] pCompletions) {

    }

    @Override
    public void closing() {
        super.closing();
        // Ends a search, so its key listener leaves the keyboard with this plugin.
        mSearchHandler.toggleSearch(false);
        // Forgets the current category so the next SUGGESTION view starts from firstCategory
        // again.
        mCategory = null;
    }

    @Override
    public void onInitializeInterface() {

    }

    @Override
    public void setImeOptions(Resources pResources, int pImeOptions) {
        super.setImeOptions(pResources, pImeOptions);
    }

    @Override
    public void setCandidatesViewShown(boolean pShow) {
        super.setCandidatesViewShown(pShow);
    }

    @Override
    public void setServiceImeProxy(ServiceProxy pImeProxy) {
        super.setServiceImeProxy(pImeProxy);
        // Before the adapter exists, nothing is forwarded; the adapter receives mServiceProxy when
        // changeAdapter first creates it.
        if (mAdapter != null) {
            mAdapter.setServiceProxy(pImeProxy);
        }
    }

    @Override
    public void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid, CharSequence pPreferredWord) {
        super.setSuggestions(suggestions, completions, typedWordValid, pPreferredWord);
    }

    @Override
    public void clearCandidatesView() {
        super.clearCandidatesView();
    }

    @Override
    public Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin) {
        return mContext.getResources().getDrawable(R.drawable.ic_plugin_smile_normal);
    }

    @Override
    public CharSequence getSuggestion(int pIndex) {
        return null;
    }

    @Override
    public boolean handleKey(int pPrimaryCode, int[] pKeyCodes) {
        // The two custom codes are consumed and return true; every other code goes to the base
        // plugin.
        switch (pPrimaryCode) {
            case KEY_CODE_NEXT:
                switchToNextKeyboard();
                return true;
            case KEY_CODE_PREV:
                switchToPrev();
                return true;
            default:
                return super.handleKey(pPrimaryCode, pKeyCodes);
        }
    }

    private void switchToPrev() {

    }

    private void switchToNextKeyboard() {

    }

    @Override
    public void setControlView(View pControlView) {
        super.setControlView(pControlView);
    }

    /**
     * Owns the list it was created with and changes only that list's contents. All holders share
     * the adapter's typeface span, proxy and category, so replacing any of them affects every
     * later tap.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {
        private ServiceProxy mServiceProxy;
        private EmojiDataProvider.Category mCategory;
        private CalligraphyTypefaceSpan mTypefaceSpan;

        public void setServiceProxy(ServiceProxy pServiceProxy) {
            mServiceProxy = pServiceProxy;
        }

        public class Holder extends RecyclerView.ViewHolder {
            private final TextView mView;

            public Holder(View itemView) {
                super(itemView);
                mView = (TextView) itemView.findViewById(R.id.smile);
            }

            /**
             * The span covers the whole text so the emoji font is used. On tap, the category
             * records the emoji before its text is sent to the proxy.
             */
            void bind(final EmojiXmlLoader.Emoji emoji) {
                SpannableString lSpannableString = new SpannableString(emoji.getValue());
                lSpannableString.setSpan(mTypefaceSpan, 0, lSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mView.setText(lSpannableString);
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCategory.onEmojiClick(emoji);
                        mServiceProxy.onText(emoji.getValue());

                        Logger.d("Remove %s", emoji.getKey());
                    }
                });
            }
        }

        private final List<EmojiXmlLoader.Emoji> mData;

        /**
         * Throws IllegalArgumentException when data or serviceProxy is null.
         */
        public MyAdapter(CalligraphyTypefaceSpan pTypeface, List<EmojiXmlLoader.Emoji> data, ServiceProxy serviceProxy) {
            if (data == null) {
                throw new IllegalArgumentException("data == null");
            }
            if (serviceProxy == null) {
                throw new IllegalArgumentException("ServiceProxy = null");
            }
            mData = data;
            mServiceProxy = serviceProxy;
            mTypefaceSpan = pTypeface;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_emoji_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bind(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Replaces the contents of mData, which must be a mutable list; the caller has to notify
         * the adapter afterwards, as changeAdapter does.
         */
        public void swapItems(List<EmojiXmlLoader.Emoji> pItems) {
            mData.clear();
            mData.addAll(pItems);
        }

        public void setCategory(EmojiDataProvider.Category pCategory) {
            mCategory = pCategory;
        }
    }
}
