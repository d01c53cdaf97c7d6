/*
 * Builds the key geometry of an input keyboard and answers the view's questions about it: which
 * keys lie near a touch, where the shift keys are, whether the keyboard is shifted, and how big it
 * is. Rows inherit the keyboard's defaults and keys inherit their row's, and each level overrides
 * only the attributes it sets. Either constructor fills mKeys once. After that the list and the
 * sizes are only read, while the shift, pressed and checked states change as the user types.
 */
package com.bradaza.securekeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.MotionEvent;

import com.welvofen.kplugins.skins.SkinKey;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard read from an XML resource: a Keyboard element with the default key size, Row elements
 * and, in them, Key elements and at most one Joystick, which takes a slot of its row. Sizes are
 * pixels or fractions of the display ("10%p"). A key without codes sends its label's first
 * character.
 */
public class SecureKeyboard {
    private static final int KEYCODE_SHIFT = -1;
    /**
     * Multiplier of the default key width that gives the radius getNearestKeys searches.
     */
    private static final float SEARCH_DISTANCE = 1.8f;

    /**
     * The display size in pixels, the base for fractional sizes such as 10%p.
     */
    private final int mDisplayWidth;
    private final int mDisplayHeight;
    /**
     * Keyboard-wide defaults from the Keyboard element. Rows copy them when they are created, so
     * the Keyboard element must come before the first Row.
     */
    private int mDefaultWidth;
    private int mDefaultHeight;
    private int mDefaultHorizontalGap;
    private int mDefaultVerticalGap;
    /**
     * The extent of the laid-out keys. The width is the largest right edge reached, and the height
     * runs to the last row's bottom.
     */
    private int mTotalWidth;
    private int mTotalHeight;
    /**
     * Every key's getCaseLabel reads this, so one change recases all labels at once.
     */
    private boolean mShifted;
    /**
     * Stays null when the layout has no Joystick element.
     */
    private Joystick mJoystick;
    private final List<Key> mKeys = new ArrayList<>();
    /**
     * Positions in mKeys of the keys whose first code is KEYCODE_SHIFT, recorded while loading.
     */
    private final List<Integer> mShiftKeyIndices = new ArrayList<>();

    public SecureKeyboard(Context pContext, int pXmlLayoutResId) {
        Resources lResources = pContext.getResources();
        mDisplayWidth = lResources.getDisplayMetrics().widthPixels;
        mDisplayHeight = lResources.getDisplayMetrics().heightPixels;
        // The parser is closed in finally, whether loading succeeds or fails.
        XmlResourceParser lParser = lResources.getXml(pXmlLayoutResId);
        try {
            loadKeyboard(lResources, lParser);
        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O failures become unchecked and name the resource, so callers need no
            // throws clause.
            throw new IllegalArgumentException("Bad keyboard layout " + pXmlLayoutResId, e);
        } finally {
            lParser.close();
        }
    }

    /**
     * A keyboard of the given characters, with the template's key size, wrapped to new rows after
     * pColumns keys (-1 for no limit) or at the display's width less pHorizontalPadding.
     */
    public SecureKeyboard(Context pContext, int pLayoutTemplateResId, CharSequence pCharacters, int pColumns, int pHorizontalPadding) {
        // Loads the template first for its default key size and gaps. Any keys the template
        // defines stay at the front of mKeys, ahead of the characters.
        this(pContext, pLayoutTemplateResId);
        // All keys share one row carrying the template's defaults; their y values, not separate
        // rows, set them apart into lines.
        Row lRow = new Row(this);
        int x = 0;
        int y = 0;
        int lColumn = 0;
        int lMaxColumns = pColumns == -1 ? Integer.MAX_VALUE : pColumns;
        for (int i = 0; i < pCharacters.length(); i++) {
            // Wrap when the column limit is reached or the next key would pass the display width
            // less the padding. Example: display 1080, key 108, no gap, padding 40. Keys at x 0 to
            // 864 fit. The next one, at 972, would reach 1120, so it wraps, giving nine keys per
            // line.
            if (lColumn >= lMaxColumns || x + mDefaultWidth + pHorizontalPadding > mDisplayWidth) {
                x = 0;
                y += mDefaultVerticalGap + mDefaultHeight;
                lColumn = 0;
            }
            Key lKey = new Key(lRow);
            lKey.x = x;
            lKey.y = y;
            lKey.label = String.valueOf(pCharacters.charAt(i));
            // The character is the key's only code, so getPrimaryCode sends it, upper-cased while
            // shifted.
            lKey.codes = new int[]{pCharacters.charAt(i)};
            lKey.code = lKey.codes[0];
            lColumn++;
            x += lKey.width + lKey.gap;
            mKeys.add(lKey);
            mTotalWidth = Math.max(mTotalWidth, x);
        }
        // The height ends at the last line's bottom with no trailing gap. With no characters it is
        // one key height.
        mTotalHeight = y + mDefaultHeight;
    }

