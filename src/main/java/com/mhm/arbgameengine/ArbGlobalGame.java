package com.mhm.arbgameengine;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * The engine's static state, shared by the game view and the animation. A game extends it with
 * its own statics.
 */
public class ArbGlobalGame
{
    public enum StateKey { None, Left, Right, Up, Down }

    /**
     * The direction the player last asked for with a key or a touch.
     */
    public static StateKey stateKey = StateKey.None;

    /**
     * Milliseconds between two frames.
     */
    public static int refreshRate = 50;
    public static int levelIndex = 1;

    /**
     * 0..3, advanced once a frame.
     */
    public static int indexAnimation = 0;

    /**
     * The frame the screen shows.
     */
    public static Bitmap bmpDraw;

    public static int scoreValue = 0;
    public static int scoreLevel = 0;

    public static ArbGameView mag;

    public static void addProcessor(String processor, String name) {
        Log.d("ArbGame", processor + ": " + name);
    }

    public static void addMesDestroy(String name) {
        Log.d("ArbGame", "Destroy: " + name);
    }

    public static void freeBitmap(Bitmap bmp) {
        if (bmp != null)  bmp.recycle();
    }
}
