package com.bradaza.securekeyboard.keyboards.material;

import static com.bradaza.securekeyboard.keyboards.KeyboardTouch.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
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
        SecureKeyboard.Key lKey = key(mKeyboard.getKeys(), 'o');
        press(mView, lKey);
        hold();
        // "9òóôöõ" would pass the right edge above "o", so it ends there: "ö" is under the finger.
        touch(mView, MotionEvent.ACTION_UP, lKey.x + lKey.width / 2f, lKey.y + lKey.height / 2f);
        assertEquals(Arrays.asList((int) 'ö'), mKeys);
    }
}
