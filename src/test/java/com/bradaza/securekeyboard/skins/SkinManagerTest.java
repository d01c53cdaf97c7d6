/*
 * Checks that SkinManager loads the bundled skins, groups them into categories with icons and
 * titles, draws a round-clipped preview bitmap, and stores an edited skin so that load restores
 * it. NATIVE graphics mode draws the preview into a real bitmap whose pixels can be read.
 */
package com.bradaza.securekeyboard.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;
import com.welvofen.kplugins.skins.SkinCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinManagerTest {
    /**
     * The test application, which both tests pass to SkinManager.get.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theTwentySkinsLoadWithTheirCategoriesAndAPreviewIsDrawn() {
        SkinManager lManager = SkinManager.get(mContext);
        List<BaseKeyboardSkin> lSkins = lManager.loadSkins();
        Set<Integer> lColours = new HashSet<>();
        for (BaseKeyboardSkin lSkin : lSkins) {
            lColours.add(lSkin.getToolbarBackgroundColor());
            assertNotNull(lSkin.getPreviewTitle());
        }
        // Twenty distinct toolbar colours, so at least twenty loaded skins, none sharing a colour
        // among those twenty.
        assertEquals(20, lColours.size());
        int lInCategories = 0;
        for (SkinCategory lCategory : lManager.getCategories()) {
            assertNotNull(lManager.getCategoryIcon(lCategory));
            assertNotNull(lManager.getCategoryTitle(lCategory));
            // Counts category entries rather than distinct skins, so a skin listed in two
            // categories counts twice.
            lInCategories += lManager.getForCategory(lCategory).size();
        }
        assertEquals(6, lManager.getCategories().size());
        assertEquals(22, lInCategories);
        // A category spelled with capitals, as a skin file may write it.
        assertEquals(lManager.getCategoryTitle(SkinCategory.CATEGORY_COLORS), lManager.getCategoryTitle(new SkinCategory("Colors")));

        // The preview's side is skin_clip_radius; a transparent corner and a fully opaque centre
        // show the round clip.
        Bitmap lPreview = lManager.getPreview(lSkins.get(1));
        int lSide = mContext.getResources().getDimensionPixelSize(R.dimen.skin_clip_radius);
        assertEquals(lSide, lPreview.getWidth());
        assertEquals(Color.TRANSPARENT, lPreview.getPixel(0, 0));
        assertEquals(255, Color.alpha(lPreview.getPixel(lSide / 2, lSide / 2)));
    }

    @Test
    public void aSkinSavedAndLoadedThroughTheSettingsKeepsAnEditedColour() {
        SkinManager lManager = SkinManager.get(mContext);
        BaseKeyboardSkin lSkin = lManager.getByID(2);
        lSkin.set(BaseKeyboardSkin.PREF_KEY_TEXT_COLOR, Color.RED);
        Bundle lBundle = new Bundle();
        lSkin.save(lBundle);
        // The skin writes its values into the bundle, then the manager stores that bundle for this
        // skin.
        lManager.save(lSkin, lBundle);
        // reset drops the edit in memory, so only the stored value can bring red back.
        lSkin.reset();
        assertNotEquals(Color.RED, lSkin.getKeyTextColor());
        lManager.load(lSkin);
        assertEquals(Color.RED, lSkin.getKeyTextColor());
    }
}
