/*
 * Draws a keyboard's keys through a skin into an offscreen bitmap, which onDraw then copies onto
 * the view's canvas. The host view is reached through ViewListener for size, padding and
 * invalidation. Setting a keyboard, a skin or a shift state marks the content changed and the
 * whole area dirty. invalitateKey instead narrows the dirty area to one key and redraws the buffer
 * at once. A listener, a skin and a keyboard must all be set before drawing, since drawInternal
 * uses them without null checks.
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;

import com.bradaza.securekeyboard.SecureKeyboard.Key;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardDrawer {
  
  /**
   * Host view the drawer renders for; invalidate asks it to call onDraw again.
   */
  public interface ViewListener {

    
    public int getPaddingLeft();
    
    public int getPaddingTop();
    
    public int getWidth();
    
    public int getHeight();
    
    public void invalidate();
    
  }
  
  /**
   * Static, so it applies to every drawer; when true, each key gets a green outline.
   */
  public static boolean DEBUG_KEY_BOUNDS = false;

  /**
   * Set by setShifted, setSkin and setKeyboard; makes onBufferDraw rebuild or clear the bitmap
   * before drawing.
   */
  public boolean mKeyboardChanged;
  
  private Rect mClipRegion = new Rect(0, 0, 0, 0);
  
  /**
   * Area to repaint, in view coordinates that include padding. invalidateAllKeys sets it to the
   * whole view and invalitateKey grows it by one key; it is emptied after each draw.
   */
  private Rect mDirtyRect = new Rect();

  private Paint mDebugPaint = new Paint();

  /**
   * Offscreen bitmap and the canvas drawing into it; replaced whenever the view size changes.
   */
  private Bitmap mBuffer;
  private Canvas mCanvas;

  private Key[] mKeys;

  private LatinKeyboard mKeyboard;

  private ViewListener mViewListener;

  private BaseKeyboardSkin mKeyboardSkin;

  /**
   * Key named by the last invalitateKey call; cleared after each draw and by setKeyboard.
   */
  private Key mInvalidatedKey;

  public void setViewListener(ViewListener pViewListener){
    mViewListener = pViewListener;
  }
  
  /**
   * The flag is not stored here; any call just marks the keyboard changed and repaints every key.
   */
  public void setShifted(boolean pNewState) {
    mKeyboardChanged = true;
    invalidateAllKeys();
  }
  
  public BaseKeyboardSkin getSkin() {
    return mKeyboardSkin;
  }
  
  /**
   * Recycles the bitmap and drops every reference; onDraw then draws nothing until a keyboard is
   * set again.
   */
  public void clear() {
    if (mBuffer != null && !mBuffer.isRecycled()) {
      mBuffer.recycle();
      mBuffer = null;
    }
    mViewListener = null;
    mCanvas = null;
    mKeyboard = null;
    mKeys = null;
    mKeyboardSkin = null;
  }
  
  public KeyboardDrawer() {
    mDebugPaint.setStyle(Paint.Style.STROKE);
    mDebugPaint.setStrokeWidth(1.0f);
    mDebugPaint.setColor(Color.GREEN);
  }
  
  public void setSkin(BaseKeyboardSkin pSkin) {
    mKeyboardSkin = pSkin;
    mKeyboardChanged = true;
    invalidateAllKeys();
  }

  /**
   * The skin receives the median key size: widths 10, 20 and 30 sort and index keyCount/2 = 1,
   * giving 20. With four keys, index 2 takes the upper of the two middle values.
   */
  void drawInternal(Canvas canvas) {
    canvas.clipRect(mDirtyRect, Region.Op.REPLACE);
    Rect clipRegion = mClipRegion;

    int kbdPaddingLeft = mViewListener.getPaddingLeft();
    int kbdPaddingTop = mViewListener.getPaddingTop();
    List<Integer> keyWidths = new ArrayList<Integer>();
    List<Integer> keyHeights = new ArrayList<Integer>();
    int i = 0;
    final int keyCount = mKeys.length;
    for (i=0;i<keyCount;i++){
      Key key = mKeys[i];
      keyWidths.add(key.width);
      keyHeights.add(key.height);
    }
    Collections.sort(keyWidths);
    Collections.sort(keyHeights);
    mKeyboardSkin.setMedianKeyWidth(keyWidths.get(keyCount/2));
    mKeyboardSkin.setMedianKeyHeight(keyHeights.get(keyCount/2));

    Key invalidated = mInvalidatedKey;
    boolean drawSingleKey = false;
    // Single-key mode needs the clip to fit inside the key with one pixel of slack. For x=10,
    // width=40 and padding 5, the clip must span from 14 to 56.
    if (invalidated != null
            && canvas.getClipBounds(clipRegion)
      // Is clipRegion completely contained within the invalidated key?
            && invalidated.x + kbdPaddingLeft - 1 <= clipRegion.left
            && invalidated.y + kbdPaddingTop - 1 <= clipRegion.top
            && invalidated.x + invalidated.width + kbdPaddingLeft + 1 >= clipRegion.right
            && invalidated.y + invalidated.height + kbdPaddingTop + 1 >= clipRegion.bottom) {
      drawSingleKey = true;
    }
    mKeyboardSkin.drawBackground(canvas);
    mKeyboardSkin.setKbdPaddingLeft(kbdPaddingLeft);
    mKeyboardSkin.setKbdPaddingTop(kbdPaddingTop);
    mKeyboardSkin.beginKeyDraw();
    for (i=0;i<keyCount;i++){
      final Key key = mKeyboard.getKeys().get(i);
      if (drawSingleKey && invalidated != key) {
        continue;
      }
      mKeyboardSkin.drawKey(canvas, key);

      if (DEBUG_KEY_BOUNDS) {
        canvas.drawRect(key.x + kbdPaddingLeft, key.y + kbdPaddingTop, key.x + kbdPaddingLeft
                        + key.width, key.y + kbdPaddingTop + key.height, mDebugPaint);
      }
    }
    
    mKeyboardSkin.endKeyDraw();

    // Resetting both makes the next draw default to the full set of keys.
    mInvalidatedKey = null;
    mDirtyRect.setEmpty();
  }

  /**
   * Does nothing until a keyboard is set; the buffer is built lazily on the first draw after a
   * change.
   */
  public void onDraw(Canvas canvas) {
    if (mKeyboard != null) {
      if (mKeyboardChanged || mBuffer == null) {
        onBufferDraw();
      }
      canvas.drawBitmap(mBuffer, 0, 0, null);
    }
  }

  private void onBufferDraw() {
    if (mBuffer == null || mKeyboardChanged) {
      // A new bitmap is made when none exists or the view size changed. If only the content
      // changed, the existing bitmap is cleared to transparent.
      if (mBuffer == null || !mKeyboardChanged ||
                      (mBuffer.getWidth() != getWidth() || mBuffer.getHeight() != getHeight())) {
        // Make sure our bitmap is at least 1x1
        if (mBuffer != null) {
          mBuffer.recycle();
        }
        // Bitmap.createBitmap throws for a zero size, which getWidth returns before layout or
        // without a listener.
        final int width = Math.max(1, getWidth());
        final int height = Math.max(1, getHeight());
        mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBuffer);
      } else {
        mCanvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
      }
      invalidateAllKeys();
      mKeyboardChanged = false;
    }
    // save and restore keep the clip set in drawInternal from lasting into the next draw.
    mCanvas.save();
    drawInternal(mCanvas);
    mCanvas.restore();
  }

  public void invalidateAllKeys() {
    mDirtyRect.set(0, 0, getWidth(), getHeight());
    if (mViewListener != null){
      mViewListener.invalidate();
    }
  }

  public int getWidth() {
    return mViewListener != null ? mViewListener.getWidth() : 0;
  }

  public int getHeight() {
    return mViewListener != null ? mViewListener.getHeight() : 0;
  }
  
  /**
   * Returns null and draws nothing when no keys are set or the index is out of range. Otherwise it
   * redraws the buffer at once.
   */
  public Key invalitateKey(int pKeyIndex) {
    Key result = null;
    if (mKeys != null && pKeyIndex >= 0 && pKeyIndex < mKeys.length) {
      Key key = mKeys[pKeyIndex];
      result = key;
      mInvalidatedKey = key;
      if (mViewListener !=null){
        mDirtyRect.union(key.x + mViewListener.getPaddingLeft(), key.y + mViewListener.getPaddingTop(), key.x + key.width + mViewListener.getPaddingLeft(),
                key.y + key.height + mViewListener.getPaddingTop());
      }
      onBufferDraw();
    }
    return result;
  }
  
  /**
   * Attaches a keyboard to this drawer and invalidates all keys.
   * @param pKeyboard the keyboard to draw
   */
  public void setKeyboard(LatinKeyboard pKeyboard) {
    mKeyboard = pKeyboard;
    mKeyboardChanged = true;
    mInvalidatedKey = null;
    List<Key> keys = mKeyboard.getKeys();
    // toArray copies the keys, so later edits to the keyboard's list are not seen in mKeys until
    // setKeyboard runs again.
    mKeys = keys.toArray(new Key[keys.size()]);
    invalidateAllKeys();
  }
  
}