    /**
     * Walks the XML once. Each key is placed at the running x within the current row and at the
     * running y, which covers the rows finished so far.
     */
    private void loadKeyboard(Resources pResources, XmlResourceParser pParser) throws XmlPullParserException, IOException {
        Row lRow = null;
        int x = 0;
        int y = 0;
        int lEvent;
        while ((lEvent = pParser.next()) != XmlPullParser.END_DOCUMENT) {
            if (lEvent == XmlPullParser.START_TAG) {
                String lTag = pParser.getName();
                if ("Keyboard".equals(lTag)) {
                    TypedArray lArray = pResources.obtainAttributes(Xml.asAttributeSet(pParser), R.styleable.SecureKeyboard);
                    // Without these attributes the key width is a tenth of the display, the height
                    // 50 pixels, and the gaps zero.
                    mDefaultWidth = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyWidth, mDisplayWidth, mDisplayWidth / 10);
                    mDefaultHeight = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyHeight, mDisplayHeight, 50);
                    mDefaultHorizontalGap = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_horizontalGap, mDisplayWidth, 0);
                    mDefaultVerticalGap = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_verticalGap, mDisplayHeight, 0);
                    lArray.recycle();
                } else if ("Row".equals(lTag)) {
                    // Each Row restarts x at the left edge and reads its attributes from the
                    // current tag, falling back to the keyboard defaults.
                    x = 0;
                    lRow = new Row(pResources, this, pParser);
                } else if ("Key".equals(lTag)) {
                    // A Key must sit inside a Row, because the key takes its defaults from lRow.
                    Key lKey = createKeyFromXml(pResources, lRow, x, y, pParser);
                    // The key's own x already includes its gap, so adding gap plus width puts the
                    // next slot exactly at this key's right edge.
                    x += lKey.gap + lKey.width;
                    // A key with neither codes nor a label has null codes, so codes[0] is read
                    // only after the null check.
                    if (lKey.codes != null && lKey.codes[0] == KEYCODE_SHIFT) {
                        mShiftKeyIndices.add(mKeys.size());
                    }
                    mKeys.add(lKey);
                    mTotalWidth = Math.max(mTotalWidth, x);
                } else if ("Joystick".equals(lTag)) {
                    // The joystick sits in the middle of its slot.
                    TypedArray lArray = pResources.obtainAttributes(Xml.asAttributeSet(pParser), R.styleable.SecureKeyboard);
                    int lWidth = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyWidth, mDisplayWidth, lRow.defaultWidth);
                    // The centre is the middle of the slot: x plus half the width, and y plus half
                    // the row height. The width comes from the tag or else from the row default.
                    mJoystick = new Joystick(x + lWidth / 2, y + lRow.defaultHeight / 2, lArray.getDrawable(R.styleable.SecureKeyboard_android_keyIcon));
                    lArray.recycle();
                    // The joystick slot advances x by its width alone; no horizontal gap is added
                    // as it is for keys.
                    x += lWidth;
                }
            } else if (lEvent == XmlPullParser.END_TAG && "Row".equals(pParser.getName())) {
                // Closing a Row moves y below it by the row height plus the row's vertical gap.
                y += lRow.defaultHeight + lRow.verticalGap;
                // The total leaves out the last row's trailing gap. Example: two rows of height
                // 100 with gap 10 give y 220 and a height of 210.
                mTotalHeight = y - lRow.verticalGap;
            }
        }
    }

    /**
     * Resolves one size attribute. An absent attribute gives pDefault, a fraction is taken of
     * pBase and rounded, and anything else is read as a pixel dimension. Example: 10%p on a
     * 1080-pixel display gives 108.
     */
    static int getDimensionOrFraction(TypedArray pArray, int pIndex, int pBase, int pDefault) {
        TypedValue lValue = pArray.peekValue(pIndex);
        if (lValue == null) {
            return pDefault;
        }
        if (lValue.type == TypedValue.TYPE_FRACTION) {
            // pBase serves as both the base and the parent base, so % and %p fractions resolve the
            // same way.
            return Math.round(pArray.getFraction(pIndex, pBase, pBase, pDefault));
        }
        return pArray.getDimensionPixelOffset(pIndex, pDefault);
    }

    /**
     * Makes the key of one Key element; subclasses return their own kind of key.
     */
    protected Key createKeyFromXml(Resources pResources, Row pParent, int x, int y, XmlResourceParser pParser) {
        return new Key(pResources, pParent, x, y, pParser);
    }

    public List<Key> getKeys() {
        // Returns the internal list itself, not a copy, so any change a caller makes changes the
        // keyboard.
        return mKeys;
    }

    /**
     * Indices into getKeys of the keys that hold the point or whose centre is within 1.8 default
     * key widths of it.
     */
    public int[] getNearestKeys(int x, int y) {
        // The radius is compared squared to avoid a square root. Example: a default width of 100
        // gives a radius of 180, squared 32400.
        int lThreshold = (int) (mDefaultWidth * SEARCH_DISTANCE);
        lThreshold *= lThreshold;
        int[] lIndices = new int[mKeys.size()];
        int lCount = 0;
        for (int i = 0; i < mKeys.size(); i++) {
            Key lKey = mKeys.get(i);
            // A key holding the point is included even when its centre is farther away, as happens
            // with a wide key.
            if (lKey.isInside(x, y) || lKey.squaredDistanceFrom(x, y) < lThreshold) {
                lIndices[lCount++] = i;
            }
        }
        // The array is trimmed to the number found, and the indices keep mKeys order.
        int[] lResult = new int[lCount];
        System.arraycopy(lIndices, 0, lResult, 0, lCount);
        return lResult;
    }

    public int[] getShiftKeyIndices() {
        // A fresh array on each call, so callers can't alter the recorded indices.
        int[] lResult = new int[mShiftKeyIndices.size()];
        for (int i = 0; i < lResult.length; i++) {
            lResult[i] = mShiftKeyIndices.get(i);
        }
        return lResult;
    }

    /**
     * Returns true only when the state changed.
     */
    public boolean setShifted(boolean pShifted) {
        if (mShifted == pShifted) {
            return false;
        }
        mShifted = pShifted;
        return true;
    }

    public boolean isShifted() {
        return mShifted;
    }

    public int getMinWidth() {
        return mTotalWidth;
    }

    public int getHeight() {
        return mTotalHeight;
    }

    public Joystick getJoystick() {
        return mJoystick;
    }

    /**
     * The layout of the key preview bubble, a TextView.
     */
    public int getPopupTextRes() {
        return R.layout.key_preview;
    }

    /**
     * Per-row defaults for its keys' size and gaps, each taken from the Row element or else from
     * the keyboard.
     */
    public static class Row {
        public int defaultWidth;
        public int defaultHeight;
        public int defaultHorizontalGap;
        public int verticalGap;
        /**
         * Lets keys reach the keyboard for the display size and the shift state.
         */
        final SecureKeyboard parent;

        /**
         * A row with exactly the keyboard's defaults, used for keyboards generated from
         * characters.
         */
        public Row(SecureKeyboard pParent) {
            parent = pParent;
            defaultWidth = pParent.mDefaultWidth;
            defaultHeight = pParent.mDefaultHeight;
            defaultHorizontalGap = pParent.mDefaultHorizontalGap;
            verticalGap = pParent.mDefaultVerticalGap;
        }

        public Row(Resources pResources, SecureKeyboard pParent, XmlResourceParser pParser) {
            parent = pParent;
            TypedArray lArray = pResources.obtainAttributes(Xml.asAttributeSet(pParser), R.styleable.SecureKeyboard);
            defaultWidth = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyWidth, pParent.mDisplayWidth, pParent.mDefaultWidth);
            defaultHeight = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyHeight, pParent.mDisplayHeight, pParent.mDefaultHeight);
            defaultHorizontalGap = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_horizontalGap, pParent.mDisplayWidth, pParent.mDefaultHorizontalGap);
            verticalGap = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_verticalGap, pParent.mDisplayHeight, pParent.mDefaultVerticalGap);
            lArray.recycle();
        }
    }

    /**
     * One key's geometry, codes and look, plus the pressed and checked states the view reads
     * through SkinKey.
     */
    public static class Key implements SkinKey {
        /**
         * Drawable state sets; in getCurrentDrawableState, pressed wins over checked, and checked
         * wins over normal.
         */
        private static final int[] STATE_NORMAL = {};
        private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
        private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

        public int x;
        public int y;
        public int width;
        public int height;
        public int gap;
        /** The codes of the key; codes[0] is the main one. */
        public int[] codes;
        /** The code sent on release, codes[0] after selectFirstCode. */
        public int code;
        public CharSequence label;
        public CharSequence popupCharacters;
        public Drawable icon;
        public Drawable iconPreview;
        public Drawable previewBg;
        public boolean repeatable;
        /** Caps lock on a shift key. */
        public boolean checked;
        /**
         * Set from outside. When present, hasLongPress is true even without popup characters.
         */
        public KeyLongAction mKeyLongAction;
        private boolean mPressed;
        private final SecureKeyboard mKeyboard;

        /**
         * A key sized from its row's defaults, with no codes, label or position yet.
         */
        public Key(Row pParent) {
            mKeyboard = pParent.parent;
            width = pParent.defaultWidth;
            height = pParent.defaultHeight;
            gap = pParent.defaultHorizontalGap;
        }

        public Key(Resources pResources, Row pParent, int x, int y, XmlResourceParser pParser) {
            this(pParent);
            TypedArray lArray = pResources.obtainAttributes(Xml.asAttributeSet(pParser), R.styleable.SecureKeyboard);
            width = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyWidth, mKeyboard.mDisplayWidth, width);
            height = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_keyHeight, mKeyboard.mDisplayHeight, height);
            gap = getDimensionOrFraction(lArray, R.styleable.SecureKeyboard_android_horizontalGap, mKeyboard.mDisplayWidth, gap);
            // The gap is space before the key, so the key's left edge lies past it.
            this.x = x + gap;
            this.y = y;
            label = lArray.getText(R.styleable.SecureKeyboard_android_keyLabel);
            icon = lArray.getDrawable(R.styleable.SecureKeyboard_android_keyIcon);
            popupCharacters = lArray.getText(R.styleable.SecureKeyboard_android_popupCharacters);
            repeatable = lArray.getBoolean(R.styleable.SecureKeyboard_android_isRepeatable, false);
            previewBg = lArray.getDrawable(R.styleable.SecureKeyboard_keyPreviewBackground);
            TypedValue lCodes = lArray.peekValue(R.styleable.SecureKeyboard_android_codes);
            // A string such as "1, 2" is split on commas, and each trimmed part is parsed to give
            // {1, 2}; a part that isn't a number throws NumberFormatException.
            if (lCodes != null && lCodes.type == TypedValue.TYPE_STRING) {
                String[] lParts = lCodes.string.toString().split(",");
                codes = new int[lParts.length];
                for (int i = 0; i < lParts.length; i++) {
                    codes[i] = Integer.parseInt(lParts[i].trim());
                }
            } else if (lCodes != null) {
                // A single integer value is used as it is.
                codes = new int[]{lCodes.data};
            } else if (!TextUtils.isEmpty(label)) {
                // Otherwise the label's first character becomes the code. With neither, codes
                // stays null and code stays 0.
                codes = new int[]{label.charAt(0)};
            }
            lArray.recycle();
            // Runs last, so code follows whatever codes were just read.
            selectFirstCode();
        }

        public boolean isPressed() {
            return mPressed;
        }

        public void onPressed() {
            mPressed = true;
        }

        public void onReleased(boolean pInside) {
            mPressed = false;
        }

        public void selectFirstCode() {
            if (codes != null) {
                code = codes[0];
            }
        }

        /**
         * Printable keys show a preview bubble; shift, delete, space, enter and the mode keys
         * don't.
         */
        public boolean isShowPreview() {
            // Only a first code above the space character gets a preview, which also excludes
            // negative codes such as shift's -1.
            return label != null && codes != null && codes[0] > ' ';
        }

        public boolean hasLongPress() {
            return mKeyLongAction != null || !TextUtils.isEmpty(popupCharacters);
        }

        public boolean isInside(int x, int y) {
            // The left and top edges are inclusive and the right and bottom exclusive, so adjacent
            // keys never both claim a point.
            return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
        }

        public int squaredDistanceFrom(int x, int y) {
            // Integer halving: a key 101 wide has its centre 50 pixels in from its left edge.
            int lDx = this.x + width / 2 - x;
            int lDy = this.y + height / 2 - y;
            return lDx * lDx + lDy * lDy;
        }

        /**
         * A key whose label is a combining mark.
         */
        public boolean isDeadKey() {
            // Only the label's first character decides.
            return !TextUtils.isEmpty(label) && Character.getType(label.charAt(0)) == Character.NON_SPACING_MARK;
        }

        /**
         * A keyboard of the popup characters, or null when the key has none.
         */
        public Keyboard getPopupKeyboard(Context pContext, int pHorizontalPadding) {
            if (TextUtils.isEmpty(popupCharacters)) {
                return null;
            }
            // -1 means no column limit, so rows wrap only at the display width less
            // pHorizontalPadding.
            return new Keyboard(pContext, R.xml.popup_template, popupCharacters, -1, pHorizontalPadding);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getCode() {
            return code;
        }

        /**
         * The first popup character, shown in the key's corner.
         */
        @Override
        public String getHintLabel() {
            return TextUtils.isEmpty(popupCharacters) ? null : popupCharacters.subSequence(0, 1).toString();
        }

        @Override
        public int getPrimaryCode(boolean pIsShifted, boolean pIsCapsLock) {
            // Upper-cases the code point when either shift or caps lock is on; codes without case,
            // such as digits, come back unchanged.
            return pIsShifted || pIsCapsLock ? Character.toUpperCase(code) : code;
        }

        /**
         * The label, a single letter in upper case while the keyboard is shifted; null for a key
         * with no label.
         */
        @Override
        public String getCaseLabel() {
            if (label == null) {
                return null;
            }
            // Only one-character labels change case, so labels of several characters stay as
            // written.
            if (mKeyboard.isShifted() && label.length() == 1) {
                return String.valueOf(Character.toUpperCase(label.charAt(0)));
            }
            return label.toString();
        }

        @Override
        public int[] getCurrentDrawableState() {
            return mPressed ? STATE_PRESSED : checked ? STATE_CHECKED : STATE_NORMAL;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }
    }

    /**
     * What a long press on a key does instead of opening its popup keyboard. Until the key is
     * released, handleEvent gets every touch event.
     */
    public interface KeyLongAction {
        boolean onLongPress();

        boolean handleEvent(MotionEvent pEvent);
    }

    /**
     * The joystick's centre in keyboard pixels and its icon, fixed once loaded.
     */
    public static class Joystick {
        public final int x;
        public final int y;
        public final Drawable icon;

        public Joystick(int x, int y, Drawable pIcon) {
            this.x = x;
            this.y = y;
            icon = pIcon;
        }
    }
}
