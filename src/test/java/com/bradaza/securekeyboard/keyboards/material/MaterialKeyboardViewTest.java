/*
 * Inflates the material keyboard view with the current skin and the qwerty_material layout. The
 * view is shown in an activity window, and its key actions go to a recording proxy. Taps and long
 * presses go through KeyboardTouch at key centres. The joystick test builds a JoystickDrawer by
 * hand and feeds it raw multi-touch events.
 */
package com.bradaza.securekeyboard.keyboards.material;

import static com.bradaza.securekeyboard.keyboards.KeyboardTouch.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    /**
     * Codes the view sends through onKey, in order.
     */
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
        // The view serves as its own parent for popup keyboards.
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
        // After the down and 600 ms of looper time, the popup is open over the key.
        press(mView, lKey);
        hold();
        // "9òóôöõ" would pass the right edge above "o", so it ends there: "ö" is under the finger.
        touch(mView, MotionEvent.ACTION_UP, lKey.x + lKey.width / 2f, lKey.y + lKey.height / 2f);
        // Only the popup's character is sent; the long-pressed 'o' is not.
        assertEquals(Arrays.asList((int) 'ö'), mKeys);
    }

    /** The joystick as the keyboard view hands it its skin and touches, with a host that moves the cursor. */
    @Test
    public void theJoystickDrawsWithoutASkinAndStopsWhenBothFingersLift() throws Exception {
        List<Integer> lMoves = new ArrayList<>();
        SecureKeyboard.Joystick lPoint = mKeyboard.getJoystick();
        // The host records moveCursor arguments; other calls return null, or false for methods
        // returning boolean.
        JoystickDrawer lJoystick = new JoystickDrawer(mView.getContext(), proxy(mKeys, (p, m, a) -> {
            if (m.getName().equals("moveCursor")) {
                lMoves.add((Integer) a[0]);
            }
            return null;
        }), lPoint);
        // Drawing with a null skin must still work, on a bitmap the size of the laid-out view.
        lJoystick.setSkin(null);
        lJoystick.draw(new Canvas(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888)));

        // One finger drags far left, a second goes down on the joystick, the first drags on, then both lift.
        MotionEvent.PointerProperties[] lIds = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids, 0 and 1.
        lIds[1].id = 1;
        MotionEvent.PointerCoords[] lAt = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both pointers start on the joystick's point.
        lAt[0].x = lAt[1].x = lPoint.x;
        lAt[0].y = lAt[1].y = lPoint.y;
        // A pointerCount of 1 uses only the first entry of the id and coordinate arrays.
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        // The first finger moves 300 pixels left of the joystick.
        lAt[0].x = lPoint.x - 300;
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT in the action, so this marks
        // pointer 1 as the one going down or up.
        int lSecond = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | lSecond, 2, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | lSecond, 2, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        lJoystick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, lIds, lAt, 0, 0, 1, 1, 0, 0, 0, 0));
        // Waits a second of real time, in which any thread still moving the cursor would add to
        // lMoves.
        Thread.sleep(1000);
        assertEquals(new ArrayList<Integer>(), lMoves);
    }
}
