/*
 * Shows one category's skins in a ViewPager and lets the user apply or edit the skin on screen.
 * onCreate reads the category from the intent, asks SkinManager for its skins and builds the
 * pager. It also wires a page listener that posts CurrentPageSkin and refreshes the Apply button.
 * Apply makes the page's skin SkinManager's current skin, and Edit passes that skin's ID to
 * EditSkinActivity. On restart the cached previews are dropped and every page is rebuilt, so edits
 * made in the editor show up.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.activity.settings.SkinPreviewView;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;
import com.welvofen.kplugins.skins.SkinCategory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Pages through the skins of one category, each a round preview. The page shown is posted as
 * CurrentPageSkin; its skin can be made the keyboard's skin or opened in EditSkinActivity.
 */
public class SkinsActivity extends BaseActivity {
    /**
     * SkinCategoriesActivity puts the category under this key.
     */
    public static final String EXTRA_CATEGORY = "extra_category";

    private SkinManager mSkinManager;
    private List<BaseKeyboardSkin> mSkins;
    private ViewPager mViewPager;
    private View mApply;

    /**
     * Posted on the default EventBus when the page changes. SkinPreviewView draws its border when
     * it shows this skin.
     */
    public static class CurrentPageSkin {
        /**
         * Set once in the constructor and read directly by subscribers.
         */
        public final BaseKeyboardSkin mBaseKeyboardSkin;

        public CurrentPageSkin(BaseKeyboardSkin pBaseKeyboardSkin) {
            mBaseKeyboardSkin = pBaseKeyboardSkin;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skins);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Read back as a Parcelable from the extra that SkinCategoriesActivity sets.
        SkinCategory lCategory = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        mSkinManager = SkinManager.get(getApplicationContext());
        // mSkins stays fixed from here on; the pager, the listeners and getPageSkin all index into
        // it by page position.
        mSkins = mSkinManager.getForCategory(lCategory);
        getSupportActionBar().setTitle(getFontableString(mSkinManager.getCategoryTitle(lCategory), getString(R.string.font_roboto_medium)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.skins_pager);
        // When the keyboard's skin belongs to another category, indexOf gives -1 below and
        // Math.max turns that into page 0.
        mViewPager.setAdapter(new SkinsAdapter());
        // Opens on the keyboard's skin when it belongs to this category.
        mViewPager.setCurrentItem(Math.max(0, mSkins.indexOf(mSkinManager.getCurrentSkin())));
        // The listener is added after setCurrentItem, so the opening page posts no
        // CurrentPageSkin; its border comes from instantiateItem comparing against the current
        // item instead.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Posted on the default bus so subscribed previews can redraw their borders;
                // updateApply follows because the button's state depends on the newly shown page.
                EventBus.getDefault().post(new CurrentPageSkin(mSkins.get(position)));
                updateApply();
            }
        });

        mApply = findViewById(R.id.skin_apply);
        mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this call the page's skin equals the current skin, so updateApply disables
                // the button.
                mSkinManager.setCurrentSkin(getPageSkin());
                updateApply();
            }
        });
        findViewById(R.id.skin_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lIntent = new Intent(SkinsActivity.this, EditSkinActivity.class);
                // The editor receives the skin's ID from SkinManager, not the skin object.
                lIntent.putExtra(EditSkinActivity.EXTRA_SKIN_ID, mSkinManager.getID(getPageSkin()));
                startActivity(lIntent);
            }
        });
        // Sets the button's state for the opening page, since no page-change event fired for it.
        updateApply();
    }

    /**
     * Back from the editor: the previews are drawn again, since they are cached by save ID.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Previews are reset before notifyDataSetChanged, so the rebuilt pages fetch fresh bitmaps
        // from getPreview.
        mSkinManager.resetPreviews();
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BaseKeyboardSkin getPageSkin() {
        // The pager's current index is used directly as the index into mSkins.
        return mSkins.get(mViewPager.getCurrentItem());
    }

    /**
     * The keyboard's own skin can't be chosen again.
     */
    private void updateApply() {
        // Compared with equals, so the result follows BaseKeyboardSkin's equality rather than
        // identity.
        mApply.setEnabled(!getPageSkin().equals(mSkinManager.getCurrentSkin()));
    }

    private class SkinsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSkins.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseKeyboardSkin lSkin = mSkins.get(position);
            View lView = getLayoutInflater().inflate(R.layout.item_skin_preview, container, false);
            SkinPreviewView lPreview = (SkinPreviewView) lView.findViewById(R.id.skin_preview);
            lPreview.setSkin(lSkin);
            // Only the page at the current index starts with a border; later moves are signalled
            // through CurrentPageSkin.
            lPreview.setDrawBorder(position == mViewPager.getCurrentItem());
            ((ImageView) lView.findViewById(R.id.skin_preview_image)).setImageBitmap(mSkinManager.getPreview(lSkin));
            ((TextView) lView.findViewById(R.id.skin_name)).setText(lSkin.getPreviewTitle());
            // The adapter attaches the page itself; the pager only receives the returned key.
            container.addView(lView);
            return lView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the root view that instantiateItem added.
            container.removeView((View) object);
        }

        /**
         * Every page is made again on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
