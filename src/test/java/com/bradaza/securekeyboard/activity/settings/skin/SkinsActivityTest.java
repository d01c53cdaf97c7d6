/*
 * Drives the skin settings screens under Robolectric. The categories list is started, and a row's
 * tap yields the intent that starts the skins screen. That screen's pager, apply and edit buttons
 * are then checked against SkinManager. Each test first clears the SkinManager and
 * SettingsProvider singletons so they are built again on this test's application. One test draws
 * the whole window into a bitmap and reads a pixel at each page's preview circle to see which page
 * carries the border colour.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;
import com.welvofen.kplugins.skins.SkinCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * From the keyboard's "Skins" row: the categories, then one category's skins.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinsActivityTest {
    /**
     * The application Robolectric made for the running test, read only after the singletons are
     * cleared.
     */
    private Application mApplication;

    /**
     * A new process: SkinManager and SettingsProvider keep the application of the test that made
     * them.
     */
    static void newProcess() throws Exception {
        // Reflection sets each class's private static field "instance" to null, so the next get
        // builds a fresh object on the current application; if the field is renamed,
        // getDeclaredField throws and every test here fails.
        for (Class<?> lClass : Arrays.asList(SkinManager.class, SettingsProvider.class)) {
            Field lInstance = lClass.getDeclaredField("instance");
            lInstance.setAccessible(true);
            lInstance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before any activity starts, since an activity that calls get first would keep the
        // old application.
        newProcess();
        mApplication = RuntimeEnvironment.getApplication();
    }

    private SkinCategoriesActivity startCategories() {
        // setup() takes the activity through create, start and resume, so the list's rows exist as
        // children.
        return Robolectric.buildActivity(SkinCategoriesActivity.class).setup().get();
    }

    @Test
    public void theCategoriesScreenListsAllSix() {
        // Only rows present as children are read, so all six titles must be laid out at once.
        RecyclerView lList = startCategories().findViewById(R.id.recycler);
        Set<String> lTitles = new HashSet<>();
        for (int i = 0; i < lList.getChildCount(); i++) {
            lTitles.add(((TextView) lList.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Animals", "Colors", "My skins", "Flowers", "Simpsons", "Images")), lTitles);
    }

    /**
     * Taps the category's row and starts its screen from the intent the tap gave.
     */
    private SkinsActivity openCategory(String pTitle) {
        SkinCategoriesActivity lCategories = startCategories();
        RecyclerView lList = lCategories.findViewById(R.id.recycler);
        for (int i = 0; i < lList.getChildCount(); i++) {
            View lRow = lList.getChildAt(i);
            if (((TextView) lRow.findViewById(R.id.title)).getText().toString().equals(pTitle)) {
                lRow.performClick();
            }
        }
        // Robolectric records the tap's intent on the categories activity instead of launching it;
        // that intent builds the skins activity, so the category extra arrives as the app sent it.
        return Robolectric.buildActivity(SkinsActivity.class, shadowOf(lCategories).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aCategorysSkinsArePagedAndTheOneChosenBecomesTheKeyboardsSkin() {
        SkinsActivity lSkins = openCategory("My skins");
        ViewPager lPager = lSkins.findViewById(R.id.skins_pager);
        List<BaseKeyboardSkin> lCustom = SkinManager.get(mApplication).getForCategory(SkinCategory.CATEGORY_CUSTOM);
        // Two custom skins: page 0 is named Material, and page 1 is the second entry of lCustom.
        assertEquals(2, lPager.getAdapter().getCount());
        assertEquals("Material", ((TextView) lPager.getChildAt(0).findViewById(R.id.skin_name)).getText().toString());

        // Apply acts on the page shown, so the pager is moved to the second skin first.
        lPager.setCurrentItem(1);
        lSkins.findViewById(R.id.skin_apply).performClick();
        // assertSame: applying hands the singleton the very object getForCategory returned.
        assertSame(lCustom.get(1), SkinManager.get(mApplication).getCurrentSkin());
        // Stored: a keyboard started later takes it too.
        assertEquals(lCustom.get(1).getSaveID(), new SkinManager(mApplication).getCurrentSkin().getSaveID());

        lSkins.findViewById(R.id.skin_edit).performClick();
        // The edit tap is recorded as an intent; its EXTRA_SKIN_ID must resolve through getByID to
        // the shown skin, and -1 is read when the extra is absent.
        Intent lEdit = shadowOf(lSkins).getNextStartedActivity();
        assertSame(lCustom.get(1), SkinManager.get(mApplication).getByID(lEdit.getIntExtra(EditSkinActivity.EXTRA_SKIN_ID, -1)));
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which the reads below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageShownHasTheBorderInADrawOfTheWholeWindow() {
        SkinsActivity lSkins = openCategory("Colors");
        ViewPager lPager = lSkins.findViewById(R.id.skins_pager);
        // false skips the smooth scroll; idling the main looper then runs the layout the page
        // change posted.
        lPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View lWindow = lSkins.getWindow().getDecorView();
        Bitmap lBitmap = Bitmap.createBitmap(lWindow.getWidth(), lWindow.getHeight(), Bitmap.Config.ARGB_8888);
        lWindow.draw(new Canvas(lBitmap));

        int lBorder = mApplication.getResources().getColor(R.color.skin_border_color);
        // Black is the page shown and Material the page beside it; the pager keeps neighbouring
        // pages as children, so both can be found.
        assertEquals(lBorder, circleTop(lBitmap, lPager, "Black"));
        assertNotEquals(lBorder, circleTop(lBitmap, lPager, "Material"));
    }

    /**
     * The pixel at the top of the named page's circle, in the middle of the border's stroke.
     */
    private static int circleTop(Bitmap pWindow, ViewPager pPager, String pName) {
        for (int i = 0; i < pPager.getChildCount(); i++) {
            View lPage = pPager.getChildAt(i);
            if (((TextView) lPage.findViewById(R.id.skin_name)).getText().toString().equals(pName)) {
                View lPreview = lPage.findViewById(R.id.skin_preview);
                int[] lAt = new int[2];
                lPreview.getLocationInWindow(lAt);
                // getLocationInWindow gives window pixels, matching a bitmap drawn from the decor
                // view: a preview at (100, 400) and 200 wide is read at (200, 401), the top centre
                // one pixel into the stroke.
                return pWindow.getPixel(lAt[0] + lPreview.getWidth() / 2, lAt[1] + 1);
            }
        }
        // A name with no page among the current children fails the test, with that name as the
        // message.
        throw new AssertionError(pName);
    }
}
