/*
 * Builds and holds the app's single registry of keyboard skins: the constructor loads every
 * built-in skin in a fixed order, and register() gives each one its extension, applies saved
 * settings and files it under each of its categories. A skin's position in mBuildInSkins is its
 * numeric ID (getID/getByID), and its save ID is the key for stored settings, the current
 * selection and cached previews. getPreview renders a sample keyboard with a skin onto an
 * offscreen canvas and crops it to a circle. Colour, border and selection changes go through
 * SkinPrefsHelper, while whole-skin bundles go through SettingsProvider.
 */
package com.bradaza.securekeyboard.skins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LruCache;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.base.KeyboardDrawer;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.bradaza.securekeyboard.keyboards.material.JoystickDrawer;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.keyboards.material.skins.extension.DropboxExtension;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;
import com.welvofen.kplugins.skins.SkinCategory;
import com.welvofen.kplugins.skins.SkinExtention;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SkinManager {

    private static SkinManager instance;

    /**
     * Keyed by save ID and holds at most 4 previews, since LruCache counts each entry as 1 by
     * default.
     */
    private LruCache<String, Bitmap> mPreviewCache;
    private final Context mContext;

    /**
     * The list index is the skin ID, so the order in loadLocalSkins fixes every skin's ID.
     */
    private List<BaseKeyboardSkin> mBuildInSkins;
    private HashMap<SkinCategory, List<BaseKeyboardSkin>> mCategoryListHashMap;
    private HashMap<SkinCategory, Integer> mIconsMap;
    private HashMap<SkinCategory, Integer> mTitleMap;
    /**
     * Sample layout shared by every preview, so all skins are drawn with the same keys and size.
     */
    private LatinKeyboard mLatinKeyboard;
    /**
     * Fallback for getCurrentSkin and the source of the default save ID.
     */
    private BaseKeyboardSkin mDefault;

    public SkinManager(Context pContext) {
        mContext = pContext;
        mLatinKeyboard = new LatinKeyboard(mContext, R.xml.qwerty_material);
        mBuildInSkins = new ArrayList<>();
        mCategoryListHashMap = new HashMap<>();
        mIconsMap = new HashMap<>();
        mIconsMap.put(SkinCategory.CATEGORY_ANIMALS, R.drawable.ic_skin_category_animals);
        mIconsMap.put(SkinCategory.CATEGORY_COLORS, R.drawable.ic_skin_category_colors);
        mIconsMap.put(SkinCategory.CATEGORY_CUSTOM, R.drawable.ic_skin_category_my);
        mIconsMap.put(SkinCategory.CATEGORY_FLOWERS, R.drawable.ic_skin_category_flowers);
        mIconsMap.put(SkinCategory.CATEGORY_SIMPSONS, R.drawable.ic_skin_category_simpsons);
        mIconsMap.put(SkinCategory.CATEGORY_IMAGES, R.drawable.ic_skin_category_animals);
        mTitleMap = new HashMap<>();
        mTitleMap.put(SkinCategory.CATEGORY_ANIMALS, R.string.skin_category_animals);
        mTitleMap.put(SkinCategory.CATEGORY_COLORS, R.string.skin_category_colors);
        mTitleMap.put(SkinCategory.CATEGORY_CUSTOM, R.string.skin_category_my);
        mTitleMap.put(SkinCategory.CATEGORY_FLOWERS, R.string.skin_category_flowers);
        mTitleMap.put(SkinCategory.CATEGORY_SIMPSONS, R.string.skin_category_simpsons);
        mTitleMap.put(SkinCategory.CATEGORY_IMAGES, R.string.skin_category_images);
        loadLocalSkins();
        mPreviewCache = new LruCache<>(4);
    }

    private void loadLocalSkins() {
        // Registered first, so the default skin always has ID 0.
        FileMaterialSkin lMaterialSkin = new FileMaterialSkin(mContext, R.xml.skin_material_default);
        mDefault = lMaterialSkin;
        register(lMaterialSkin, DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_black), DropboxExtension.EXT_DARK);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_blue), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_dark), DropboxExtension.EXT_DARK);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_ios), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_eastern_blue), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_white), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_rio_grande), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_daisy_bush), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_persimmon), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_green), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_rhino), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_18), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_19), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_7), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_11), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_12), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_13), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_14), DropboxExtension.EXT_LIGHT);
        register(new FileMaterialSkin(mContext, R.xml.skin_material_25), DropboxExtension.EXT_LIGHT);
    }

    /**
     * Appends at the end, so IDs follow registration order.
     */
    private void register(BaseKeyboardSkin pMaterialSkin, SkinExtention pDropboxExtenstion) {
        register(mBuildInSkins.size(), pMaterialSkin, pDropboxExtenstion);
    }

    private void register(int index, BaseKeyboardSkin pMaterialSkin, SkinExtention pDropboxExtenstion) {
        // Saved settings are loaded after init and after the extension is added, so a stored
        // bundle overrides the skin's initial values.
        pMaterialSkin.init();
        pMaterialSkin.addExtention("dropbox_plugin", pDropboxExtenstion);
        load(pMaterialSkin);
        // A skin added at a lower index shifts the IDs of all skins after it.
        mBuildInSkins.add(index, pMaterialSkin);
        Collection<SkinCategory> lSkinCategories = pMaterialSkin.getCategories();
        for (SkinCategory lcategory : lSkinCategories) {
            List<BaseKeyboardSkin> lBaseKeyboardSkins = mCategoryListHashMap.get(lcategory);
            if (lBaseKeyboardSkins == null) {
                lBaseKeyboardSkins = new ArrayList<>();
                mCategoryListHashMap.put(lcategory, lBaseKeyboardSkins);
            }
            // Guards against the same skin being listed twice in one category if getCategories
            // returns a category more than once.
            if (lBaseKeyboardSkins.indexOf(pMaterialSkin) == -1) {
                lBaseKeyboardSkins.add(pMaterialSkin);
            }
        }
    }

    /**
     * The context from the first call is kept for the app's lifetime, and later calls ignore their
     * argument.
     */
    public static synchronized SkinManager get(Context pContext) {
        if (instance == null) {
            instance = new SkinManager(pContext);
        }
        return instance;
    }

    /**
     * Returns a copy, so callers can sort or trim it without changing IDs.
     */
    public List<BaseKeyboardSkin> loadSkins() {
        List<BaseKeyboardSkin> lSkins = new ArrayList<>();
        lSkins.addAll(mBuildInSkins);
        return lSkins;
    }

    /**
     * Looks up the stored save ID, with the default skin's ID used when nothing is stored. A
     * stored ID that matches no registered skin also falls back to mDefault.
     */
    public BaseKeyboardSkin getCurrentSkin() {
        String lCurrent = SkinPrefsHelper.getCurrent(mContext, mDefault.getSaveID());
        List<BaseKeyboardSkin> lSkins = loadSkins();
        for (BaseKeyboardSkin lSkin : lSkins) {
            if (lSkin.getSaveID().equals(lCurrent)) {
                return lSkin;
            }
        }
        return mDefault;
    }

    public void updateSkinBorder(BaseKeyboardSkin pCurrentSkin, boolean pIsChecked) {
        SkinPrefsHelper.setBorderAvailable(mContext, pCurrentSkin.getSaveID(), pIsChecked);
    }

    public void updateSkinColor(BaseKeyboardSkin pSkin, String pKey, int pValue) {
        SkinPrefsHelper.setColorValue(mContext, pSkin.getSaveID(), pKey, pValue);
    }

    public void setCurrentSkin(BaseKeyboardSkin pCurrentSkin) {
        SkinPrefsHelper.setCurrent(mContext, pCurrentSkin.getSaveID());
    }

    /**
     * Only categories that at least one registered skin belongs to appear here, in HashMap order,
     * which is not fixed.
     */
    public List<SkinCategory> getCategories() {
        List<SkinCategory> lSkinCategories = new ArrayList<>();
        lSkinCategories.addAll(mCategoryListHashMap.keySet());
        return lSkinCategories;
    }

    public Drawable getCategoryIcon(SkinCategory pSkinCategory) {
        return mContext.getResources().getDrawable(mIconsMap.get(pSkinCategory));
    }

    public String getCategoryTitle(SkinCategory pSkinCategory) {
        return mContext.getResources().getString(mTitleMap.get(pSkinCategory));
    }

    /**
     * Returns null for a category with no registered skin.
     */
    public List<BaseKeyboardSkin> getForCategory(SkinCategory pSkinCategory) {
        return mCategoryListHashMap.get(pSkinCategory);
    }

    /**
     * The ID must be in 0..size-1, or List.get throws IndexOutOfBoundsException.
     */
    public BaseKeyboardSkin getByID(int pSkinID) {
        return mBuildInSkins.get(pSkinID);
    }

    /**
     * Returns -1 for a skin that was never registered.
     */
    public int getID(BaseKeyboardSkin pPickedSkin) {
        return mBuildInSkins.indexOf(pPickedSkin);
    }

    /**
     * Removes the saved bundle only. The in-memory skin keeps its current values until it is
     * reloaded.
     */
    public void reset(BaseKeyboardSkin pBaseKeyboardSkin) {
        SettingsProvider.get(mContext).remove(pBaseKeyboardSkin.getSaveID());
    }

    public void load(BaseKeyboardSkin pBaseKeyboardSkin) {
        Bundle lBundle = SettingsProvider.get(mContext).loadBundle(pBaseKeyboardSkin.getSaveID());
        if (lBundle != null) {
            pBaseKeyboardSkin.load(lBundle);
        }
    }

    public void save(BaseKeyboardSkin pBaseKeyboardSkin, Bundle pBundle) {
        SettingsProvider.get(mContext).saveBundle(pBaseKeyboardSkin.getSaveID(), pBundle);
    }


    /**
     * A hit is returned as is, so after a skin's colours change, resetPreviews must be called to
     * get a new image.
     */
    public Bitmap getPreview(BaseKeyboardSkin pKeyboardSkin) {
        Bitmap  lBitmap = mPreviewCache.get(pKeyboardSkin.getSaveID());
        if (lBitmap == null) {
            KeyboardDrawer lKeyboardDrawer = new KeyboardDrawer();
            // Both bitmaps are square, with each side equal to the clip dimension. lBitmap is the
            // cached result, and lViewBitmap is scratch space for the tilted keyboard.
            lBitmap = Bitmap.createBitmap(mContext.getResources().getDimensionPixelSize(R.dimen.skin_clip_radius), mContext.getResources().getDimensionPixelSize(R.dimen.skin_clip_radius), Bitmap.Config.ARGB_8888);
            Bitmap lViewBitmap = Bitmap.createBitmap(mContext.getResources().getDimensionPixelSize(R.dimen.skin_clip_radius), mContext.getResources().getDimensionPixelSize(R.dimen.skin_clip_radius), Bitmap.Config.ARGB_8888);
            Canvas lViewCanvas = new Canvas(lViewBitmap);
            // The shader samples the scratch bitmap, so whatever is drawn onto lViewCanvas later
            // shows through the circle drawn with this paint.
            BitmapShader lShader = new BitmapShader(lViewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            lKeyboardDrawer.setViewListener(new KeyboardDrawer.ViewListener() {

                @Override
                public int getWidth() {
                    return mLatinKeyboard.getMinWidth();
                }

                @Override
                public int getHeight() {
                    return mLatinKeyboard.getHeight();
                }

                // Drawing is offscreen and done once, so there is nothing to redraw.
                @Override
                public void invalidate() {

                }

                // Zero padding puts the keyboard at the canvas origin before the transforms below.
                @Override
                public int getPaddingTop() {
                    return 0;
                }

                @Override
                public int getPaddingLeft() {
                    return 0;
                }
            });
            lKeyboardDrawer.setSkin(pKeyboardSkin);
            lKeyboardDrawer.setKeyboard(mLatinKeyboard);
            Canvas lBitmapCanvas = new Canvas(lBitmap);
            final Paint paint = new Paint();
            paint.setShader(lShader);
            lViewCanvas.save();

            lViewCanvas.drawColor(Color.TRANSPARENT);
            paint.setColor(0xff424242);

            // tilt the keyboard so the round preview shows a slanted piece of it
            lViewCanvas.rotate(-45, mLatinKeyboard.getMinWidth() / 2, mLatinKeyboard.getHeight() / 2);
            lViewCanvas.skew(0, 0.5f);
            // After the rotation and skew, this shifts the keyboard up by two thirds of its
            // height. For example, a 300 px high keyboard moves up 200 px, so a middle band falls
            // inside the square.
            lViewCanvas.translate(0, -2 * mLatinKeyboard.getHeight() / 3);
            draw(pKeyboardSkin, lKeyboardDrawer, lViewCanvas);
            lViewCanvas.restore();

            // Fills a circle inscribed in the square bitmap, with centre and radius both half the
            // width, so the preview is round with transparent corners.
            lBitmapCanvas.drawCircle(lBitmapCanvas.getWidth() / 2, lBitmapCanvas.getWidth() / 2, lBitmapCanvas.getWidth() / 2, paint);
            // The scratch bitmap is recycled only after drawCircle has read it through the shader.
            lViewBitmap.recycle();
            lKeyboardDrawer.clear();
            mPreviewCache.put(pKeyboardSkin.getSaveID(), lBitmap);
        }
        return lBitmap;
    }

    /**
     * Layers are painted back to front: full background, keyboard background, keys, then the
     * joystick if the layout has one. Both backgrounds are stretched to the sample keyboard's
     * size.
     */
    protected void draw(BaseKeyboardSkin pKeyboardSkin, KeyboardDrawer pKeyboardDrawer, Canvas pBitmapCanvas) {
        Drawable lWhole = pKeyboardSkin.getWholeBackground();
        if (lWhole != null) {
            lWhole.setBounds(0,0,mLatinKeyboard.getMinWidth(),mLatinKeyboard.getHeight());
            lWhole.draw(pBitmapCanvas);
        }
        Drawable bg = pKeyboardSkin.getBackgroundDrawable();
        if (bg != null) {
            bg.setBounds(0,0,mLatinKeyboard.getMinWidth(),mLatinKeyboard.getHeight());
            bg.draw(pBitmapCanvas);
        }
        pKeyboardDrawer.onDraw(pBitmapCanvas);

        if (mLatinKeyboard.getJoystick() != null) {
            JoystickDrawer lJoystickDrawer = new JoystickDrawer(mContext, null, mLatinKeyboard.getJoystick());
            lJoystickDrawer.setSkin(pKeyboardSkin);
            lJoystickDrawer.draw(pBitmapCanvas);
        }
    }

    /**
     * Clears all cached previews, so each skin is rendered again on its next getPreview call.
     */
    public void resetPreviews() {
        mPreviewCache.evictAll();
    }
}
