/*
 * Wraps one ToneGenerator on the music stream at half its maximum volume. play starts a 100 ms
 * tone; release frees the generator, so BaseActivity calls it in onDestroy.
 */
package com.pelvinia.tictactoemultiplayer.base;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the game's sounds as platform tones, so no sound file is needed.
 */
public class SoundPlayer {

    private static final int DURATION_MS = 100;
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);

    /**
     * sound is one of GameConstants' sounds, a ToneGenerator tone type.
     */
    public void play(int sound) {
        toneGenerator.startTone(sound, DURATION_MS);
    }

    public void release() {
        toneGenerator.release();
    }
}
