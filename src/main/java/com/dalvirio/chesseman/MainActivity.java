/*
 * Creates the game's Animation, wraps it in the engine's view, publishes that view through
 * Global.mag for the engine to reach, shows it as the screen, and calls the animation's destroy on
 * teardown.
 */
package com.dalvirio.chesseman;

import android.app.Activity;
import android.os.Bundle;

import com.mhm.arbgameengine.ArbGameView;

public class MainActivity extends Activity
{
    public Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animation = new Animation();
        Global.mag = new ArbGameView(this, animation);
        setContentView(Global.mag);
    }

    @Override
    protected void onDestroy() {
        animation.destroy();
        super.onDestroy();
    }
}
