/*
 * Helpers shared by the keyboard tests. proxy builds a recording host, and show puts a view in a
 * laid-out activity window. key finds a key by its first code. touch, press, tap and hold send
 * touches at a key's centre and move the main looper's clock. press idles the looper after the
 * down, so delayed work from the down runs before the up or the hold.
 */
package com.bradaza.securekeyboard.keyboards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bradaza.securekeyboard.SecureKeyboard;
import com.welvofen.kplugins.ServiceProxy;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * Test support: a host proxy that records the keys it is sent, a window for keyboard views, and
 * fingers on keys.
 */
public final class KeyboardTouch {

    /** A ServiceProxy that adds the primary code of each onKey to pKeys and hands every call on. */
    public static ServiceProxy proxy(final List<Integer> pKeys, final InvocationHandler pThen) {
        // A dynamic proxy: onKey's first argument is recorded first, then the call goes on to
        // pThen, which may be null.
        return (ServiceProxy) Proxy.newProxyInstance(ServiceProxy.class.getClassLoader(), new Class<?>[]{ServiceProxy.class}, (p, m, a) -> {
            if (m.getName().equals("onKey")) {
                pKeys.add((Integer) a[0]);
            }
            Object lResult = pThen == null ? null : pThen.invoke(p, m, a);
            // A null result for a method returning boolean would fail when unboxed, so false is
            // returned in its place.
            return lResult == null && m.getReturnType() == boolean.class ? false : lResult;
        });
    }

    /** Shows the view in an activity's window, laid out. */
    public static void show(View pView) {
        Activity lActivity = Robolectric.buildActivity(Activity.class).setup().get();
        lActivity.setContentView(pView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SecureKeyboard.Key key(List<SecureKeyboard.Key> pKeys, int pCode) {
        for (SecureKeyboard.Key lKey : pKeys) {
            // Keys with no codes are skipped; only the first code is compared, and the first
            // matching key is returned.
            if (lKey.codes != null && lKey.codes[0] == pCode) {
                return lKey;
            }
        }
        throw new AssertionError("no key " + pCode);
    }

    public static void touch(View pView, int pAction, float x, float y) {
        // Down and event times are 0 with no meta state; the event is recycled after dispatch.
        MotionEvent lEvent = MotionEvent.obtain(0, 0, pAction, x, y, 0);
        pView.dispatchTouchEvent(lEvent);
        lEvent.recycle();
    }

    public static void press(View pView, SecureKeyboard.Key pKey) {
        touch(pView, MotionEvent.ACTION_DOWN, pKey.x + pKey.width / 2f, pKey.y + pKey.height / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View pView, SecureKeyboard.Key pKey) {
        press(pView, pKey);
        touch(pView, MotionEvent.ACTION_UP, pKey.x + pKey.width / 2f, pKey.y + pKey.height / 2f);
    }

    /** Holds the pressed key past the long-press delay. */
    public static void hold() {
        // Moves the looper's clock 600 ms and runs what falls due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
