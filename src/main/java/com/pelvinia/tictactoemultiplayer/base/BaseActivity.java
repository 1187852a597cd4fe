/*
 * Base class for the game's screens. onCreate makes one SoundPlayer, which subclasses share
 * through the protected field, and onDestroy releases it, so nothing may play it after
 * destruction. Every resume calls init(), so a subclass's setup runs again whenever the screen
 * comes back to the front. Every key-down reaches onKeyPressed before the return value is chosen.
 */
package com.pelvinia.tictactoemultiplayer.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A game screen. init() runs each time the screen resumes, and key presses reach onKeyPressed.
 */
public abstract class BaseActivity extends Activity {

    protected SoundPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundPlayer = new SoundPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    @Override
    protected void onDestroy() {
        soundPlayer.release();
        super.onDestroy();
    }

    /**
     * The back key is consumed here, so the subclass decides whether the screen closes. Other
     * keys keep their normal handling, such as D-pad focus moves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        onKeyPressed(keyCode, event);
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    protected void exitScreen() {
        finish();
    }

    public abstract void init();

    public abstract void onKeyPressed(int keyCode, KeyEvent event);
}
