/*
 * Keeps a keyboard skin's settings in typed maps keyed by the PREF_ strings: colors, drawable
 * resource ids, dimensions, booleans and strings. It builds the key and space background drawables
 * from those maps. initDefaults and loadDefaults are empty hooks where subclasses fill the maps.
 * init runs them, marks the editable keys, then calls generateKey; mKeyBackground and
 * mSpaceDrawable stay null until generateKey runs through init, load, reset, set or setDimen.
 * Getters fall back to 0, false or null for a missing key. Save and load pass the five default
 * maps through a Bundle as a SkinSaveState.
 */
package com.welvofen.kplugins.skins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseKeyboardSkin {

    public static final String PREF_ACCENT_COLOR = "accent_color";
    public static final String PREF_PRIMARY_COLOR = "primary_color";
    public static final String PREF_TEXT_COLOR = "text_color";
    public static final String PREF_BG_COLOR = "bg_color";
    public static final String PREF_TOOLBAR_BG_COLOR = "toolbar_bg_color";
    public static final String PREF_GLOBAL_TINT_COLOR = "tint_color";
    public static final String PREF_WHOLE_BG = "whole_bg";
    public static final String PREF_ENTER_TINT_COLOR = "enter_tint_color";
    public static final String PREF_GLOBAL_KEYS_COLOR = "global_keys_color";
    public static final String PREF_GLOBAL_PANEL_COLOR = "global_panel_color";
    public static final String PREF_KEY_PADDING = "key_padding";
    public static final String PREF_BORDER = "border";
    public static final String PREF_KEY_TEXT_COLOR = "key_text_color";
    public static final String PREF_KEY_HINT_COLOR = "key_hint_color";
    public static final String PREF_KEY_ANCHOR_TINT_COLOR = "key_anchor_tint_color";
    public static final String PREF_KEY_ANCHOR_TEXT_COLOR = "key_anchor_text_color";
    public static final String PREF_KEY_JOYSTICK_TINT_COLOR = "joystick_tint_color";
    public static final String PREF_KEY_BG_COLOR = "key_bg_color";
    public static final String PREF_KEY_BG_RADIUS = "key_bg_radius";
    public static final String PREF_KEY_ICON_TINT_COLOR = "key_icon_tint_color";
    public static final String PREF_TOOLBAR_ICON_TINT_COLOR = "toolbar_icon_tint_color";
    public static final String PREF_NAME = "name";
    protected static final float TEXT_SIZE_MULTIPLIER = 0.7f;
    /**
     * Static, so shared by every skin instance: maps a label text size to the measured height of
     * the reference character, filled lazily by getLabelHeight.
     */
    protected final static HashMap<Integer, Integer> mTextHeightCache = new HashMap<Integer, Integer>();

    public final HashMap<String, Integer> mDefaultColors;
    protected final HashMap<String, Integer> mDefaultDrawables;
    protected final HashMap<String, String> mDefaultStrings;
    protected final HashMap<String, Integer> mDefaultDimentions;
    protected final HashMap<String, Boolean> mDefaultBooleans;
    /**
     * Which PREF_ keys a user may edit; filled by initEditingSupports during init, and not part of
     * the saved state.
     */
    protected final HashMap<String, Boolean> mEditingSupports;
    protected final Context mContext;
    protected final String KEY_LABEL_HEIGHT_REFERENCE_CHAR = "H";
    protected final float KEY_LABEL_VERTICAL_ADJUSTMENT_FACTOR = 0.5f;
    protected Integer mMedianKeyWidth, mMedianKeyHeight;
    /**
     * Extra named color sets; not included in save or load.
     */
    private HashMap<String, SkinExtention> mExtentions;
    protected Drawable mKeyBackground;
    protected Drawable mSpaceDrawable;
    protected int kbdPaddingTop;
    protected int kbdPaddingLeft;

    /**
     * Canonical class name, so every instance of one subclass shares the id;
     * Class.getCanonicalName returns null for anonymous and local classes.
     */
    public String getSaveID() {
        return this.getClass().getCanonicalName();
    }

    public abstract Collection<SkinCategory> getCategories();

    protected BaseKeyboardSkin(Context pContext) {
        mContext = pContext;
        mEditingSupports = new HashMap<String, Boolean>();
        mExtentions = new HashMap<String, SkinExtention>();
        mDefaultColors = new HashMap<String, Integer>();
        mDefaultDrawables = new HashMap<String, Integer>();
        mDefaultStrings = new HashMap<String, String>();
        mDefaultDimentions = new HashMap<String, Integer>();
        mDefaultBooleans = new HashMap<String, Boolean>();
    }


    /**
     * Stores a snapshot of the five default maps under "extra_save"; SkinSaveState copies them
     * into new maps, so later set calls do not change what was saved.
     */
    public void save(Bundle pBundle) {
        pBundle.putSerializable("extra_save", getSaveState());
    }

    private SkinSaveState getSaveState() {
        return new SkinSaveState(mDefaultBooleans, mDefaultColors, mDefaultDimentions, mDefaultDrawables, mDefaultStrings);
    }

    /**
     * A different stored type fails the cast with ClassCastException. A missing entry yields null,
     * so the first getter below throws NullPointerException.
     */
    public void load(Bundle pBundle) {
        SkinSaveState lSkinSaveState = (SkinSaveState) pBundle.getSerializable("extra_save");
        // Clear then putAll keeps the same final map objects, and a key present now but absent
        // from the snapshot is dropped rather than kept.
        mDefaultStrings.clear();
        mDefaultStrings.putAll(lSkinSaveState.getDefaultStrings());
        mDefaultDrawables.clear();
        mDefaultDrawables.putAll(lSkinSaveState.getDefaultDrawables());
        mDefaultDimentions.clear();
        mDefaultDimentions.putAll(lSkinSaveState.getDefaultDimentions());
        mDefaultColors.clear();
        mDefaultColors.putAll(lSkinSaveState.getDefaultColors());
        mDefaultBooleans.clear();
        mDefaultBooleans.putAll(lSkinSaveState.getDefaultBooleans());

        // Rebuilds the key drawables from the restored color, radius and drawable id.
        generateKey();
    }

    protected void initDefaults() {
        // do nothing
    }

    /**
     * Order matters: the two default hooks fill the maps, then generateKey reads the key color,
     * radius and drawable id from them. Calling generateKey first would build keys with color 0
     * and radius 0.
     */
    public void init() {
        initDefaults();
        loadDefaults();
        initEditingSupports();
        generateKey();
    }


    protected void loadDefaults() {
        // do nothing
    }

    protected Drawable getDrawable(String pKey) {
        return mDefaultDrawables.get(pKey) == null ? null : mContext.getResources().getDrawable(mDefaultDrawables.get(pKey));
    }

    protected int getDimen(String pKey) {
        Integer v = mDefaultDimentions.get(pKey);
        return v == null ? 0 : v;
    }

    protected boolean getBoolean(String pKey) {
        Boolean v = mDefaultBooleans.get(pKey);
        return v == null ? false : v;
    }

    /**
     * A missing color gives 0, which as an Android ARGB int is fully transparent black; getDimen
     * and getBoolean likewise fall back to 0 and false.
     */
    protected int getDefaultColor(String pKey) {
        Integer lInteger = mDefaultColors.get(pKey);
        return lInteger == null ? 0 : lInteger;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without affecting later calls.
     */
    public static List<String> prefKeys() {
        List<String> prefs = new ArrayList<String>();
        prefs.add(PREF_NAME);
        prefs.add(PREF_BORDER);
        prefs.add(PREF_BG_COLOR);
        prefs.add(PREF_TOOLBAR_BG_COLOR);
        prefs.add(PREF_KEY_PADDING);
        prefs.add(PREF_KEY_TEXT_COLOR);
        prefs.add(PREF_KEY_HINT_COLOR);
        prefs.add(PREF_KEY_ANCHOR_TINT_COLOR);
        prefs.add(PREF_KEY_ANCHOR_TEXT_COLOR);
        prefs.add(PREF_KEY_JOYSTICK_TINT_COLOR);
        prefs.add(PREF_KEY_BG_COLOR);
        prefs.add(PREF_KEY_BG_RADIUS);
        prefs.add(PREF_KEY_ICON_TINT_COLOR);
        prefs.add(PREF_TOOLBAR_ICON_TINT_COLOR);
        prefs.add(PREF_ACCENT_COLOR);
        prefs.add(PREF_PRIMARY_COLOR);
        prefs.add(PREF_TEXT_COLOR);
        prefs.add(PREF_GLOBAL_TINT_COLOR);
        prefs.add(PREF_WHOLE_BG);
        prefs.add(PREF_ENTER_TINT_COLOR);
        prefs.add(PREF_GLOBAL_KEYS_COLOR);


        return prefs;
    }

    public static int getContrastVersionForColor(int color) {
        // perceived brightness (YIQ luma)
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        // The sum is integer arithmetic, so it is truncated before widening to double, and alpha
        // is ignored. Example: yellow (255, 255, 0) gives (76245 + 149685) / 1000 = 225, so BLACK;
        // red (255, 0, 0) gives 76245 / 1000 = 76, so WHITE.
        return y >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * False for any key not in mEditingSupports, which includes every key before init runs
     * initEditingSupports.
     */
    public boolean isSupportsEditing(String pKey) {
        Boolean val = mEditingSupports.get(pKey);
        return val != null ? val : false;
    }

    public int getKeyIconTint() {
        return getDefaultColor(PREF_KEY_ICON_TINT_COLOR);
    }

    public int getKeyAnchorTextColor() {
        return getDefaultColor(PREF_KEY_ANCHOR_TEXT_COLOR);
    }

    public int getToolbarBackgroundColor() {
        return getDefaultColor(PREF_TOOLBAR_BG_COLOR);
    }

    public final int getKeyTextColor() {
        return getDefaultColor(PREF_KEY_TEXT_COLOR);
    }

    public void addExtention(String pKey, SkinExtention pSkinExtention) {
        mExtentions.put(pKey, pSkinExtention);
    }

    public SkinExtention getExtention(String pKey) {
        return mExtentions.get(pKey);
    }

    /**
     * Marks 11 PREF_ keys as editable. Subclasses can override it to change the set, and it runs
     * from init only, not from load or reset.
     */
    protected void initEditingSupports() {
        mEditingSupports.put(PREF_BG_COLOR, true);
        mEditingSupports.put(PREF_TOOLBAR_BG_COLOR, true);
        mEditingSupports.put(PREF_KEY_TEXT_COLOR, true);
        mEditingSupports.put(PREF_KEY_HINT_COLOR, true);
        mEditingSupports.put(PREF_KEY_ANCHOR_TINT_COLOR, true);
        mEditingSupports.put(PREF_KEY_ANCHOR_TEXT_COLOR, true);
        mEditingSupports.put(PREF_KEY_JOYSTICK_TINT_COLOR, true);
        mEditingSupports.put(PREF_KEY_BG_COLOR, true);
        mEditingSupports.put(PREF_KEY_BG_RADIUS, true);
        mEditingSupports.put(PREF_KEY_ICON_TINT_COLOR, true);
        mEditingSupports.put(PREF_TOOLBAR_ICON_TINT_COLOR, true);
    }

    public void setKbdPaddingLeft(int pKbdPaddingLeft) {
        kbdPaddingLeft = pKbdPaddingLeft;
    }

    public void setKbdPaddingTop(int pKbdPaddingTop) {
        kbdPaddingTop = pKbdPaddingTop;
    }


    /**
     * CLEAR mode ignores the color argument and makes every pixel transparent, so the base skin
     * leaves the canvas empty.
     */
    public void drawBackground(Canvas pCanvas) {
        pCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
    }

    /**
     * The base skin draws no keys; subclasses override this and the two hooks below.
     */
    public void drawKey(Canvas canvas, SkinKey pKey) {
    }

    public void beginKeyDraw() {
    }

    public void endKeyDraw() {
    }


    /**
     * Measures "H" with the given paint the first time a label size is seen and returns the cached
     * height after that. The cache is keyed by size alone and shared across skins, so a later
     * paint of the same size but another typeface gets the first height.
     */
    protected int getLabelHeight(Paint paint, int labelSize) {
        int labelHeight;
        Integer labelHeightValue = mTextHeightCache.get(labelSize);
        if (labelHeightValue != null) {
            labelHeight = labelHeightValue;
        } else {
            Rect textBounds = new Rect();
            paint.getTextBounds(KEY_LABEL_HEIGHT_REFERENCE_CHAR, 0, 1, textBounds);
            labelHeight = textBounds.height();
            mTextHeightCache.put(labelSize, labelHeight);
        }
        return labelHeight;
    }

    public void setMedianKeyWidth(Integer pMedianKeyWidth) {
        mMedianKeyWidth = pMedianKeyWidth;
    }

    public void setMedianKeyHeight(Integer pMedianKeyHeight) {
        mMedianKeyHeight = pMedianKeyHeight;
    }

    public boolean isShowBorder() {
        return getBoolean(PREF_BORDER);
    }

    public CharSequence getPreviewTitle() {
        return null;
    }


    public Drawable getToolbarBackground() {
        return new ColorDrawable(getToolbarBackgroundColor());
    }

    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(getBackgroundColor());
    }

    public int getAccentColor() {
        return getDefaultColor(PREF_ACCENT_COLOR);
    }

    public int getPrimaryColor() {
        return getDefaultColor(PREF_PRIMARY_COLOR);
    }

    public int getTextColor() {
        return getDefaultColor(PREF_TEXT_COLOR);
    }

    public Drawable getWholeBackground() {
        return getDrawable(PREF_WHOLE_BG);
    }

    public int getBackgroundColor() {
        return getDefaultColor(PREF_BG_COLOR);
    }

    public int getKeyHintColor() {
        return getDefaultColor(PREF_KEY_HINT_COLOR);
    }

    public int getKeyAnchorTintColor() {
        return getDefaultColor(PREF_KEY_ANCHOR_TINT_COLOR);
    }

    public int getJoystickTintColor() {
        return getDefaultColor(PREF_KEY_JOYSTICK_TINT_COLOR);
    }

    public int getKeyBgRadius() {
        return getDimen(PREF_KEY_BG_RADIUS);
    }

    public Drawable generateKeyBg(int color, int radius, int padding) {
        GradientDrawable lShapeDrawable = new GradientDrawable();
        lShapeDrawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are the x and y radii of the four corners in turn, so every corner gets
        // the same rounding; radius 0 gives square corners.
        lShapeDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        lShapeDrawable.setColor(color);
        return lShapeDrawable;
    }

    public int getKeyBgColor() {
        return getDefaultColor(PREF_KEY_BG_COLOR);
    }

    protected void generateKey() {
        Drawable lDrawable = getDrawable(PREF_KEY_BG_COLOR);
        // With no drawable id stored, key and space are plain rounded rectangles in the key color
        // and radius, built as separate objects so one can be altered alone.
        if (lDrawable == null) {
            mKeyBackground = generateKeyBg(getKeyBgColor(), getKeyBgRadius(), 0);
            mSpaceDrawable = generateKeyBg(getKeyBgColor(), getKeyBgRadius(), 0);

        } else {
            // mutate gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            mKeyBackground = lDrawable.mutate();
            mKeyBackground.setColorFilter(getKeyBgColor(), PorterDuff.Mode.SRC_ATOP);
            // A second getDrawable call yields a separate instance for the space key, tinted the
            // same way; SRC_ATOP paints the color only over the drawable's own pixels.
            mSpaceDrawable = getDrawable(PREF_KEY_BG_COLOR).mutate();
            mSpaceDrawable.setColorFilter(getKeyBgColor(), PorterDuff.Mode.SRC_ATOP);
        }


    }

    public int getToolbarIconTintColor() {
        return getDefaultColor(PREF_TOOLBAR_ICON_TINT_COLOR);
    }

    /**
     * Calls loadDefaults again without clearing the maps, so entries the hook does not write keep
     * their edited values; editing flags are untouched.
     */
    public void reset() {
        loadDefaults();
        generateKey();
    }

    /**
     * Writes the same PREF_KEY_PADDING value into all four sides of the caller's Rect for every
     * key, or 0 when it is unset.
     */
    public void getKeyPadding(SkinKey pKey, Rect pSkinPadding) {
        int pad = getDimen(PREF_KEY_PADDING);
        pSkinPadding.set(pad, pad, pad, pad);
    }

    public int getSelectedAccentColor() {
        return getContrastVersionForColor(getAccentColor());
    }

    public int getAccentWhiteColor() {
        return getContrastVersionForColor(getAccentColor());
    }

    public int getTintColor() {
        return getDefaultColor(PREF_GLOBAL_TINT_COLOR);
    }

    public int getEnterTintColor() {
        return getDefaultColor(PREF_ENTER_TINT_COLOR);
    }

    public int getGlobalKeysColor() {
        return getDefaultColor(PREF_GLOBAL_KEYS_COLOR);
    }

    public int getGlobalPanelColor() {
        return getDefaultColor(PREF_GLOBAL_PANEL_COLOR);
    }


    /**
     * Accepts any key, whether or not isSupportsEditing allows it, and rebuilds the key drawables
     * in case the key background color changed.
     */
    public void set(String pKey, int pColor) {
        mDefaultColors.put(pKey, pColor);
        generateKey();
    }

    public void setDimen(String pKey, int pValue) {
        mDefaultDimentions.put(pKey, pValue);
        generateKey();
    }

    /**
     * No drawable rebuild here, since generateKey reads no boolean values.
     */
    public void setBoolean(String pKey, boolean pValue) {
        mDefaultBooleans.put(pKey, pValue);
    }


}
