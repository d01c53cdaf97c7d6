package com.bradaza.securekeyboard.keyboards.material;

import static com.bradaza.securekeyboard.keyboards.KeyboardTouch.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.bradaza.securekeyboard.skins.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialKeyboardViewTest {
    private final List<Integer> mKeys = new ArrayList<>();
    private MaterialKeyboardView mView;
    private LatinKeyboard mKeyboard;

    @Before
    public void setUp() {
        Context lContext = RuntimeEnvironment.getApplication();
        mView = (MaterialKeyboardView) LayoutInflater.from(lContext).inflate(R.layout.view_keyboard_material, null);
        mView.setSkin(SkinManager.get(lContext).getCurrentSkin());
        mKeyboard = new LatinKeyboard(lContext, R.xml.qwerty_material);
        mView.setKeyboard(mKeyboard);
        mView.setOnKeyboardActionListener(proxy(mKeys, null));
        mView.setPopupParent(mView);
        show(mView);
    }

    @Test
    public void tapAtAKeysCentreSendsItsCode() {
        tap(mView, key(mKeyboard.getKeys(), 'g'));
        tap(mView, key(mKeyboard.getKeys(), ' '));
        assertEquals(Arrays.asList((int) 'g', (int) ' '), mKeys);
    }

    @Test
    public void longPressOpensThePopupKeyboardAndATapThereSendsItsCharacter() {
        press(mView, key(mKeyboard.getKeys(), 'e'));
        hold();
        // Above and left of the popup maps to its first key, "3"; the base key is not sent.
        touch(mView, MotionEvent.ACTION_MOVE, 0, 0);
        touch(mView, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(Arrays.asList((int) '3'), mKeys);
    }
}
