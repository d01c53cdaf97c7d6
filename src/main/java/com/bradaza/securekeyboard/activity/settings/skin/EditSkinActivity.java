/*
 * Edits one keyboard skin against a live preview keyboard, loading the skin by the id in the
 * launching intent. A horizontal strip of edit types opens a panel fragment. The fragment posts
 * ApplySkin events on the EventBus, and onApplySkin writes each value into the skin and redraws
 * the preview. Each panel works on a snapshot taken when it opens: the menu's save keeps the
 * changes, while cancel, back or home reload the snapshot. The bottom buttons end the session:
 * cancel reloads the snapshot from onCreate, reset and save go through SkinManager. All of this
 * shares one skin object, and events reach it only while the activity is resumed.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.bradaza.securekeyboard.keyboards.material.MaterialKeyboardView;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.service.ControlView;
import com.bradaza.securekeyboard.service.plugins.PluginDisplayer;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.bradaza.securekeyboard.view.ColorSeekBar;
import com.bradaza.securekeyboard.view.SeekBarHint;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditSkinActivity extends BaseActivity {
    /**
     * Intent extra holding the skin id; onCreate falls back to 0 when it is missing.
     */
    public static final String EXTRA_SKIN_ID = "extra_id";

    /**
     * These view fields are filled by ButterKnife.bind(this) in onCreate and are null before that
     * call.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.keyboard)
    MaterialKeyboardView mMaterialKeyboardView;
    @Bind(R.id.control_view)
    ControlView mControlView;
    @Bind(R.id.whole_bg)
    View mWholeBG;
    @Bind(R.id.edit_types_recycler)
    RecyclerView mRecyclerView;
    @Bind(R.id.control_holder)
    View mControlHolder;

    /**
     * Tiles in the order they appear in the strip; built once in onCreate, and the adapter reads
     * this same list.
     */
    private List<EditType> mEditTypeList;
    /**
     * Created in applySkin and re-skinned on every ApplySkin event.
     */
    private PluginDisplayer mPluginDisplayer;
    /**
     * The skin under edit; every panel change, snapshot and restore in this activity goes through
     * this object.
     */
    BaseKeyboardSkin mBaseKeyboardSkin;
    /**
     * Snapshot taken when a panel opens; cancelEditAction(false) loads it back, and it is cleared
     * after each panel closes.
     */
    Bundle mBundle = new Bundle();
    /**
     * Snapshot taken in onCreate before any edit; onActionCancel loads it to undo the whole
     * session, including panels that were saved.
     */
    Bundle mOriginalBundle = new Bundle();
    /**
     * The open panel's entry, or null when no panel is open; it decides what back, home and the
     * menu do and whether save is shown.
     */
    private EditType mEditType;

    /**
     * Restores the skin in memory only; nothing is handed to SkinManager.
     */
    @OnClick(R.id.action_cancel)
    public void onActionCancel() {
        mBaseKeyboardSkin.load(mOriginalBundle);
        finish();
    }
    @OnClick(R.id.action_reset)
    public void onActionReset() {
        // SkinManager's reset runs first, then the in-memory skin resets itself, before the
        // activity closes.
        SkinManager.get(this).reset(mBaseKeyboardSkin);
        mBaseKeyboardSkin.reset();
        finish();
    }
    @OnClick(R.id.action_save)
    public void onActionSave() {
        // A fresh bundle is used so that the two snapshot bundles stay untouched while the current
        // state is serialized for SkinManager.
        Bundle lBundle = new Bundle();
        mBaseKeyboardSkin.save(lBundle);
        SkinManager.get(this).save(mBaseKeyboardSkin, lBundle);
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows a cross while a panel is open and the back arrow otherwise. It relies on the action
     * bar set up in onCreate.
     */
    private void setBackToCross(boolean pShowCross) {
        if (pShowCross) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_edit_skin_menu_cancel);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and setSupportActionBar must run before
        // any getSupportActionBar call below.
        setContentView(R.layout.activity_skin_edit);
        ButterKnife.bind(this);

        int lSkinId = getIntent().getIntExtra(EXTRA_SKIN_ID, 0);
        mBaseKeyboardSkin = SkinManager.get(this).getByID(lSkinId);

        setSupportActionBar(mToolbar);

        // The snapshot comes before applySkin and before any panel can change the skin, so it
        // holds the state the activity was opened with.
        mBaseKeyboardSkin.save(mOriginalBundle);
        getSupportActionBar().setTitle(getFontableString(String.valueOf(mBaseKeyboardSkin.getPreviewTitle()), getString(R.string.font_roboto_medium)));

        setupActionBar();

        applySkin();
        mEditTypeList = new ArrayList<>();
        // The background and panel entries appear only if the skin allows those keys; tint, keys
        // colour and button settings always appear. Opacity is offered for every colour except the
        // keys colour.
        if (mBaseKeyboardSkin.isSupportsEditing("bg_color"))
            addMultipleEdit(R.string.skin_edit_type_background_color, R.drawable.ic_skin_edit_type_bg_color, mBaseKeyboardSkin.getBackgroundColor(), MultipleEdit.create("bg_color"), true);
        addMultipleEdit(R.string.skin_edit_type_tint_color, R.drawable.ic_skin_edit_type_tint_color, mBaseKeyboardSkin.getTintColor(), MultipleEdit.create("tint_color"), true);
        addMultipleEdit(R.string.skin_edit_type_keys_color, R.drawable.ic_skin_edit_type_key_text_color, mBaseKeyboardSkin.getGlobalKeysColor(), MultipleEdit.create("global_keys_color"), false);
        // Visibility depends on "toolbar_bg_color", but the entry edits "global_panel_color",
        // which onApplySkin copies into both keys.
        if (mBaseKeyboardSkin.isSupportsEditing("toolbar_bg_color"))
            addMultipleEdit(R.string.skin_edit_type_panel_color, R.drawable.ic_skin_edit_type_panel_color, mBaseKeyboardSkin.getToolbarBackgroundColor(), MultipleEdit.create("global_panel_color"), true);

        // Starts from 0 with no listener; the listener is added afterwards because it needs this
        // entry as its target. Its key "button_settings" is mapped to key_bg_color in onApplySkin.
        EditType lButtonsSettings = new MultipleEditType(R.string.skin_edit_type_buttons_settings, R.drawable.ic_skin_edit_type_button_radius, null, 0,
                MultipleEdit.create("button_settings"));
        lButtonsSettings.setOnClickListener(new EditClickListener(ButtonSettingsEdit.create(this, mBaseKeyboardSkin, "button_settings"), lButtonsSettings));
        mEditTypeList.add(lButtonsSettings);

        // Horizontal, not reversed: the tiles read left to right in list order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new EditTypeAdapter(this, mEditTypeList));
    }

    /**
     * Builds the colour panel fragment here, once, so every tap on this tile reopens the same
     * fragment instance. pDefault becomes the panel's starting colour.
     */
    public void addMultipleEdit(int pTitle, int pIcon, int pDefault, MultipleEdit pKey, boolean pOpacity) {
        EditType lEditType = new MultipleEditType(pTitle, pIcon, null, pDefault, pKey);
        lEditType.setOnClickListener(new EditClickListener(ColorEdit.create(this, mBaseKeyboardSkin, pKey.mKey, pDefault, pOpacity), lEditType));
        mEditTypeList.add(lEditType);
    }

    private void applySkin() {
        mMaterialKeyboardView.setLanguages(LanguagesProvider.get(this).getPickedLanguages());
        mMaterialKeyboardView.setCurrentLanguage(LanguagesProvider.get(this).getCurrentLanguage());
        // The preview always uses the QWERTY layout, whatever the skin is.
        mMaterialKeyboardView.setKeyboard(new LatinKeyboard(this, R.xml.qwerty_material));
        mMaterialKeyboardView.setSkin(mBaseKeyboardSkin);
        mMaterialKeyboardView.setPopupParent(mMaterialKeyboardView);
        mPluginDisplayer = new PluginDisplayer(this, mControlView, null);
        // Plugin taps are ignored in the preview.
        mPluginDisplayer.setListener(new PluginDisplayer.PluginDisplayerListener() {
            @Override
            public void onPluginClick(PluginHolder pPluginHolder) {

            }
        });
        mPluginDisplayer.display(null, mBaseKeyboardSkin);
        mPluginDisplayer.setSkin(mBaseKeyboardSkin);
        mControlView.setSkin(mBaseKeyboardSkin);
        mWholeBG.setBackgroundDrawable(mBaseKeyboardSkin.getWholeBackground());
    }

    /**
     * While a panel is open, back closes only that panel and rolls back its changes. The activity
     * stays open. Otherwise back cancels the session like the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (mEditType == null) {
            onActionCancel();
        } else {
            // The cancel() hook does nothing in the shown entry types; the actual rollback is
            // cancelEditAction(false) loading mBundle.
            mEditType.cancel();
            cancelEditAction(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home behaves exactly like back and consumes the event.
            case android.R.id.home: {
                if (mEditType == null) {
                    onActionCancel();
                } else {
                    mEditType.cancel();
                    cancelEditAction(false);
                }
                return true;
            }
            // This is the menu item with that id; when no panel is open it does nothing and falls
            // through to super.
            case R.id.action_cancel: {
                if (mEditType != null) {
                    mEditType.cancel();
                    cancelEditAction(false);
                }
                break;
            }
            case R.id.action_save: {
                // Reached only when a panel is open, because onPrepareOptionsMenu shows save only
                // then. The changes stay in the skin because cancelEditAction(true) skips the
                // reload.
                mEditType.save();
                cancelEditAction(true);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the open panel. With save false the skin returns to the snapshot from when the panel
     * opened. The closing steps clear that snapshot, drop mEditType, restore the skin's title,
     * remove the tagged fragment, show the controls again and switch back to the arrow. The menu
     * is refreshed so save hides, and a null-key event redraws the preview from the skin as it now
     * stands.
     */
    private void cancelEditAction(boolean save) {
        if (!save) {
            mBaseKeyboardSkin.load(mBundle);
        }

        mBundle.clear();
        mEditType = null;

        // The title is reset because EditClickListener replaced it with the panel's title.
        getSupportActionBar().setTitle(getFontableString(String.valueOf(mBaseKeyboardSkin.getPreviewTitle()), getString(R.string.font_roboto_medium)));

        FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();
        lFragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag("fragment_edit"));
        lFragmentTransaction.commit();
        mControlHolder.setVisibility(View.VISIBLE);
        setBackToCross(false);
        invalidateOptionsMenu();

        EventBus.getDefault().post(new ApplySkin(null, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause; anything posted while paused is
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onApplySkin(ApplySkin pApplySkin) {
        if (pApplySkin.mKey != null) {
            // IN EDITING
            if (pApplySkin.mKey.equals("bg_color"))
                mBaseKeyboardSkin.set("bg_color", pApplySkin.mColor);
            if (pApplySkin.mKey.equals("tint_color")) {
                mBaseKeyboardSkin.set("tint_color", pApplySkin.mColor);
                mBaseKeyboardSkin.set("joystick_tint_color", pApplySkin.mColor);
                mBaseKeyboardSkin.set("enter_tint_color", pApplySkin.mColor);
            }
            // Here mColor carries a flag: 1 turns the border on and any other value turns it off.
            if (pApplySkin.mKey.equals("border"))
                mBaseKeyboardSkin.setBoolean("border", pApplySkin.mColor == 1);
            if (pApplySkin.mKey.equals("button_settings"))
                mBaseKeyboardSkin.set("key_bg_color", pApplySkin.mColor);
            // Here mColor is the slider progress, stored as a dimension.
            if (pApplySkin.mKey.equals("key_bg_radius"))
                mBaseKeyboardSkin.setDimen("key_bg_radius", pApplySkin.mColor);

            if (pApplySkin.mKey.equals("global_panel_color")) {
                mBaseKeyboardSkin.set("global_panel_color", pApplySkin.mColor);
                mBaseKeyboardSkin.set("toolbar_bg_color", pApplySkin.mColor);
            }

            // Spreads one colour over the key-related entries. For 0xFF336699 the icon and toolbar
            // icon tints become 0x99336699 (alpha 153), the text becomes 0xFF336699 and the hint
            // 0xC8336699 (alpha 200). global_keys_color and enter_tint_color keep whatever alpha
            // came in.
            if (pApplySkin.mKey.equals("global_keys_color")) {
                mBaseKeyboardSkin.set("global_keys_color", pApplySkin.mColor);
                mBaseKeyboardSkin.set("enter_tint_color", pApplySkin.mColor);
                mBaseKeyboardSkin.set("key_icon_tint_color", colorWithAlpha(pApplySkin.mColor, 153));
                mBaseKeyboardSkin.set("key_text_color", colorWithAlpha(pApplySkin.mColor, 255));
                mBaseKeyboardSkin.set("key_hint_color", colorWithAlpha(pApplySkin.mColor, 200));
                mBaseKeyboardSkin.set("toolbar_icon_tint_color", colorWithAlpha(pApplySkin.mColor, 153));
            }
        }
        // Runs for every event, so the preview always reflects the skin's current state.
        mControlView.setSkin(mBaseKeyboardSkin);
        mPluginDisplayer.setSkin(mBaseKeyboardSkin);
        mMaterialKeyboardView.setSkin(mBaseKeyboardSkin);
        mWholeBG.setBackgroundDrawable(mBaseKeyboardSkin.getWholeBackground());
    }

    /**
     * Keeps the RGB of pColor and replaces its alpha with pAlpha, which should be in 0..255. For
     * example, (0x80FF0000, 153) gives 0x99FF0000.
     */
    private int colorWithAlpha(int pColor, int pAlpha) {
        return Color.argb(pAlpha, Color.red(pColor), Color.green(pColor), Color.blue(pColor));
    }

    /**
     * Opens one panel: it swaps its fragment into edit_content under the tag that cancelEditAction
     * removes, then snapshots the skin and enters panel mode.
     */
    private class EditClickListener implements View.OnClickListener {
        private Fragment mFragment;
        private EditType mTargetEditType;

        public EditClickListener(Fragment pFragment, EditType pEditType) {
            mFragment = pFragment;
            mTargetEditType = pEditType;
        }

        @Override
        public void onClick(View v) {
            FragmentTransaction lFragmentTransaction = getSupportFragmentManager().beginTransaction();

            lFragmentTransaction.replace(R.id.edit_content, mFragment, "fragment_edit");
            lFragmentTransaction.commit();
            mToolbar.setTitle(mTargetEditType.getTitle());

            // The snapshot is taken at open time, so cancelling undoes only this panel's changes
            // and keeps those from panels saved earlier.
            mBundle.clear();
            mBaseKeyboardSkin.save(mBundle);

            // This must be set before invalidateOptionsMenu so that onPrepareOptionsMenu sees the
            // open panel and shows save.
            mEditType = mTargetEditType;
            invalidateOptionsMenu();
            setBackToCross(true);
            // The control view is hidden while the panel takes its place.
            mControlHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_skin_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save is visible only while a panel is open, which keeps mEditType non-null when save is
        // handled.
        MenuItem save = menu.findItem(R.id.action_save);
        save.setVisible(mEditType != null);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * One tile in the strip: string and drawable resource ids plus the listener that opens its
     * panel. cancel and save are hooks the activity calls when a panel closes; here they do
     * nothing.
     */
    public static class EditType {
        private int mIconRes;
        private int mTitleRes;
        private View.OnClickListener mOnClickListener;

        public void setOnClickListener(View.OnClickListener pOnClickListener) {
            mOnClickListener = pOnClickListener;
        }

        public EditType(int pTitleRes, int pIconRes, View.OnClickListener pOnClickListener) {
            mIconRes = pIconRes;
            mTitleRes = pTitleRes;
            mOnClickListener = pOnClickListener;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public int getTitle() {
            return mTitleRes;
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        public void cancel() {}
        public void save() {}
    }

    /**
     * Adds the entry's starting value and the skin keys it edits; cancel and save are inherited
     * unchanged.
     */
    public static class MultipleEditType extends EditType {
        int mOldValue;
        MultipleEdit[] mMultipleEdit;

        public MultipleEditType(int pTitleRes, int pIconRes, View.OnClickListener pOnClickListener, int pValue, MultipleEdit ... pEdits) {
            super(pTitleRes, pIconRes, pOnClickListener);
            mOldValue = pValue;
            mMultipleEdit = pEdits;
        }
    }

    /**
     * Wraps one skin key; addMultipleEdit passes mKey to the colour panel as the key its events
     * carry.
     */
    public static class MultipleEdit {
        public String mKey;

        public MultipleEdit(String pKey) {
            mKey = pKey;
        }

        public static MultipleEdit create(String key) {
            return new MultipleEdit(key);
        }
    }


    /**
     * Holder for one tile; ButterKnife fills the icon and title from itemView in the constructor.
     */
    public class EditTypeHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon)
        ImageView mIcon;
        @Bind(R.id.title)
        TextView mTitle;

        public EditTypeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the entry's icon and title from their resource ids.
         */
        public void bind(EditType pEditType, Context pContext) {
            mIcon.setImageResource(pEditType.getIconRes());
            mTitle.setText(pEditType.getTitle());
        }
    }

    /**
     * Event posted by the panels and cancelEditAction. mKey selects which skin entries onApplySkin
     * writes, and null means redraw only. mColor is a colour, a radius progress or a 1/0 border
     * flag, depending on the key.
     */
    public static class ApplySkin {
        private final String mKey;
        private final int mColor;

        public ApplySkin(String pKey, int pColor) {
            mKey = pKey;
            mColor = pColor;
        }
    }

    /**
     * Colour panel with a hue bar and an optional alpha bar. Every change posts ApplySkin with
     * this panel's key and the combined ARGB value.
     */
    public static class ColorEdit extends Fragment {
        private BaseKeyboardSkin mBaseKeyboardSkin;
        private String mKey;

        @Bind(R.id.colorPicker)
        ColorSeekBar mPicker;
        @Bind(R.id.colorPickerOpacity)
        ColorSeekBar mPickerOpacity;
        @Bind(R.id.opacityText)
        View mOpacityText;
        Handler mHandler;
        int mValue;

        /**
         * Passes the skin as its SkinManager id, which onCreate looks up again; the key, starting
         * colour and opacity flag travel in the same arguments.
         */
        public static ColorEdit create(Context pContext, BaseKeyboardSkin pKeyboardSkin, String pKey, int pCurrent, boolean showOpacity) {
            Bundle lBundle = new Bundle();
            lBundle.putInt("extra_id", SkinManager.get(pContext).getID(pKeyboardSkin));
            lBundle.putString("extra_key", pKey);
            lBundle.putInt("extra_value", pCurrent);
            lBundle.putBoolean("extra_opacity", showOpacity);
            lBundle.putDouble("rand", Math.random());
            ColorEdit lColorEdit = new ColorEdit();
            lColorEdit.setArguments(lBundle);
            return lColorEdit;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int lSkinId = getArguments().getInt("extra_id");
            mBaseKeyboardSkin = SkinManager.get(getContext()).getByID(lSkinId);
            mKey = getArguments().getString("extra_key");
            mValue = getArguments().getInt("extra_value");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View lView = inflater.inflate(R.layout.view_edit_type_color, container, false);
            mHandler = new Handler(Looper.getMainLooper());
            // A clickable root consumes taps on the panel's empty areas, so they do not reach
            // views underneath.
            lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            }); // Ignore clicks

            final AtomicBoolean forbid = new AtomicBoolean(true);

            ButterKnife.bind(this, lView);

            int startColor = mValue;
            // The first swatch is the starting colour with its alpha removed, followed by a fixed
            // palette.
            mPicker.setColors(new int[]{Color.rgb(Color.red(startColor), Color.green(startColor), Color.blue(startColor)), Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.WHITE, Color.YELLOW});
            // Shared by both bars: the hue bar replaces RGB and keeps alpha, while the alpha bar
            // replaces alpha and keeps RGB. For example, 0x80FFFFFF with hue 0xFF0000FF gives
            // 0x800000FF; an alpha of 0xFF then gives 0xFF0000FF.
            final AtomicInteger lFullColor = new AtomicInteger(startColor);
            mPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int pColorBarValue, int pAlphaBarValue, int pColor) {
                    lFullColor.set(Color.argb(Color.alpha(lFullColor.get()), Color.red(pColor), Color.green(pColor), Color.blue(pColor)));
                    EventBus.getDefault().post(new ApplySkin(mKey, lFullColor.get()));
                }
            });
            mPicker.setBarHeight(3);
            mPicker.setColor(startColor);

            // Without opacity, the alpha bar and its label are hidden, and every posted colour
            // keeps the starting alpha.
            if (getArguments().getBoolean("extra_opacity")) {
                mPickerOpacity.setShowAlphaBar(true);
                mPickerOpacity.setShowColorBar(false);
                mPickerOpacity.setBarHeight(3);
                mPickerOpacity.setColor(startColor);
                mPickerOpacity.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int colorBarValue, int alphaValue, int color) {
                        lFullColor.set(Color.argb(Color.alpha(color), Color.red(lFullColor.get()), Color.green(lFullColor.get()), Color.blue(lFullColor.get())));
                        EventBus.getDefault().post(new ApplySkin(mKey, lFullColor.get()));
                    }
                });
            } else {
                mPickerOpacity.setVisibility(View.GONE);
                mOpacityText.setVisibility(View.GONE);
            }

            forbid.set(false);
            return lView;
        }
    }

    /**
     * Button panel: border toggle, key corner radius and key background colour with alpha. It
     * reads its starting values from the skin itself instead of from the arguments.
     */
    public static class ButtonSettingsEdit extends Fragment {
        private BaseKeyboardSkin mBaseKeyboardSkin;
        private String mKey;

        @Bind(R.id.colorSlider)
        ColorSeekBar mColorSeekBar;
        @Bind(R.id.colorSliderOpacity)
        ColorSeekBar mPickerOpacity;
        @Bind(R.id.colorSliderRadius)
        SeekBarHint mRadiusSeekBar;

        public static ButtonSettingsEdit create(Context pContext, BaseKeyboardSkin pKeyboardSkin, String pKey) {
            Bundle lBundle = new Bundle();
            lBundle.putInt("extra_id", SkinManager.get(pContext).getID(pKeyboardSkin));
            lBundle.putString("extra_key", pKey);
            ButtonSettingsEdit lButtonSettingsEdit = new ButtonSettingsEdit();
            lButtonSettingsEdit.setArguments(lBundle);
            return lButtonSettingsEdit;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int lSkinId = getArguments().getInt("extra_id");
            mBaseKeyboardSkin = SkinManager.get(getContext()).getByID(lSkinId);
            mKey = getArguments().getString("extra_key");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View lView = inflater.inflate(R.layout.view_edit_type_button_settings, container, false);
            ButterKnife.bind(this, lView);

            lView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            // True only during the initial setChecked; the toggle listener ignores changes while
            // it is set.
            final AtomicBoolean forbidCheck = new AtomicBoolean(false);

            CompoundButton lCompoundButton = (CompoundButton) lView.findViewById(R.id.draw_border);
            forbidCheck.set(true);
            lCompoundButton.setChecked(mBaseKeyboardSkin.isShowBorder());
            forbidCheck.set(false);
            lCompoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!forbidCheck.get()) {
                        // The border is written to the skin here. The empty key that follows is
                        // non-null but matches no branch in onApplySkin, so that handler only
                        // redraws.
                        mBaseKeyboardSkin.setBoolean("border", isChecked);
                        EventBus.getDefault().post(new ApplySkin("", 0));
                    }
                }
            });


            mRadiusSeekBar.setProgress(mBaseKeyboardSkin.getKeyBgRadius());
            mRadiusSeekBar.setListener(new SeekBarHint.OnSeekBarHintProgressChangeListener() {
                @Override
                public void onStart() {
                }

                @Override
                public String onProgressChanged(SeekBarHint seekBarHint, int progress) {
                    // onApplySkin stores the progress as key_bg_radius; the returned text is the
                    // hint shown on the slider.
                    EventBus.getDefault().post(new ApplySkin("key_bg_radius", progress));
                    return String.valueOf(progress);
                }

                @Override
                public void onStop() {
                }
            });

            int startColor = mBaseKeyboardSkin.getKeyBgColor();
            mColorSeekBar.setColors(new int[]{Color.rgb(Color.red(startColor), Color.green(startColor), Color.blue(startColor)), Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.WHITE, Color.YELLOW});
            final AtomicInteger lFullColor = new AtomicInteger(startColor);
            // Works like ColorEdit's bars, but starts from the key background colour. Its key is
            // "button_settings" from create, which onApplySkin maps to key_bg_color.
            mColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int pColorBarValue, int pAlphaBarValue, int pColor) {
                    lFullColor.set(Color.argb(Color.alpha(lFullColor.get()), Color.red(pColor), Color.green(pColor), Color.blue(pColor)));
                    EventBus.getDefault().post(new ApplySkin(mKey, lFullColor.get()));
                }
            });
            mColorSeekBar.setBarHeight(3);
            mColorSeekBar.setColor(startColor);


            // Unlike ColorEdit, this panel always shows its alpha bar.
            mPickerOpacity.setShowAlphaBar(true);
            mPickerOpacity.setShowColorBar(false);
            mPickerOpacity.setBarHeight(3);
            mPickerOpacity.setColor(startColor);
            mPickerOpacity.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int colorBarValue, int alphaValue, int color) {
                    lFullColor.set(Color.argb(Color.alpha(color), Color.red(lFullColor.get()), Color.green(lFullColor.get()), Color.blue(lFullColor.get())));
                    EventBus.getDefault().post(new ApplySkin(mKey, lFullColor.get()));
                }
            });

            return lView;
        }
    }


    /**
     * Adapter over the activity's own entry list, with one tile per entry.
     */
    private class EditTypeAdapter extends RecyclerView.Adapter<EditTypeHolder> {
        private final Context mContext;
        private final List<EditType> mItems;
        private final LayoutInflater mLayoutInflater;

        public EditTypeAdapter(Context pContext, List<EditType> pEditTypeList) {
            mContext = pContext;
            mItems = pEditTypeList;
            mLayoutInflater = LayoutInflater.from(pContext);
        }

        @Override
        public EditTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View lView = mLayoutInflater.inflate(R.layout.item_skin_edit_type, parent, false);
            return new EditTypeHolder(lView);
        }

        @Override
        public void onBindViewHolder(EditTypeHolder holder, int position) {
            EditType lEditType = mItems.get(position);
            holder.bind(lEditType, mContext);
            // The whole tile carries the entry's listener, so tapping anywhere on it opens that
            // entry's panel.
            holder.itemView.setOnClickListener(lEditType.getOnClickListener());
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
