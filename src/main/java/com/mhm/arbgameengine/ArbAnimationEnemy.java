package com.mhm.arbgameengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.util.Random;

/**
 * The base of a game with one player and enemies on a grid. The game view calls its hooks: the
 * sizes in startMath and startInfo, a level in setLevel, and every frame drawLevel and drawInfo.
 */
public class ArbAnimationEnemy
{
    public enum TypePlayer { Player, Enemy0, Enemy1, Enemy2, Enemy3 }

    /**
     * One player or enemy. row and col stay -1 until the game places it.
     */
    public static class TPlayer
    {
        public TypePlayer type;
        public int row = -1;
        public int col = -1;
        public ArbGlobalGame.StateKey stateKey = ArbGlobalGame.StateKey.None;
        public boolean isLock = false;
        public boolean isDraw = false;
        public boolean isMove = false;

        public TPlayer(TypePlayer type) {
            this.type = type;
        }
    }

    /**
     * The frames of one character sheet, a row each: stander, left, right, up and down. Frames
     * past the sheet's column count stay null.
     */
    public static class TCharacter
    {
        public Bitmap[] frames;
        public Bitmap stander0, stander1, stander2, stander3;
        public Bitmap left0, left1, right0, right1, up0, up1, down0, down1;
    }

    public TPlayer[] player = new TPlayer[5];
    public TCharacter[] character = new TCharacter[9];

    public Rect rectMain;
    public Rect rectAds;
    public Rect rectInfoScore;
    public Random random = new Random();

    public boolean isStartMath = false;
    public boolean isEndSetLevel = false;
    public boolean isVisibleAds = false;

    /**
     * Shown over the last frame while the play is stopped. The next key or touch calls
     * continueLevel.
     */
    public String message = null;

    private int levelNext;
    private boolean isResetNext;
    private boolean isNewLevel = true;
    private Bitmap bmpBackground;

    public int indexPlayer() {
        for (int i = 0; i < player.length; i++) {
            if (player[i] != null && player[i].type == TypePlayer.Player)  return i;
        }

        return -1;
    }

    /**
     * The slot of an enemy standing exactly on (row, col), or -1.
     */
    public int indexEnemy(int row, int col) {
        for (int i = 0; i < player.length; i++) {
            if (player[i] != null && player[i].type != TypePlayer.Player && player[i].row == row && player[i].col == col)  return i;
        }

        return -1;
    }

    public boolean checkDeathPlayer(int row, int col) {
        return indexEnemy(row, col) != -1;
    }

    /**
     * Marks every enemy to be stepped and drawn in this frame.
     */
    public void drawEnemy() {
        for (int i = 0; i < player.length; i++) {
            if (player[i] != null && player[i].type != TypePlayer.Player)  player[i].isDraw = true;
        }
    }

    public Bitmap getFileBitmap(String name) {
        try (InputStream stream = ArbGlobalGame.mag.getContext().getAssets().open(name + ".png")) {
            return BitmapFactory.decodeStream(stream);
        }
        catch (Exception ex) {
            addError("101", ex);
            return null;
        }
    }

