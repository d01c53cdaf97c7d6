/*
 * Gives per-key feedback: a vibration and a tick sound. Each one is gated by its own preference,
 * which is read again on every call and is on by default. The constructor loads the tick into both
 * a MediaPlayer and a one-stream SoundPool, and perform plays it through the pool.
 */
package com.bradaza.securekeyboard.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;

public class TapticFeedbackHandler {

    private final Context mContext;
    private final int mSoundId;
    private MediaPlayer mTickEffect;
    SoundPool mSoundPool;

    public TapticFeedbackHandler(Context pContext) {
        this.mContext = pContext;
        mTickEffect = MediaPlayer.create(pContext, R.raw.effect_tick);
        // The pool allows one stream at a time, so a new tick can cut off one that is still
        // playing.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads in the background, so a play call made before loading finishes is
        // silent.
        mSoundId = mSoundPool.load(pContext, R.raw.effect_tick, 1);
    }

    public void perform() {

        vibro();

        if (SettingsProvider.get(mContext).getBoolean("pref_sound_feedback", true)) {
            // Full volume on both channels, priority 0, no loop, normal speed.
            mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
        }
    }

    private void vibro() {
        if (SettingsProvider.get(mContext).getBoolean("pref_taptic_feedback", true)) {
            Vibrator lVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // The duration in milliseconds is 30 plus the stored value, so a stored 20 gives a 50
            // ms vibration.
            int value = 30 + SettingsProvider.get(mContext).getInteger("pref_taptic_feedback_value", SettingsProvider.Defaults.TAPTIC_FEEDBACK_VALUE);

            // Devices without a vibrator get no vibration, and nothing fails.
            if (lVibrator != null && lVibrator.hasVibrator()) {
                lVibrator.vibrate(value);
            }
        }
    }

    /**
     * This goes through the same preference check, so a test vibrates only while vibration
     * feedback is turned on.
     */
    public void testVibro() {
        vibro();
    }

    /**
     * Frees the player and the sound pool; perform must not be called afterwards.
     */
    public void release() {
        // MediaPlayer.create gives null when the sound cannot be opened.
        if (mTickEffect != null) {
            mTickEffect.release();
        }
        mSoundPool.release();
    }

}
