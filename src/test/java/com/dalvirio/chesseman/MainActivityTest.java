/*
 * Drives the real activity under Robolectric and checks the game's rules the way play reaches
 * them. It steps the main looper one refresh interval at a time, sends keys and touches through
 * the game view, and counts sounds from the shadow SoundPool. Private cells and counters are read
 * or set by reflection. Each test starts from a fresh setup on level 1 with a seeded Random, and
 * after each test no error may have been logged under the engine's tag.
 */
package com.dalvirio.chesseman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mhm.arbgameengine.ArbAnimationEnemy.TCharacter;
import com.mhm.arbgameengine.ArbAnimationEnemy.TPlayer;
import com.mhm.arbgameengine.ArbGlobalGame.StateKey;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the game through MainActivity as a player would, on the default 320 x 470 screen, where
 * the board is 24 columns wide and the player starts at (24, 11).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<MainActivity> controller;
    private Animation animation;
    private TPlayer me;

    @Before
    public void start() {
        // The first layout during setup starts whatever level levelIndex holds, so it must be 1
        // before setup runs.
        Global.levelIndex = 1;
        Global.indexAnimation = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        animation = controller.get().animation;
        // Swapped in after setup, so only random draws made during later frames follow the fixed
        // seed.
        animation.random = new Random(7);
        me = animation.player[animation.indexPlayer()];
    }

    @After
    public void noErrorLogged() {
        // addError logs with Log.e under this tag, so a failed asset load fails the test with its
        // log text as the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArbGame")) assertNotEquals(item.msg, Log.ERROR, item.type);
    }

    private void frames(int count) {
        // The frame runnable reposts itself after refreshRate, so idling that long runs one frame;
        // refreshRate is read again on each pass, so a changed rate still gives one frame per
        // call.
        for (int i = 0; i < count; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Global.refreshRate));
    }

    private void key(int keyCode) {
        // Goes through onKeyDown; while a message is shown, a dpad key continues the level instead
        // of steering.
        Global.mag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void touch(float x, float y) {
        // Coordinates are in the view's space, the same space as rectMain.
        Global.mag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private int played(int resId) {
        // Counts the times the shadow pool recorded a play of the raw resource; loads that wait
        // for completion are not counted until played.
        return shadowOf(Global.mag.soundPool).getResourcePlaybacks(resId).size();
    }

    /** The board's cells and Animation's counters are private. */
    private static Field field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, so private fields inherited from
        // ArbAnimationEnemy cannot be reached this way.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object owner, String name) throws ReflectiveOperationException {
        return field(owner, name).get(owner);
    }

    private Object cell(int row, int col, String name) throws ReflectiveOperationException {
        return get(animation.cell[row][col], name);
    }

    private void place(TPlayer p, int row, int col) {
        // Teleports without walking the grid, clearing isLock and the direction so nothing is
        // carried over from where the piece was.
        p.row = row;
        p.col = col;
        p.isLock = false;
        p.stateKey = StateKey.None;
    }

    private void assertAt(TPlayer p, int row, int col) {
        assertEquals("row", row, p.row);
        assertEquals("col", col, p.col);
    }

    private void removeEnemies(int... slots) {
        // indexEnemy and drawEnemy skip null slots, so a removed enemy can neither be drawn nor
        // touch the player.
        for (int slot : slots) animation.player[slot] = null;
    }

    @Test
    public void startLaysOutLevelOneAndDrawsIt() throws ReflectiveOperationException {
        assertEquals(24, animation.colCount);
        assertAt(me, 24, 11);
        // Slots 1 to 4 hold the enemies; all start on row 14 and locked.
        for (int i = 1; i <= 4; i++) {
            assertEquals(14, animation.player[i].row);
            assertTrue(animation.player[i].isLock);
        }
        assertEquals(3, Global.lifePlayerCount);
        assertEquals(0, Global.cheeseCount);
        assertFalse(animation.checkCellBonus(13, 0));
        assertEquals(true, cell(5, 1, "isCheeseBig"));
        assertEquals(true, cell(25, 23, "isCheeseBig"));
        // Setup alone has already played start_level.
        assertTrue(played(R.raw.start_level) > 0);

        int index = Global.indexAnimation;
        // Three frames move indexAnimation on by three modulo 4, so from 2 it ends at 1.
        frames(3);
        assertEquals((index + 3) % 4, Global.indexAnimation);
        Rect rect = (Rect) cell(24, 11, "rect");
        String drawn = shadowOf(Global.bmpDraw).getDescription();
        // The shadow bitmap records each draw; the player's sprite lands at its cell's top-left
        // corner with twice the cell's height.
        assertTrue(drawn.contains("at (" + rect.left + "," + rect.top + ") with height=" + rect.height() * 2));
    }

    @Test
    public void destroyFreesTheGridAndEveryBitmap() {
        Bitmap player = animation.character[2].right0;
        Bitmap frame = Global.bmpDraw;
        // Runs onDestroy, which calls animation.destroy before the activity's own teardown.
        controller.destroy();

        assertNull(animation.cell);
        assertNull(animation.character[2]);
        assertFalse(animation.isStartMath);
        assertTrue(player.isRecycled());
        assertTrue(frame.isRecycled());
    }

    @Test
    public void keysSteerThePlayerAroundWallsAndThroughTheTunnel() {
        removeEnemies(1, 2, 3, 4);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(1);
        assertAt(me, 24, 10);
        // A second frame leaves it at column 10, so a step takes more than one frame.
        frames(1);
        assertAt(me, 24, 10);

        // Up is closed at column 10 and opens at column 9, where the player turns; row 20 stops it.
        key(KeyEvent.KEYCODE_DPAD_UP);
        frames(20);
        assertAt(me, 21, 9);

        place(me, 14, 1);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Leaving through column 0 brings the player back in near the right edge, at column 21
        // after five frames.
        frames(5);
        assertAt(me, 14, 21);
    }

    @Test
    public void eatingADotCountsAndPlaysEat() {
        removeEnemies(1, 2, 3, 4);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(4);

        // Each dot adds one to cheeseCount and to the score and plays eat once; four frames
        // walking left eat two dots.
        assertEquals(2, Global.cheeseCount);
        assertEquals(2, Global.scoreValue);
        assertEquals(2, played(R.raw.eat));
    }

    @Test
    public void bigCheeseMakesEnemiesWeakAndWorthPoints() throws ReflectiveOperationException {
        removeEnemies(3, 4);
        place(me, 24, 2);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(3);
        // A dot worth 1, then a big cheese worth 6.
        assertEquals(1 + 6, Global.scoreValue);
        ShadowSoundPool.Playback ghost = shadowOf(Global.mag.soundPool).getResourcePlaybacks(R.raw.ghost).get(0);
        // A loop of -1 means it was started through playSampleMusic and keeps playing until
        // musicBack.
        assertEquals(-1, ghost.loop);

        TPlayer enemy = animation.player[1];
        place(enemy, 23, 0);
        key(KeyEvent.KEYCODE_DPAD_UP);
        frames(2);
        // A weak enemy that meets the player goes back to (14, 11) locked; the first is worth 200
        // and the second 400, each on top of a dot.
        assertAt(enemy, 14, 11);
        assertTrue(enemy.isLock);
        assertEquals(7 + 1 + 200, Global.scoreValue);

        place(animation.player[2], 22, 0);
        frames(2);
        assertEquals(208 + 1 + 400, Global.scoreValue);

        // The weak time runs out as the enemies are drawn, frame after frame, and ends in musicBack.
        int weak = (int) get(animation, "indexEnemy");
        frames(10);
        assertTrue((int) get(animation, "indexEnemy") < weak);
        field(animation, "indexEnemy").setInt(animation, 5);
        frames(3);
        assertEquals(0, (int) get(animation, "indexEnemy"));
    }

    @Test
    public void enemiesLeaveOnTheTimerAndContactCostsALife() {
        // A full enemy timer frees exactly one enemy on the next frame: enemy 1 moves to row 10
        // unlocked while enemy 2 stays locked.
        Global.timeEnemy = 99;
        frames(1);
        assertEquals(10, animation.player[1].row);
        assertFalse(animation.player[1].isLock);
        assertTrue(animation.player[2].isLock);
        int col = animation.player[1].col;
        frames(8);
        assertFalse(animation.player[1].row == 10 && animation.player[1].col == col);

        removeEnemies(2, 3, 4);
        // The enemy waits one cell left of the player, so the first step left is a contact.
        place(animation.player[1], 24, 10);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(1);
        assertEquals(2, Global.lifePlayerCount);
        assertEquals(1, played(R.raw.death));
        // After a death the frame delay halves from 50 to 25, and ten frames later it is back to
        // 50 with the player on its start cell.
        assertEquals(25, Global.refreshRate);
        assertEquals(14, animation.player[1].row);

        frames(10);
        assertEquals(50, Global.refreshRate);
        assertAt(me, 24, 11);
    }

    @Test
    public void losingTheLastLifeFailsTheLevelAndAKeyRestartsIt() {
        removeEnemies(2, 3, 4);
        Global.lifePlayerCount = 1;
        place(animation.player[1], 24, 10);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(1);
        assertEquals(1, played(R.raw.faild_level));
        assertNotNull(animation.message);

        int index = Global.indexAnimation;
        // While the message is shown, drawFrame stops stepping the game, so indexAnimation stays
        // put over five frames.
        frames(5);
        assertEquals(index, Global.indexAnimation);

        // The key is used up by continueLevel and is not stored as a direction; a failed level
        // restarts with its reset, bringing back three lives.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNull(animation.message);
        assertEquals(StateKey.None, Global.stateKey);
        assertEquals(1, Global.levelIndex);
        assertEquals(3, Global.lifePlayerCount);
        assertEquals(0, Global.cheeseCount);
    }

    @Test
    public void eatingTheLastDotShowsTheNextLevel() throws ReflectiveOperationException {
        removeEnemies(1, 2, 3, 4);
        // Only the dot at (24, 10), the corner of cells (23..24, 9..10), is left.
        for (int row = 0; row < animation.rowCount; row++) {
            for (int col = 0; col < animation.colCount; col++) {
                boolean isKept = row >= 23 && row <= 24 && col >= 9 && col <= 10;
                // typeCell is private, so the enum value is written through reflection.
                if (!isKept && animation.checkCellBonus(row, col)) field(animation.cell[row][col], "typeCell").set(animation.cell[row][col], Animation.TypeCell.None);
            }
        }
        Global.lifePlayerCount = 2;
        // Two frames walking left from (24, 11) reach the kept dot at (24, 10).
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        frames(2);
        assertEquals(1, played(R.raw.win_level));
        assertTrue(animation.message.contains("level 2"));

        // While a message is shown, a touch anywhere continues, whatever its direction.
        touch(10, 100);
        assertNull(animation.message);
        assertEquals(2, Global.levelIndex);
        // A won level continues without reset, so lives and score carry into level 2.
        assertEquals(2, Global.lifePlayerCount);
        assertEquals(1, Global.cheeseCount);
        assertEquals(1, Global.scoreValue);
    }

    private String layout(int level) {
        // Without reset, so building a layout keeps the score.
        animation.setLevel(level, false);
        // One character per cell, row by row: a dot where checkCellBonus holds and a wall
        // elsewhere.
        StringBuilder walls = new StringBuilder();
        for (int row = 0; row < animation.rowCount; row++) {
            for (int col = 0; col < animation.colCount; col++) walls.append(animation.checkCellBonus(row, col) ? '.' : '#');
        }
        return walls.toString();
    }

    @Test
    public void levelsEightFifteenAndTwentyTwoChangeTheLayout() {
        // Equal layouts inside a range and a change at its first level pin where each switch
        // happens.
        assertEquals(layout(1), layout(7));
        assertNotEquals(layout(7), layout(8));
        assertEquals(layout(8), layout(14));
        assertNotEquals(layout(14), layout(15));
        assertNotEquals(layout(21), layout(22));
        assertEquals(layout(22), layout(40));
    }

    @Test
    public void setLevelKeepsTheScoreUnlessReset() {
        Global.scoreValue = 50;
        Global.scoreLevel = 20;
        animation.setLevel(3, false);
        assertEquals(3, Global.levelIndex);
        assertEquals(50, Global.scoreValue);
        assertEquals(0, Global.scoreLevel);

        animation.setLevel(3, true);
        assertEquals(0, Global.scoreValue);
    }

    @Test
    public void aTouchSteersTowardItsSideOfTheCentre() {
        Rect main = animation.rectMain;
        // Each touch lies 5 pixels inside one edge and 20 off centre on the other axis, so the
        // farther axis decides; from the left edge of a 320-wide screen, x is about -155 against y
        // of 20, giving Left.
        touch(main.left + 5, main.centerY() + 20);
        assertEquals(StateKey.Left, Global.stateKey);
        touch(main.right - 5, main.centerY() - 20);
        assertEquals(StateKey.Right, Global.stateKey);
        touch(main.centerX() - 20, main.top + 5);
        assertEquals(StateKey.Up, Global.stateKey);
        touch(main.centerX() + 20, main.bottom - 5);
        assertEquals(StateKey.Down, Global.stateKey);
    }

    @Test
    public void indexEnemyMatchesAnEnemyOnExactlyThatCell() {
        place(animation.player[3], 20, 5);
        assertEquals(3, animation.indexEnemy(20, 5));
        assertEquals(-1, animation.indexEnemy(20, 6));
        assertEquals(-1, animation.indexEnemy(21, 5));
        // The player's own cell gives -1 because only non-player slots match.
        assertEquals(-1, animation.indexEnemy(me.row, me.col));
    }

    @Test
    public void showingTheSameLevelAgainKeepsLives() {
        Global.lifePlayerCount = 1;
        // Replaying the same level skips the reset that restores lives, so one life stays.
        animation.showNextLevel(false);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, Global.levelIndex);
        assertEquals(1, Global.lifePlayerCount);
    }

    @Test
    public void sheetsAreCutIntoFramesRowByRow() {
        Bitmap[] frames = new Bitmap[10];
        // The death sheet is 5 by 2 frames of 16 pixels: frames[3] is row 0, column 3, at x 48;
        // frames[6] is row 1, column 1, at (16, 16).
        animation.getFileBitmap("death", frames, 5, 2);
        assertEquals("Bitmap at (48,0) with width 16 and height 16", shadowOf(frames[3]).getDescription());
        assertEquals("Bitmap at (16,16) with width 16 and height 16", shadowOf(frames[6]).getDescription());

        TCharacter player = animation.character[2];
        // The player's sheet is two frames wide: left1 comes from row 1, column 1, and down0 from
        // row 4 at y 64, while stander2 stays null because column 2 is never filled.
        assertEquals("Bitmap at (16,16) with width 16 and height 16", shadowOf(player.left1).getDescription());
        assertEquals("Bitmap at (0,64) with width 16 and height 16", shadowOf(player.down0).getDescription());
        assertNull(player.stander2);
    }
}
