/*
 * A keyboard skin whose drawables, colors, strings, dimensions, booleans, categories and disabled
 * edits come from an XML resource parsed by SkinReader. readFile merges them into the inherited
 * default maps, once at construction and again on reset before super.reset(). drawKey paints one
 * key in a canvas moved to the key's origin: the background, the hint at the top right, the label
 * shrunk to fit, and the tinted icon. The paints, padding rect and font metrics are fields that
 * each drawKey call overwrites.
 */
package com.bradaza.securekeyboard.skins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.skins.reader.SkinReader;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;
import com.welvofen.kplugins.skins.SkinCategory;
import com.welvofen.kplugins.skins.SkinKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileMaterialSkin extends BaseKeyboardSkin {

    private final int mXmlRes;
    private final Paint mPaint;
    private final Paint mPaintHint;
    private final Rect mPadding;
    private final Rect mSkinPadding;
    private final int mSpaceHeight;

    private final int mKeyTextSize;

    private final int mKeyHintSize;

    private float mLabelScale = 1;
    private int mLabelTextSize;

    private SkinReader mSkinReader;

    @Override
    public String getSaveID() {

        // The resource id is appended so that skins built from different XML files get different
        // save IDs.
        return super.getSaveID()+mXmlRes;
    }


    public FileMaterialSkin(Context pContext, int pXmlRes) {
        super(pContext);
        mXmlRes = pXmlRes;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAlpha(255);
        mPaintHint = new Paint();
        mPaintHint.setAntiAlias(true);
        mPaintHint.setTextAlign(Paint.Align.RIGHT);
        mPaintHint.setAlpha(255);
        mPaintHint.setTypeface(Typeface.DEFAULT_BOLD);
        mPadding = new Rect(0, 0, 0, 0);
        mSkinPadding = new Rect(0, 0, 0, 0);
        // Pixel sizes are read once here. mLabelTextSize is later replaced by mKeyTextSize in each
        // beginKeyDraw.
        mSpaceHeight = pContext.getResources().getDimensionPixelSize(R.dimen.material_space_height);
        mKeyTextSize = pContext.getResources().getDimensionPixelSize(R.dimen.material_key_text_size);
        mKeyHintSize = pContext.getResources().getDimensionPixelSize(R.dimen.material_key_hint_size);
        mLabelTextSize = pContext.getResources().getDimensionPixelSize(R.dimen.material_label_text_size);

        // These must be created before readFile runs below, because readFile clears and fills
        // mCategories.
        mCategories = new ArrayList<>();
        mDisabledEditings = new ArrayList<>();
        mFontMetrics = new Paint.FontMetrics();

        readFile();
    }

    @Override
    public void reset() {
        // The file's values first: super.reset() builds the key drawables from them.
        readFile();
        super.reset();
    }

    @Override
    public void beginKeyDraw() {
        super.beginKeyDraw();
        mLabelTextSize = mKeyTextSize;
    }

    private void readFile() {
        // Each read uses a new reader. putAll overwrites keys the file defines and keeps any other
        // keys already in the maps.
        mSkinReader = new SkinReader();
        mSkinReader.read(mContext, mXmlRes);
        mDefaultDrawables.putAll(mSkinReader.getDrawables());
        mDefaultColors.putAll(mSkinReader.getColors());
        mDefaultStrings.putAll(mSkinReader.getStrings());
        mDefaultDimentions.putAll(mSkinReader.getDimentions());
        // avoid duplicate categories when the skin is re-read on reset
        mCategories.clear();
        mCategories.addAll(mSkinReader.getCategories());
        mDefaultBooleans.putAll(mSkinReader.getBooleans());
    }

    @Override
    protected void initEditingSupports() {
        super.initEditingSupports();
        // Each key the file lists as disabled is set to false, overriding whatever the base class
        // put in mEditingSupports.
        for(String key : mSkinReader.getDisabledEditings()){
            mEditingSupports.put(key, false);
        }
    }

    @Override
    public void drawKey(Canvas canvas, SkinKey key) {
        final float scaleInital = 1f;
        float scale = scaleInital;
        //background
        final Paint paint = mPaint;
        final Paint paintHint = mPaintHint;
        int keyWidth = key.getWidth();
        int keyHeight = key.getHeight();

        getKeyPadding(key, mPadding);
        final Rect padding = mPadding;

        // The background is drawn only when borders are shown, except for the space key below.
        boolean drawBG = isShowBorder();

        Drawable keyBackground = wrapKeyBackground(key, mKeyBackground);

        // For code 32 (space) with borders hidden, the space drawable is drawn at mSpaceHeight and
        // centered vertically inside the full key height.
        if (key.getPrimaryCode(false, false) == 32 && !isShowBorder()) {

            keyBackground = wrapKeyBackground(key, mSpaceDrawable);
            keyHeight = mSpaceHeight;

            drawBG = true;
        }

        paint.setColor(getKeyTextColor());
        final int[] drawableState = key.getCurrentDrawableState();
        keyBackground.setState(drawableState);
        String label = key.getCaseLabel();
        Rect bounds = keyBackground.getBounds();
        // Bounds start at 0,0, so right and bottom equal width and height. Example: keyHeight 90
        // and minHeight 120 give scale 0.75. The bounds are set 120 tall, and the vertical canvas
        // scale draws them 90 tall.
        if (keyWidth != bounds.right || keyHeight != bounds.bottom) {
            int minHeight = keyBackground.getMinimumHeight();
            if (minHeight > keyHeight) {
                scale = (float) keyHeight / minHeight;
                keyBackground.setBounds(0, 0, keyWidth, minHeight);
            } else {
                keyBackground.setBounds(0, 0, keyWidth, keyHeight);
            }
        }
        // Adds the keyboard padding to the key position. The matching translate at the end returns
        // the canvas to where it was for the next key.
        canvas.translate(key.getX() + kbdPaddingLeft, key.getY() + kbdPaddingTop);


        // Save happens only when scaled, and the restore at the matching condition below pairs
        // with it.
        if (scale != scaleInital) {
            canvas.save();
            canvas.scale(1, scale);
        }

        if (drawBG) {
            canvas.save();

            // Example: key height 100 and space height 60 shift the background down by 20.
            canvas.translate(0, (key.getHeight() - keyHeight) / 2);

            keyBackground.draw(canvas);
            canvas.restore();
        }

        if (scale != 1) {
            canvas.restore();
        }


        if (!TextUtils.isEmpty(key.getHintLabel())) {
            String hint = key.getHintLabel();
            paintHint.setColor(getKeyHintColor());

            // A hint size of 0 in resources means it is derived: text size 40 × 0.6 × mLabelScale
            // (still 1 here) gives 24.
            int hintSize = mKeyHintSize == 0 ? (int) (mKeyTextSize * 0.6 * mLabelScale) : mKeyHintSize;
            paintHint.setTextSize(hintSize);
            int hintLabelHeight = getLabelHeight(paintHint, hintSize);
            int x = key.getWidth() - padding.right;
            // The hint paint is right-aligned, so x is the right padding edge. The baseline sits
            // 1.2 hint heights below the top padding, in integer math: height 20 gives 24.
            int y = (padding.top + hintLabelHeight * 12 / 10);

            canvas.drawText(hint, x, y, paintHint);
        }

        if (null != label) {
            paint.setTextSize(mLabelTextSize);
            paint.getFontMetrics(mFontMetrics);

            float localScale = 1.0f;
            float paintTextHeight = Math.abs(mFontMetrics.top) + Math.abs(mFontMetrics.bottom);
            // The metrics were measured at mLabelTextSize. Example: a 50px-tall font in a 60px key
            // with padding 10+10 has 40px available, so localScale is 0.8.
            if (paintTextHeight > keyHeight - mPadding.top - mPadding.bottom) {
                localScale = (float) (keyHeight - mPadding.top - mPadding.bottom) / (paintTextHeight);
            }

            // calculate finite text size
            int textSize = (int) (mLabelTextSize * localScale);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(textSize);
            Rect labelBounds = new Rect();
            paint.getTextBounds(label, 0, 1, labelBounds);

            int keyLabelHeight = getLabelHeight(paint, textSize);
            // Example: padding top 10, bottom 10 and keyHeight 90 give labelY = 10 + 45 = 55. The
            // scaled font bottom is then added to the baseline.
            int labelX = (padding.left + (key.getWidth() - padding.right)) / 2;
            int labelY = padding.top +
                    ((padding.top + keyHeight - padding.bottom) / 2);
            float yOffset = mFontMetrics.bottom * localScale;
            canvas.drawText(label, labelX, labelY + yOffset, paint);
            paint.setColor(Color.parseColor("#10000000"));

            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStyle(Paint.Style.FILL);

        }
        Drawable icon = key.getIcon();
        if (icon != null) {
            // The color filter is set on the key's own icon drawable. It is cleared after drawing
            // so the tint does not stay on that drawable. Code 10 (newline) gets the enter tint.
            icon = wrapKeyIcon(key);
            final int drawableWidth = icon.getIntrinsicWidth();
            final int drawableHeight = icon.getIntrinsicHeight();
            // Example: padding 10 on each side, key width 100 and icon width 40 give drawableX =
            // (10+100-10-40)/2 = 30.
            final int drawableX = (padding.left + key.getWidth() - padding.right - drawableWidth) / 2;
            final int drawableY = (padding.top + keyHeight - padding.bottom - drawableHeight) / 2;
            canvas.translate(drawableX, drawableY);
            icon.setBounds(0, 0, drawableWidth, drawableHeight);
            icon.draw(canvas);
            resetWrappedIcon(key);
            canvas.translate(-drawableX, -drawableY);
        }
        canvas.translate(-key.getX() - kbdPaddingLeft, -key.getY() - kbdPaddingTop);
    }



    private Drawable wrapKeyIcon(SkinKey pKey) {
        Drawable lDrawable = pKey.getIcon();
        switch (pKey.getCode()) {
            case 10: {
                lDrawable.setColorFilter(getEnterTintColor(), PorterDuff.Mode.SRC_IN);
            }
            break;
            default: {
                lDrawable.setColorFilter(getKeyIconTint(), PorterDuff.Mode.SRC_IN);
            }
        }
        return lDrawable;
    }

    private void resetWrappedIcon(SkinKey pKey){
        Drawable lDrawable = pKey.getIcon();
        lDrawable.clearColorFilter();
    }

    /**
     * Code 32 always gets mSpaceDrawable whatever is passed in. Other codes get the argument back
     * unchanged.
     */
    private Drawable wrapKeyBackground(SkinKey pKey, Drawable pKeyBackground) {
        switch (pKey.getCode()) {
            case 32: {
                pKeyBackground = mSpaceDrawable;
            }
            break;
        }
        return pKeyBackground;
    }

    /**
     * Copies the varargs into a new mutable list.
     */
    protected Collection<SkinCategory> categories(SkinCategory... pSkinCategories) {
        List<SkinCategory> lSkinCategoryList = new ArrayList<>();
        for (SkinCategory lSkinCategory : pSkinCategories) {
            lSkinCategoryList.add(lSkinCategory);
        }
        return lSkinCategoryList;
    }

    final List<String> mCategories;
    final List<String> mDisabledEditings;
    private Paint.FontMetrics mFontMetrics;

    @Override
    public Collection<SkinCategory> getCategories() {
        List<SkinCategory> lSkinCategoryList = new ArrayList<>();
        for (String category : mCategories) {
            lSkinCategoryList.add(new SkinCategory(category));
        }
        return lSkinCategoryList;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // A "bg_color" drawable from the file takes precedence. Without one, the base background
        // is used.
        Drawable lDrawable = getDrawable("bg_color");
        if (lDrawable == null) {
            lDrawable = super.getBackgroundDrawable();
        }
        return lDrawable;
    }

    @Override
    public Drawable getToolbarBackground() {
        Drawable lDrawable = getDrawable("toolbar_bg_color");
        if (lDrawable == null) {
            lDrawable = super.getToolbarBackground();
        }
        return lDrawable;
    }

    @Override
    public CharSequence getPreviewTitle() {
        return mDefaultStrings.get("name");
    }

    @Override
    protected void generateKey() {
        super.generateKey();
    }

    @Override
    public void getKeyPadding(SkinKey pKey, Rect pSkinPadding) {
        // The padding comes from the file's key background drawable when there is one, written
        // into the caller's rect. drawKey passes the shared mPadding.
        Drawable keyBg = getDrawable("key_bg_color");
        if (keyBg != null) {
            keyBg.getPadding(pSkinPadding);
        } else {
            super.getKeyPadding(pKey, pSkinPadding);
        }
    }
}
