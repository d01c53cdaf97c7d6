/*
 * Runs EditSkinActivity on the default skin and checks what save, cancel, back and reset do. Each
 * is checked on the in-memory skin from SkinManager and on what a new SkinManager loads. edit
 * works the editor as a user would: it opens a panel from the edit-type list, touches the panel's
 * colour bar and saves the panel. click idles the looper after each tap. Every test starts from
 * SkinsActivityTest.newProcess, and open destroys any earlier editor before it starts a new one.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The editor as the skins screen starts it, on the default skin (id 0).
 */
@RunWith(RobolectricTestRunner.class)
public class EditSkinActivityTest {
    private Application mApplication;
    private BaseKeyboardSkin mSkin;
    private ActivityController<EditSkinActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Runs before the skin is fetched, so mSkin comes from the state it sets up.
        SkinsActivityTest.newProcess();
        mApplication = RuntimeEnvironment.getApplication();
        // The same object the editor changes, so panel edits show on it before the skin is saved.
        mSkin = SkinManager.get(mApplication).getByID(0);
    }

    private EditSkinActivity open() {
        if (mController != null) {
            // Destroying the earlier editor first keeps only one live editor in a test.
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(EditSkinActivity.class,
                new Intent(mApplication, EditSkinActivity.class).putExtra(EditSkinActivity.EXTRA_SKIN_ID, 0)).setup();
        return mController.get();
    }

    /**
     * Taps the edit list's entry with that title, then a place of the panel's bar and the menu's
     * save: the panel closes and keeps the change.
     */
    private void edit(EditSkinActivity pEditor, int pTitle, int pBar) {
        RecyclerView lTypes = pEditor.findViewById(R.id.edit_types_recycler);
        // The list recycles its views, so each position is scrolled into view and the looper idled
        // before its view holder can be read.
        for (int i = 0; i < lTypes.getAdapter().getItemCount(); i++) {
            lTypes.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View lItem = lTypes.findViewHolderForAdapterPosition(i).itemView;
            // Matches the item's visible title against the string resource; with no match the loop
            // ends without a click.
            if (((TextView) lItem.findViewById(R.id.title)).getText().equals(pEditor.getString(pTitle))) {
                lItem.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View lBar = pEditor.findViewById(pBar);
        long lNow = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the bar's horizontal middle, 1 px from the top, is enough to
        // change the colour, as the tests' inequality checks show.
        lBar.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, lBar.getWidth() / 2f, 1, 0));
        // The same id clicked as a view later saves the whole skin.
        shadowOf(pEditor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ButterKnife's click listeners let one click through until the main looper runs again.
     */
    private static void click(EditSkinActivity pEditor, int pId) {
        pEditor.findViewById(pId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTintChangeSavedInTheEditorIsStored() {
        int lTint = mSkin.getTintColor();
        EditSkinActivity lEditor = open();
        edit(lEditor, R.string.skin_edit_type_tint_color, R.id.colorPicker);
        int lEdited = mSkin.getTintColor();
        // The panel change already shows on the shared skin object before the editor is saved.
        assertNotEquals(lTint, lEdited);
        // Setting the tint also sets the enter key's tint.
        assertEquals(lEdited, mSkin.getEnterTintColor());

        click(lEditor, R.id.action_save);
        assertTrue(lEditor.isFinishing());
        // A new SkinManager loads what was stored, which shows the save reached storage and not
        // only memory.
        assertEquals(lEdited, new SkinManager(mApplication).getByID(0).getTintColor());
    }

    @Test
    public void cancelAndBackRestoreTheColourTheSkinHadWhenTheEditorOpened() {
        int lTint = mSkin.getTintColor();
        EditSkinActivity lEditor = open();
        edit(lEditor, R.string.skin_edit_type_tint_color, R.id.colorPicker);
        // Cancel puts back the tint the panel save had changed on the shared object.
        click(lEditor, R.id.action_cancel);
        assertTrue(lEditor.isFinishing());
        assertEquals(lTint, mSkin.getTintColor());

        // A new editor, opened after the first is destroyed, checks the back button the same way.
        lEditor = open();
        edit(lEditor, R.string.skin_edit_type_tint_color, R.id.colorPicker);
        assertNotEquals(lTint, mSkin.getTintColor());
        lEditor.onBackPressed();
        assertTrue(lEditor.isFinishing());
        assertEquals(lTint, mSkin.getTintColor());
    }

    @Test
    public void resetGivesBackTheSkinFilesKeyColourStoredAndDrawn() throws Exception {
        int lKeys = mSkin.getKeyBgColor();
        EditSkinActivity lEditor = open();
        edit(lEditor, R.string.skin_edit_type_buttons_settings, R.id.colorSlider);
        assertNotEquals(lKeys, mSkin.getKeyBgColor());
        // Saved first, so the reset starts from a stored change.
        click(lEditor, R.id.action_save);

        // Reset is tapped on a freshly opened editor.
        click(open(), R.id.action_reset);
        assertEquals(lKeys, new SkinManager(mApplication).getByID(0).getKeyBgColor());
        assertEquals(lKeys, mSkin.getKeyBgColor());
        // The key background that the keyboard draws.
        Field lKeyBackground = BaseKeyboardSkin.class.getDeclaredField("mKeyBackground");
        lKeyBackground.setAccessible(true);
        assertEquals(lKeys, ((GradientDrawable) lKeyBackground.get(mSkin)).getColor().getDefaultColor());
    }
}
