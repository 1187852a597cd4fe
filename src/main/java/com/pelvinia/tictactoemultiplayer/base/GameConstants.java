/*
 * Groups shared constants: a preference key whose name() serves as a SharedPreferences key, and
 * the ToneGenerator tone types used for sounds.
 */
package com.pelvinia.tictactoemultiplayer.base;

import android.media.ToneGenerator;

public final class GameConstants {

    public enum PreferenceKey {
        SINGLE_PLAYER_LEVEL
    }

    /**
     * Tones that SoundPlayer plays: one for a move on the board, one for a button click.
     */
    public static final int MOVE_SOUND = ToneGenerator.TONE_PROP_BEEP;
    public static final int CLICK_SOUND = ToneGenerator.TONE_PROP_ACK;

    private GameConstants() {
    }
}
