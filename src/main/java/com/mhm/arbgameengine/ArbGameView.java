package com.mhm.arbgameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game's screen. It sizes the playing area, runs the frame loop, plays the sounds and turns
 * keys and touches into ArbGlobalGame.stateKey.
 */
public class ArbGameView extends View
{
    /**
     * The info bar: full width, at the top of rectMain, a tenth of its height.
     */
    public Rect rectInfo;

    public final ArbAnimationEnemy animation;
    public final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();

    /**
     * Sample ids by raw resource id, and the loop count of samples asked for while loading.
     */
    private final SparseIntArray sounds = new SparseIntArray();
    private final SparseIntArray waiting = new SparseIntArray();
    private int streamMusic = 0;

    private final Paint paintAds = new Paint();
    private final Paint paintMessage = new Paint();

    private final Runnable frame = new Runnable() {
        public void run() {
            drawFrame();
            postDelayed(this, ArbGlobalGame.refreshRate);
        }
    };

    public ArbGameView(Context context, ArbAnimationEnemy animation) {
        super(context);
        this.animation = animation;

        setFocusable(true);
        setFocusableInTouchMode(true);
        paintAds.setColor(0xFF424242);
        paintMessage.setColor(0xCC000000);

        soundPool.setOnLoadCompleteListener((pool, sample, status) -> {
            int index = waiting.indexOfKey(sample);
            if (index < 0 || status != 0)  return;

            int loop = waiting.valueAt(index);
            waiting.removeAt(index);

            int stream = pool.play(sample, 1, 1, 1, loop, 1);
            if (loop != 0)  streamMusic = stream;
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The top tenth is the ad strip.
        animation.rectMain = new Rect(0, h / 10, w, h);
        rectInfo = new Rect(0, animation.rectMain.top, w, animation.rectMain.top + animation.rectMain.height() / 10);
        ArbGlobalGame.bmpDraw = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        if (oldw == 0 && oldh == 0) {
            if (!animation.isStartMath)  animation.startMath();
            animation.startInfo();
            animation.setLevel(ArbGlobalGame.levelIndex, true);

            requestFocus();
            post(frame);
        }
    }

    /**
     * Steps the game unless a message stops the play, which is then shown over the last frame.
     */
    private void drawFrame() {
        Canvas canvas = new Canvas(ArbGlobalGame.bmpDraw);

        if (animation.message == null) {
            ArbGlobalGame.indexAnimation = (ArbGlobalGame.indexAnimation + 1) % 4;
            animation.drawLevel();
            animation.drawInfo(canvas);

            // The stand-in for an ad banner.
            if (animation.isVisibleAds) {
                canvas.drawRect(animation.rectAds, paintAds);
                animation.drawText(canvas, animation.rectAds, "Ad", 1);
            }
        }
        else {
            Rect rect = new Rect(rectInfo);
            rect.offsetTo(0, animation.rectMain.centerY() - rect.height() / 2);
            canvas.drawRect(rect, paintMessage);
            animation.drawText(canvas, rect, animation.message, 1);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ArbGlobalGame.bmpDraw != null)  canvas.drawBitmap(ArbGlobalGame.bmpDraw, 0, 0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)  setStateKey(ArbGlobalGame.StateKey.Left);
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)  setStateKey(ArbGlobalGame.StateKey.Right);
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)  setStateKey(ArbGlobalGame.StateKey.Up);
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)  setStateKey(ArbGlobalGame.StateKey.Down);
        else return super.onKeyDown(keyCode, event);

        return true;
    }

    /**
     * A touch steers toward its side of the centre of rectMain, along the axis where it lies
     * farther.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX() - animation.rectMain.exactCenterX();
            float y = event.getY() - animation.rectMain.exactCenterY();

            if (Math.abs(x) > Math.abs(y))  setStateKey(x < 0 ? ArbGlobalGame.StateKey.Left : ArbGlobalGame.StateKey.Right);
            else setStateKey(y < 0 ? ArbGlobalGame.StateKey.Up : ArbGlobalGame.StateKey.Down);
        }

        return true;
    }

    /**
     * While a message is shown the input continues the game instead of steering.
     */
    private void setStateKey(ArbGlobalGame.StateKey stateKey) {
        if (animation.message != null)  animation.continueLevel();
        else ArbGlobalGame.stateKey = stateKey;
    }

    public void playSound(int resId) {
        play(resId, 0);
    }

    /**
     * Loops the sound until musicBack.
     */
    public void playSampleMusic(int resId) {
        musicBack();
        streamMusic = play(resId, -1);
    }

    /**
     * Stops the looping sound. The game names no background track, so nothing plays after it.
     */
    public void musicBack() {
        soundPool.stop(streamMusic);
        streamMusic = 0;
    }

    /**
     * A sample plays at once when loaded, else when its load completes.
     */
    private int play(int resId, int loop) {
        int sample = sounds.get(resId);
        if (sample == 0) {
            sample = soundPool.load(getContext(), resId, 1);
            sounds.put(resId, sample);
        }

        int stream = soundPool.play(sample, 1, 1, 1, loop, 1);
        if (stream == 0)  waiting.put(sample, loop);

        return stream;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeCallbacks(frame);
        soundPool.release();
        ArbGlobalGame.freeBitmap(ArbGlobalGame.bmpDraw);
    }
}