    /**
     * Cuts the sheet into cols by rows equal frames, filled into frames row by row.
     */
    public void getFileBitmap(String name, Bitmap[] frames, int cols, int rows) {
        Bitmap bmp = getFileBitmap(name);

        int width = bmp.getWidth() / cols;
        int height = bmp.getHeight() / rows;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                frames[row * cols + col] = Bitmap.createBitmap(bmp, col * width, row * height, width, height);
            }
        }
    }

    /**
     * Fills character[id] from the sheet name, count frames wide and five rows high.
     */
    public void loadCharacter(int id, String name, int count) {
        TCharacter c = new TCharacter();
        c.frames = new Bitmap[count * 5];
        getFileBitmap(name, c.frames, count, 5);

        Bitmap[][] rows = new Bitmap[5][4];
        for (int i = 0; i < c.frames.length; i++)  rows[i / count][i % count] = c.frames[i];

        c.stander0 = rows[0][0];
        c.stander1 = rows[0][1];
        c.stander2 = rows[0][2];
        c.stander3 = rows[0][3];
        c.left0 = rows[1][0];
        c.left1 = rows[1][1];
        c.right0 = rows[2][0];
        c.right1 = rows[2][1];
        c.up0 = rows[3][0];
        c.up1 = rows[3][1];
        c.down0 = rows[4][0];
        c.down1 = rows[4][1];

        character[id] = c;
    }

    public void startMath() {
        isStartMath = true;
    }

    /**
     * The score takes the first two squares of the info bar.
     */
    public void startInfo() {
        Rect rectInfo = ArbGlobalGame.mag.rectInfo;
        rectInfoScore = new Rect(rectInfo.left, rectInfo.top, rectInfo.left + rectInfo.height() * 2, rectInfo.bottom);
    }

    public void setLevel(int level, boolean isReset) {
        ArbGlobalGame.levelIndex = level;
        ArbGlobalGame.scoreLevel = 0;
        if (isReset)  ArbGlobalGame.scoreValue = 0;

        message = null;
        isNewLevel = true;
        isEndSetLevel = false;
    }

    /**
     * Copies the level background into bmpDraw, drawing it first when the level is new.
     */
    public void drawLevel() {
        if (isNewLevel) {
            if (bmpBackground == null)  bmpBackground = Bitmap.createBitmap(ArbGlobalGame.bmpDraw.getWidth(), ArbGlobalGame.bmpDraw.getHeight(), Bitmap.Config.ARGB_8888);

            setLevelBackground(new Canvas(bmpBackground), ArbGlobalGame.levelIndex);
            isNewLevel = false;
        }

        new Canvas(ArbGlobalGame.bmpDraw).drawBitmap(bmpBackground, 0, 0, null);
        isEndSetLevel = true;
    }

    public void setLevelBackground(Canvas canvas, int index) {
        canvas.drawColor(Color.BLACK);
    }

    public void drawInfo(Canvas canvas) {
        drawText(canvas, rectInfoScore, Integer.toString(ArbGlobalGame.scoreValue), 1);
    }

    public void setPlayerStart() {
        // The game places its own player; the base has nothing to reset.
    }

    public void showNextLevel() {
        showNextLevel(true);
    }

    /**
     * Stops the play on a won level. isNext false plays the same level again.
     */
    public void showNextLevel(boolean isNext) {
        levelNext = ArbGlobalGame.levelIndex + (isNext ? 1 : 0);
        isResetNext = false;
        message = "Score " + ArbGlobalGame.scoreLevel + " - next: level " + levelNext;
    }

    public void showFailedLevel() {
        levelNext = ArbGlobalGame.levelIndex;
        isResetNext = true;
        message = "Level " + levelNext + " failed - try again";
    }

    /**
     * Leaves the message and sets up the level it names.
     */
    public void continueLevel() {
        setLevel(levelNext, isResetNext);
    }

    public void setVisibilityAds(boolean isVisible) {
        isVisibleAds = isVisible;
    }

    /**
     * White text as high as the rect allows, narrowed to its width. align is a Paint.Align
     * ordinal: 0 left, 1 centre, 2 right.
     */
    public void drawText(Canvas canvas, Rect rect, String text, int align) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.values()[align]);
        p.setTextSize(rect.height() * 0.8f);

        float width = p.measureText(text);
        if (width > rect.width())  p.setTextSize(p.getTextSize() * rect.width() / width);

        float x = align == 0 ? rect.left : align == 1 ? rect.exactCenterX() : rect.right;
        canvas.drawText(text, x, rect.exactCenterY() - (p.ascent() + p.descent()) / 2, p);
    }

    public void inflateRect(Rect rect, int size) {
        rect.inset(-size, -size);
    }

    public void addMes(String text) {
        Log.i("ArbGame", text);
    }

    public void addError(String code, Exception ex) {
        Log.e("ArbGame", "Error " + code, ex);
    }

    /**
     * Frees the character frames and the level background.
     */
    public void destroy() {
        for (int i = 0; i < character.length; i++) {
            if (character[i] != null) {
                for (Bitmap bmp : character[i].frames)  ArbGlobalGame.freeBitmap(bmp);
            }
            character[i] = null;
        }

        ArbGlobalGame.freeBitmap(bmpBackground);
        bmpBackground = null;
    }
}
