/*
 * Runs one maze level on a grid of square cells. The player is drawn two cells wide and two high
 * and eats cheese while four enemies move toward it, and a large cheese briefly lets the player
 * send enemies back to row 14. startMath must run first: it sizes the grid from the screen and
 * loads the bitmaps. setLevel then fills every cell with cheese, carves one of four mirrored wall
 * layouts through cellFull and places the characters, and drawLevel runs each frame to draw
 * cheese, enemies, the player and score popups in that order. The cell grid, the frightened
 * countdown indexEnemy and Global's score, lives, timers and requested direction are the state
 * these steps share, and destroy frees the bitmaps and the grid.
 */
package com.dalvirio.chesseman;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mhm.arbgameengine.ArbAnimationEnemy;
import com.mhm.arbgameengine.ArbGlobalGame;

/**
 * Every draw, move and collision test reads and writes cell by [row][col]. The player and the
 * enemies each cover a two-by-two block of cells, and the row and column stored for them name the
 * top-left cell of that block.
 */
public class Animation extends ArbAnimationEnemy
{
    /**
     * One square of the board. startMath creates the object and its rect once, and later levels
     * rewrite only typeCell and the flags, so screen geometry carries over between levels.
     */
    private class TCell
    {
        /**
         * Screen rectangle in absolute canvas pixels, set once in startMath from the computed cell
         * size and margins.
         */
        public Rect rect;
        /**
         * Dot rectangle cached on the first drawCheese pass after setLevel; it stays null for
         * cells that never qualify for a dot.
         */
        public Rect rectCheese;
        public TypeCell typeCell = TypeCell.None;
        /**
         * Set by the layout methods on four cells per level; eating a cell flagged this way starts
         * the countdown in indexEnemy.
         */
        public boolean isCheeseBig = false; 
        /**
         * Makes setLevelBackground draw the wall-line bitmap for this cell whatever its neighbours
         * are.
         */
        public boolean isWallLine = false;
        /**
         * scoreValue is the number drawTopAnimation prints at this cell, and scoreShow is how many
         * more frames it stays; lockEnemy sets scoreShow to 50.
         */
        public int scoreValue = 0;
        public int scoreShow = 0;
    }
    
    /**
     * None is open and already eaten, Wall blocks both the player and the enemies, and Cheese is
     * open and still counts toward ending the level.
     */
    public enum TypeCell { None, Wall, Cheese }
    
    /**
     * Allocated larger than the board, so only entries with row below rowCount and column below
     * colCount hold objects; the rest stay null.
     */
    public TCell[][] cell;

    /**
     * Ten frames, played from index 9 down to 0 while drawPlayer counts Global.deathIndex down
     * from 10.
     */
    private Bitmap[] deathPlayer;
    
    /**
     * Wall tiles chosen per cell in setLevelBackground from which neighbours are open; destroy
     * releases each one and sets it to null.
     */
    private Bitmap bmpWallHorizontalLine1T;
    private Bitmap bmpWallHorizontalLine1B;
    private Bitmap bmpWallHorizontalLine2;
    private Bitmap bmpWallVerticalLine1L;
    private Bitmap bmpWallVerticalLine1R;
    private Bitmap bmpWallVerticalLine2;
    private Bitmap bmpWallLeft;
    private Bitmap bmpWallRight;
    private Bitmap bmpWallTop;
    private Bitmap bmpWallBottom;
    private Bitmap bmpWallTopLeft;
    private Bitmap bmpWallTopRight;
    private Bitmap bmpWallBottomLeft;
    private Bitmap bmpWallBottomRight;
    private Bitmap bmpWallLine;
    
    /**
     * Slots in the inherited character array, each filled by loadCharacter in startMath. While
     * indexEnemy runs, the enemyWeakID and enemyEndID sprites replace an enemy's own sprite.
     */
    private final int cheeseID = 1;
    private final int playerID = 2;
    private final int enemy0ID = 3;
    private final int enemy1ID = 4;
    private final int enemy2ID = 5;
    private final int enemy3ID = 6;
    private final int enemyWeakID = 7;
    private final int enemyEndID = 8;
    
    /**
     * Both are set in startMath: border to half a cell and line to half the cheese width, which is
     * also the stroke width of the board frame.
     */
    public int border;
    public int line;
    
    /**
     * rowCount stays 32 and fixes the cell size. colCount starts at 36, but startMath replaces it
     * with however many square cells fit across the screen.
     */
    public int colCount = 36;
    public int rowCount = 32;
    
    /**
     * Side of a small cheese dot in pixels, a third of a cell once startMath has run.
     */
    public int cheeseWidth = 5;
    
    /**
     * While playerStart is above 0, drawPlayer counts it down and flips isPlayerStart each frame
     * so the player blinks, and checkPlayerDeath ignores contact.
     */
    private int playerStart = 0;
    private boolean isPlayerStart = true;
    /**
     * isMovePlay flips on every frame the player can move, so the stored position advances only on
     * alternate frames. isStartDrawCheese makes drawCheese rebuild the cached dot rectangles once
     * per level. statePlayer is the direction actually travelled, which can differ from the
     * requested Global.stateKey.
     */
    private boolean isMovePlay = false;
    private boolean isStartDrawCheese = true;    
    private ArbGlobalGame.StateKey statePlayer = ArbGlobalGame.StateKey.None;
    
    /**
     * indexEnemy is the frightened countdown: at 0, contact kills the player; above 0, contact
     * sends the enemy home. indexScoreEnemy counts the enemies caught since the last large cheese
     * and scales their points.
     */
    private int indexEnemy = 0;
    private int indexScoreEnemy = 0;        
    
    /**
     * Heads-up display boxes laid out in startInfo and filled in drawInfo.
     */
    public Rect rectInfoPlayer;
    public Rect rectInfoPlayerValue;
    public Rect rectInfoCheese;
    public Rect rectInfoCheeseValue;
    
    /**
     * Places the player at row 24 in the left-hand middle column. It clears both the requested
     * direction and the current direction, so a key held before a death or a level start does not
     * carry over. When indexPlayer finds no player, slot 0 gets a new one.
     */
    @Override
    public void  setPlayerStart() {
        super.setPlayerStart();
        
        int playerCol, playerRow;

        Global.stateKey = ArbGlobalGame.StateKey.None;
        statePlayer = ArbGlobalGame.StateKey.None;

        //Определяем центр поля
        playerCol = colCount / 2;
        // With colCount 36 the half is 18, and because 18 * 2 equals 36 it drops to 17, leaving
        // columns 17 and 18 as the two middle ones. With 35 it stays 17, the single middle column.
        if (playerCol * 2 == colCount)  playerCol--;
        
        playerRow = 24;
        
        int i = indexPlayer();
        if (i == -1) {
            i = 0;
            player[i] = new TPlayer(TypePlayer.Player);
        }
        
        player[i].row = playerRow;
        player[i].col = playerCol;
        player[i].stateKey = ArbGlobalGame.StateKey.None; 
    }
    
    /**
     * Puts the four enemies on row 14, two and four columns either side of the middle, and locks
     * them so they stay there until unLockEnemy moves them out. For colCount 36, enemyCol is 17
     * and they stand at columns 13, 15, 19 and 21. Resetting timeEnemy restarts the release
     * schedule in drawEnemy. Existing entries are reused, so each keeps the type it was created
     * with.
     */
    public void  setEnemyStart() {
        int enemyCol;
        
        Global.timeEnemy = 0;

        //Определяем центр поля
        enemyCol = colCount / 2;
        if (enemyCol * 2 == colCount)  enemyCol--;
        
        if (player[1] == null) player[1] = new TPlayer(TypePlayer.Enemy0);
        player[1].row = 14;
        player[1].col = enemyCol - 4;
        player[1].isLock = true;
        
        if (player[2] == null) player[2] = new TPlayer(TypePlayer.Enemy1);
        player[2].row = 14;
        player[2].col = enemyCol - 2;
        player[2].isLock = true;
        
        if (player[3] == null) player[3] = new TPlayer(TypePlayer.Enemy2);
        player[3].row = 14;
        player[3].col = enemyCol + 2;
        player[3].isLock = true;
        
        if (player[4] == null) player[4] = new TPlayer(TypePlayer.Enemy3);
        player[4].row = 14;
        player[4].col = enemyCol + 4;
        player[4].isLock = true;
    }
    
    /**
     * Starts a death: lowers lives, lowers the refresh rate and sets deathIndex to 10, which
     * drawPlayer counts down through the ten death frames before calling deathPlayerTwo. Clearing
     * indexEnemy ends any running frightened countdown. Enemies return to their start cells only
     * while lives remain; at zero lives the failed-level path runs instead.
     */
    private void  deathPlayerOne() {
        soundDeath();
        
        Global.lifePlayerCount--;
        Global.refreshRate = 25;
        Global.deathIndex = 10;
        indexEnemy = 0;
        
        if (Global.lifePlayerCount > 0) {
            setEnemyStart();
        }
        else {
            showFailedLevel();
        }
    }

    /**
     * Called by drawPlayer when deathIndex reaches 0. It puts back the refresh rate that
     * deathPlayerOne lowered and returns the player to the start cell.
     */
    private void  deathPlayerTwo() {
        Global.refreshRate = 50;
        setPlayerStart();
    }

    public void startMath() {
        try {
            deathPlayer = new Bitmap[10];
            
            final int sizeCell = 500;
            // Fixed 500 by 500 allocation; only the part inside rowCount and colCount is filled
            // below.
            cell = new TCell[sizeCell][sizeCell];
            
            getFileBitmap("death", deathPlayer, 5, 2);
            bmpWallHorizontalLine1T = getFileBitmap("wall_horizontal_line1_t");
            bmpWallHorizontalLine1B = getFileBitmap("wall_horizontal_line1_b");
            bmpWallHorizontalLine2 = getFileBitmap("wall_horizontal_line2");
            bmpWallVerticalLine1L = getFileBitmap("wall_vertical_line1_l");
            bmpWallVerticalLine1R = getFileBitmap("wall_vertical_line1_r");
            bmpWallVerticalLine2 = getFileBitmap("wall_vertical_line2");
            bmpWallLeft = getFileBitmap("wall_left");
            bmpWallRight = getFileBitmap("wall_right");
            bmpWallTop = getFileBitmap("wall_top");
            bmpWallBottom = getFileBitmap("wall_bottom");
            bmpWallTopLeft = getFileBitmap("wall_top_left");
            bmpWallTopRight = getFileBitmap("wall_top_right");
            bmpWallBottomLeft = getFileBitmap("wall_bottom_left");
            bmpWallBottomRight = getFileBitmap("wall_bottom_right");
            bmpWallLine = getFileBitmap("wall_line");

            // Takes the full screen width and the strip above the main area.
            rectAds = new Rect(0, 0, rectMain.width(), rectMain.top);
            
            loadCharacter(cheeseID, "cheese", 2);
            loadCharacter(playerID, "player", 2);
            loadCharacter(enemy0ID, "enemy0", 2);
            loadCharacter(enemy1ID, "enemy1", 2);
            loadCharacter(enemy2ID, "enemy2", 2);
            loadCharacter(enemy3ID, "enemy3", 2);
            loadCharacter(enemyWeakID, "enemy_weak", 2);
            loadCharacter(enemyEndID, "enemy_end", 2);
                        
            // Integer division; the pixels left over become the margins computed below, which
            // centre the board.
            int sizeRect = rectMain.height() / rowCount;
            
            //Определяем количество столбцов
            colCount = rectMain.width() / sizeRect;

            cheeseWidth = sizeRect / 3;
            
            //Определяем ширину линии
            line = cheeseWidth / 2;

            border = sizeRect / 2;         
            
            //Определяем отступ от левой границы экрана
            int widthDiff = rectMain.width() - (colCount * sizeRect); 
            int left = widthDiff / 2;
            
            //Определяем отступ от верхней границы экрана
            int heightDiff = rectMain.height() - (rowCount * sizeRect); 
            // Includes rectMain.top because cell rectangles are absolute canvas coordinates.
            int top = rectMain.top + (heightDiff / 2);
            
            int startTop;
            
            // Walks column by column. left grows by one cell per column, while top grows per row
            // and is reset to startTop after each column, so cell[row][col].rect starts at left +
            // col * sizeRect, top + row * sizeRect.
            for (int col = 0; col < colCount; col++) {
                startTop = top;
                for (int row = 0; row < rowCount; row++) {
                    cell[row][col] = new TCell();
                    cell[row][col].rect = new Rect(left, top, left + sizeRect, top + sizeRect);
                    top += sizeRect;
                }
                left += sizeRect;
                top = startTop;
            }
            
            // The base startMath runs only after colCount is final and the grid exists.
            super.startMath();
            
            addMes("ColCount: " + Integer.toString(colCount));
        }
        catch (Exception ex) {
            addError("002", ex);
        }
    }
    
    /**
     * Rebuilds the board for a level. Every existing cell becomes Cheese, then one layout writes
     * walls and open strips over it: levels up to 7 use setPartLevel0, up to 14 setPartLevel1, up
     * to 21 setPartLevel2, and higher levels setPartLevel3. isReset also restores the cheese count
     * and lives, so false keeps them from the previous level. deathIndex -1 stops any death
     * animation, and isStartDrawCheese makes drawCheese recompute every dot position.
     */
    public void  setLevel(int level, boolean isReset) {
        super.setLevel(level, isReset);
        
        try {
            soundStartLevel();
            Global.refreshRate = 50;

            Global.deathIndex = -1;
            indexEnemy = 0;
            isStartDrawCheese = true;
            
            if (isReset) {
                Global.cheeseCount = 0; 
                Global.lifePlayerCount = Const.lifePlayerCount;
            }
            
            for (int col = 0; col < colCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    // Only typeCell is reset here; isCheeseBig and isWallLine are set by the
                    // layout methods.
                    if (cell[row][col] != null)  cell[row][col].typeCell = TypeCell.Cheese;
                }
            }
            
            if (level <= 7) {
                setPartLevel0();    
            }
            else if (level <= 14) {
                setPartLevel1();    
            }
            else if (level <= 21) {
                setPartLevel2();    
            }
            else {
                setPartLevel3();    
            }
            
            // Marks slots 0 to 4 as off the board, which drawPlayer and drawEnemy skip, before the
            // two start methods place the player and the enemies again.
            for (int i = 0; i <= 4; i++) if (player[i] != null)  player[i].row = -1; 
            
            addMes("colCount-1:  " + Integer.toString(colCount - 1));
            
            setPlayerStart();
            setEnemyStart();
            setVisibilityAds(true);

        } catch (Exception ex) {
            addError("004", ex);
        }
    }

    /**
     * Builds the left half of the maze with cellFull rectangles, each mirrored onto the right
     * half. Every column derives from centerCol: f2 = centerCol - 3, m1 = f2 / 2 and m2 = 3 + m1.
     * With colCount 36 that gives centerCol 17, f2 14, m1 7 and m2 10, so the first call walls
     * rows 0 to 3 of column 17, mirrored to column 18. Each piece's row depends on every increment
     * before it, so changing one increment shifts all later pieces.
     */
    private void  setPartLevel0() {
        //Определяем центр поля
        int centerCol = colCount / 2;
        if (centerCol * 2 == colCount)  centerCol--;
        
        int startRow = 2;
        
        int f1 = 3;
        int f2 = centerCol - f1;    
        int m1 = f2 / 2;
        int m2 = f1 + m1;
        
        int row = -1;
        
        //Домики
        row++;      
        cellFull(row, centerCol, row + 3, centerCol);

        row = row + 2;
        cellFull(row, startRow, row + 1, m1);
        cellFull(row, m2, row + 1, f2);

        row = row + 4; 
        cellFull(row, startRow, row, m1);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, m2, row + 7, m2);
        
        row = row + f1;
        cellFull(row, 1, row, m1);
        cellFull(row, m2, row, f2);
        cellFull(row, m1, row + f1, m1);
        
        row ++;
        // Later calls overwrite earlier ones, so calls with TypeCell.None reopen cells without
        // cheese; together with its mirror this clears a strip reaching the side edge.
        cellFull(row, 0, row, m1 - 1, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row, m1 - 1, TypeCell.None);
        
        row ++;
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, m2 + f1, row + 4, m2 + f1);
        
        row ++;
        // Row 13 here and row 16 below are walled from the edge, while row 15 is cleared between
        // them. Together they form the two-cell-high side corridor through which drawPlayer wraps
        // on row 14.
        cellFull(row, 0, row, m1);
        
            
        row ++;
        // Clears rows 14 and 15 between the vertical wall at column m2 + f1 and its mirror; with
        // colCount 36 that is columns 14 to 21, between walls at 13 and 22.
        cellFull(row, m2 + f1 + 1, row + 1, centerCol, TypeCell.None);
         
        row ++;
        cellFull(row, 0, row, m1, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row, m1);
        cellFull(row, m2, row + 4, m2);
            
        row ++;
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, m1, row + f1, m1);
        cellFull(row, 0, row, m1 - 1, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row, m1 - 1, TypeCell.None);
        
        row = row + 2;
        cellFull(row, 1, row, m1);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        
        row = row + f1;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2, row, f2);
        cellFull(row, m1, row + f1, m1);
        
        row = row + f1;
        cellFull(row, 1, row, m1 - f1);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, m2, row + f1, m2);
        
        cellFull(row + f1, startRow, row + f1, f2);

        //Размещаем крупный сыр
        cell[5][1].isCheeseBig = true;
        cell[5][colCount - 1].isCheeseBig = true;
        
        cell[25][1].isCheeseBig = true;
        cell[25][colCount - 1].isCheeseBig = true;

        
        //Подпорки
        row = 12;
        
        int j = 0;
        
        // Flags the middle of the row-12 wall for the wall-line tile. With colCount 36, i runs
        // from 14 to 17 and j from 1 to 4, marking columns 14 to 21.
        for (int i = f2; i <= centerCol; i++) {
            j++;
            cell[row][i].isWallLine = true;
            cell[row][centerCol + j].isWallLine = true;
        }
    }

    /**
     * Same scheme as setPartLevel0 with more columns: d1 = m1 + 3, d2 = d1 / 2 - 2, p1 = d2 + 6
     * and p2 = d1 + (d1 - p1), which puts p1 and p2 the same distance either side of d1. With
     * colCount 36 that gives d1 10, d2 3, p1 9 and p2 11, so row 6 gets a wall from column 9 to 11
     * centred on the vertical wall in column 10.
     */
    private void  setPartLevel1() {
        //Определяем центр поля
        int centerCol = colCount / 2;
        if (centerCol * 2 == colCount)  centerCol--;
        
        int startRow = 2;
        
        int f1 = 3;
        int f2 = centerCol - f1;    
        int m1 = f2 / 2;
        int m2 = f1 + m1;
        int d1 = m1 + f1;
        int d2 = d1 / 2 - 2;
        
        int row = -1;
        
        //Домики
        row++;      
        cellFull(row, centerCol, row + 3, centerCol);
        cellFull(row, d1, row + 3, d1);

        row = row + 2;
        cellFull(row, startRow, row + 1, d2);
        cellFull(row, d2 + 3, row + 1, d1 - f1);
        cellFull(row, d1 + f1, row + 1, f2);

        row = row + 4; 
        cellFull(row, 1, row, d2);
        cellFull(row, d2 + 3, row + 7, d2 + 3);
        
        
        int p1 = d2 + 6;
        int p2 = d1 + (d1 - p1);
        
        cellFull(row, p1, row, p2);
        cellFull(row, d1, row + 7, d1);        
        cellFull(row, p2 + 3, row + f1, p2 + 3);
        cellFull(row, p2 + 6, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);

        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2 + f1, row, f2);
        
        row = row + 3;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, m2 + f1, row + 4, m2 + f1);
        cellFull(row, d2 + f1 + 3, row + 8, m2 - f1);
        
        row = row + 2;
        cellFull(row, m2 + f1 + 1, row + 1, centerCol, TypeCell.None);

        row ++;
        cellFull(row, 0, row, d2, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2, row + 4, m2);
        cellFull(row, d2 + f1, row + 4, d2 + f1);
        
        row ++;
        cellFull(row, m2 + f1, row, centerCol);
            
        row = row + 3;
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, 2, row, d2 + f1);
        
        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2 + f1 - f1, row, f2);
        cellFull(row, m1, row + f1, m1);
        
        row = row + 3;
        cellFull(row, 1, row, m1 - f1);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, m2, row + f1, m2);
        
        cellFull(row + f1, startRow, row + f1, f2);

        //Размещаем крупный сыр
        cell[5][1].isCheeseBig = true;
        cell[5][colCount - 1].isCheeseBig = true;
        
        cell[25][1].isCheeseBig = true;
        cell[25][colCount - 1].isCheeseBig = true;
        
        //Подпорки
        row = 12;
        
        int j = 0;
        
        for (int i = f2; i <= centerCol; i++) {
            j++;
            cell[row][i].isWallLine = true;
            cell[row][centerCol + j].isWallLine = true;
        }
    }

    /**
     * Identical to setPartLevel1 down to row 20, with p3 naming p2 + 3 (14 when colCount is 36);
     * from row 23 on it places a different set of walls.
     */
    private void  setPartLevel2() {
        //Определяем центр поля
        int centerCol = colCount / 2;
        if (centerCol * 2 == colCount)  centerCol--;
        
        int startRow = 2;
        
        int f1 = 3;
        int f2 = centerCol - f1;    
        int m1 = f2 / 2;
        int m2 = f1 + m1;
        int d1 = m1 + f1;
        int d2 = d1 / 2 - 2;
        
        int row = -1;
        
        //Домики
        row++;      
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, d1, row + 3, d1);

        row = row + 2;
        cellFull(row, startRow, row + 1, d2);
        cellFull(row, d2 + 3, row + 1, d1 - f1);
        cellFull(row, d1 + f1, row + 1, f2);

        row = row + 4; 
        cellFull(row, 1, row, d2);
        cellFull(row, d2 + 3, row + 7, d2 + 3);
        
        int p1 = d2 + 6;
        int p2 = d1 + (d1 - p1);
        
        cellFull(row, p1, row, p2);
        cellFull(row, d1, row + 7, d1);        
        
        int p3 = p2 + 3;
        cellFull(row, p3, row + f1, p3);
        cellFull(row, p3 + 3, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);

        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2 + f1, row, f2);
        
        row = row + 3;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, m2 + f1, row + 4, m2 + f1);
        cellFull(row, d2 + f1 + 3, row + 8, m2 - f1);
        
        row = row + 2;
        cellFull(row, m2 + f1 + 1, row + 1, centerCol, TypeCell.None);

        row ++;
        cellFull(row, 0, row, d2, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2, row + 4, m2);
        cellFull(row, d2 + f1, row + 4, d2 + f1);
        
        row ++;
        cellFull(row, m2 + f1, row, centerCol);
            
        row = row + 3;
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, 2, row, d2 + f1);
        
        row = row + 3;
        cellFull(row, 1, row, d2);
        cellFull(row, d2, row + f1, d2);
        
        cellFull(row, d2 + f1, row, m1);
        cellFull(row, m2, row, f2);

        // Adds a vertical wall at column p3 on rows 23 to 26, placed as on row 6.
        cellFull(row, p3, row + f1, p3);
        
        row = row + 3;
        cellFull(row, p3 + 3, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, startRow, row + f1, startRow);
        
        cellFull(row, d2, row, p3 - 3);
        
        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2, row, f2);
        
        //Размещаем крупный сыр
        cell[5][1].isCheeseBig = true;
        cell[5][colCount - 1].isCheeseBig = true;
        
        cell[25][1].isCheeseBig = true;
        cell[25][colCount - 1].isCheeseBig = true;
        
        //Подпорки
        row = 12;
        
        int j = 0;
        
        for (int i = f2; i <= centerCol; i++) {
            j++;
            cell[row][i].isWallLine = true;
            cell[row][centerCol + j].isWallLine = true;
        }
    }

    /**
     * Identical to setPartLevel2 except on row 26. There the horizontal wall starts at m1 - 1
     * instead of d2, and an extra vertical wall stands at column d2 + 3; with colCount 36 that is
     * column 6 for both.
     */
    private void  setPartLevel3() {
        //Определяем центр поля
        int centerCol = colCount / 2;
        if (centerCol * 2 == colCount)  centerCol--;
        
        int startRow = 2;
        
        int f1 = 3;
        int f2 = centerCol - f1;    
        int m1 = f2 / 2;
        int m2 = f1 + m1;
        int d1 = m1 + f1;
        int d2 = d1 / 2 - 2;
        
        int row = -1;
        
        //Домики
        row++;      
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, d1, row + 3, d1);

        row = row + 2;
        cellFull(row, startRow, row + 1, d2);
        cellFull(row, d2 + 3, row + 1, d1 - f1);
        cellFull(row, d1 + f1, row + 1, f2);

        row = row + 4; 
        cellFull(row, 1, row, d2);
        cellFull(row, d2 + 3, row + 7, d2 + 3);
        
        int p1 = d2 + 6;
        int p2 = d1 + (d1 - p1);
        
        cellFull(row, p1, row, p2);
        cellFull(row, d1, row + 7, d1);        
        
        int p3 = p2 + 3;
        cellFull(row, p3, row + f1, p3);
        cellFull(row, p3 + 3, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);

        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2 + f1, row, f2);
        
        row = row + 3;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, m2 + f1, row + 4, m2 + f1);
        cellFull(row, d2 + f1 + 3, row + 8, m2 - f1);
        
        row = row + 2;
        cellFull(row, m2 + f1 + 1, row + 1, centerCol, TypeCell.None);

        row ++;
        cellFull(row, 0, row, d2, TypeCell.None);
        
        row ++;
        cellFull(row, 0, row + 1, d2);
        cellFull(row, m2, row + 4, m2);
        cellFull(row, d2 + f1, row + 4, d2 + f1);
        
        row ++;
        cellFull(row, m2 + f1, row, centerCol);
            
        row = row + 3;
        cellFull(row, m2 + f1, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, 2, row, d2 + f1);
        
        row = row + 3;
        cellFull(row, 1, row, d2);
        cellFull(row, d2, row + f1, d2);
        
        cellFull(row, d2 + f1, row, m1);
        cellFull(row, m2, row, f2);

        cellFull(row, p3, row + f1, p3);
        
        row = row + 3;
        cellFull(row, p3 + 3, row, centerCol);
        cellFull(row, centerCol, row + f1, centerCol);
        cellFull(row, startRow, row + f1, startRow);
        
        cellFull(row, m1 - 1, row, p3 - 3);
        cellFull(row, d2 + f1, row + f1, d2 + f1);
        
        row = row + 3;
        cellFull(row, startRow, row, m1);
        cellFull(row, m2, row, f2);
        
        //Размещаем крупный сыр
        cell[5][1].isCheeseBig = true;
        cell[5][colCount - 1].isCheeseBig = true;
        
        cell[25][1].isCheeseBig = true;
        cell[25][colCount - 1].isCheeseBig = true;
        
        //Подпорки
        row = 12;
        
        int j = 0;
        
        for (int i = f2; i <= centerCol; i++) {
            j++;
            cell[row][i].isWallLine = true;
            cell[row][centerCol + j].isWallLine = true;
        }
    }

    /**
     * Strokes only the outline, in white, with width line; setLevelBackground uses it to frame the
     * board.
     */
    public void drawRectangle(Canvas canvas, Rect rect) {
        
        try {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(line);

            canvas.drawRect(rect, p);
        }
        catch (Exception ex) {
            addError("005", ex);
        }
    }
    
    /**
     * Writes Wall, which is what most layout calls need.
     */
    public void cellFull(int rowStart, int colStart, int rowEnd, int colEnd) {
        cellFull(rowStart, colStart, rowEnd, colEnd, TypeCell.Wall);
    }
    
    /**
     * Sets an inclusive block of cells to typeCell, then writes the same rows at the mirrored
     * columns colCount - 1 - colEnd to colCount - 1 - colStart. With colCount 36, columns 2 to 5
     * mirror to 30 to 33. When colCount is odd, a one-column strip on the exact middle column is
     * not mirrored, because it maps onto itself; every other call mirrors. Indexes outside the
     * built grid throw into addError, and cells written before the throw stay changed.
     */
    public void cellFull(int rowStart, int colStart, int rowEnd, int colEnd, TypeCell typeCell) {
        int col = colStart;
        try {
            for (; col <= colEnd; col++) {
                for (int row = rowStart; row <= rowEnd; row++) {
                    cell[row][col].typeCell = typeCell;
                }
            }

            //Определяем центр поля
            int centerCol = colCount / 2;

            boolean isEnable = true;

            if (colCount == centerCol * 2)  isEnable = true;
            else {
                isEnable = true;
                if (colStart == colEnd && colStart == centerCol) isEnable = false;
            }

            //Зеркально повторяем для правой половины поля
            if (isEnable) {
                int colStartHold = colCount - 1 - colEnd;
                int colEndHold = colCount - 1 - colStart;

                for (col = colStartHold; col <= colEndHold; col++) {
                    for (int row = rowStart; row <= rowEnd; row++) {
                        cell[row][col].typeCell = typeCell;
                    }
                }            
            }
        }
        catch (Exception ex) {
            addError("006", ex);
        }
    }

    /**
     * True only for an in-range Cheese cell. Out-of-range cells give false.
     */
    private boolean checkCellCheese(int row, int col) {
        boolean res = false;
        
        if (row >= 0 && row < rowCount && col >= 0 && col < colCount) {
            res = cell[row][col].typeCell == TypeCell.Cheese;
        }
        
        return res;
    }
    
    /**
     * Draws a dot centred on the top-left corner of each Cheese cell whose left, upper and
     * upper-left neighbours are also Cheese, so a dot marks a point where four Cheese cells meet.
     * checkCellCheese is false outside the board, so row 0 and column 0 never get a dot. The dot
     * spans sizeWidth / 2 on each side of the corner: a corner at (100, 200) with sizeWidth 6
     * gives (97, 197, 103, 203). Large cheese is enlarged by inflateRect and drawn as the cheese
     * bitmap; small cheese is filled with p.
     */
    private void  drawCheese(Canvas canvas, int sizeWidth) {
        try {
            Paint p = new Paint();
            p.setColor(0xFFFFFBB6);
        
            boolean isFind = false;
            
            for (int col = 0; col < colCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    if (checkCellCheese(row, col)) {
                        if (checkCellCheese(row, col - 1) && checkCellCheese(row - 1, col) && checkCellCheese(row - 1, col - 1)) {
                            if (isStartDrawCheese) {
                                cell[row][col].rectCheese = new Rect(cell[row][col].rect);
                                cell[row][col].rectCheese.right = cell[row][col].rectCheese.left + sizeWidth / 2;
                                cell[row][col].rectCheese.bottom = cell[row][col].rectCheese.top + sizeWidth / 2;                            
                                cell[row][col].rectCheese.left -= sizeWidth / 2;
                                cell[row][col].rectCheese.top -= sizeWidth / 2;
                                
                                if (cell[row][col].isCheeseBig) {
                                    inflateRect(cell[row][col].rectCheese, sizeWidth * 2);
                                }
                            }
                            
                            if (cell[row][col].isCheeseBig) {
                                canvas.drawBitmap(character[cheeseID].stander0, null, cell[row][col].rectCheese, null);                    
                            }
                            else {
                                canvas.drawRect(cell[row][col].rectCheese, p);                    
                            }
                            
                            isFind = true;
                        }                    
                    }
                }
            }
         
            // Positions are computed only on the first pass after setLevel. When nothing was drawn
            // and the inherited isEndSetLevel is set, the level counts as won, even if lone Cheese
            // cells that never form a dot remain.
            isStartDrawCheese = false;
            if (!isFind && isEndSetLevel)  {
                showNextLevel();        
            }
        }
        catch (Exception ex) {
            addError("007", ex);
        }
    }

    /**
     * Returns true when (row, col) equals the player's stored top-left cell. A block offset by one
     * cell does not count, contact is ignored while playerStart is above 0, and with no player the
     * result is false. With isDeath set it also starts the death through deathPlayerOne.
     */
    private boolean checkPlayerDeath(int row, int col, boolean isDeath) {
        boolean res = false;
        
        int index = indexPlayer();
        if (index != -1) {
            int iCol = player[index].col;
            int iRow = player[index].row;
            
            if (playerStart <= 0) {
                if (row == iRow && col == iCol) {
                    if (isDeath) deathPlayerOne();
                    res = true;
                }
            }
        }
        
        return res;
    }
    
    /**
     * Releases one enemy per call: the first locked entry in array order moves to row 10 and is
     * unlocked, keeping its column. If slot 0 already stands on row 10, nothing is released and
     * timeEnemy is moved back by 10, so drawEnemy reaches the same release tick again 10 frames
     * later.
     */
    private void unLockEnemy() {
        if (player[0].row != 10) {
            for (int i = 0; i < player.length; i++) {
                if (player[i] != null && player[i].isLock) {
                    player[i].row = 10;
                    player[i].isLock = false;
                    break;
                }
            }            
        }
        else {
            Global.timeEnemy -= 10;
        }
    }
    
    /**
     * Runs once per frame from drawLevel. It advances timeEnemy and releases one enemy at ticks
     * 100, 250, 500 and 1000, the later three only on levels above 2, 4 and 6. It then draws each
     * enemy whose isDraw flag is set, after the inherited drawEnemy() call. isAnim is true only on
     * animation indices 1 and 3, the only frames on which enemies step.
     */
    private void  drawEnemy(Canvas canvas) {
        try {
            Global.timeEnemy++;
            
            //Выпускаем привидений по таймеру в зависимости от уровня
            if (Global.timeEnemy == 100 || (Global.timeEnemy == 250 && Global.levelIndex > 2) || (Global.timeEnemy == 500 && Global.levelIndex > 4) || (Global.timeEnemy == 1000 && Global.levelIndex > 6)) {
                unLockEnemy();
            }
            
            drawEnemy();
            
            for (int i = 0; i < player.length; i++) {
                if (player[i] != null && player[i].isDraw) {
                    if (player[i].type == TypePlayer.Enemy0  || player[i].type == TypePlayer.Enemy1 || player[i].type == TypePlayer.Enemy2 || player[i].type == TypePlayer.Enemy3) {
                        // Cleared before drawing, so this enemy is drawn again only after isDraw
                        // is set anew.
                        player[i].isDraw = false;
                        drawEnemy(canvas, i, Global.indexAnimation == 1 || Global.indexAnimation == 3);
                    }
                }
            }                
        }
        catch (Exception ex) {
            addError("015", ex);
        }
    }

    /**
     * For each cell with scoreShow above 0, prints scoreValue in a box grown by half a cell above
     * and below, except past the first and last rows. The box also grows one whole cell to the
     * left, or to the right on column 0. scoreShow then counts down, so a value set to 50 stays
     * for 50 frames.
     */
    public  void drawTopAnimation(Canvas canvas) {
        try {
            for (int col = 0; col < colCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    if (cell[row][col].scoreShow > 0) {
                        Rect dstRect = new Rect(cell[row][col].rect);

                        int sizeX = dstRect.width();
                        int sizeY = dstRect.height() / 2;

                        if (row > 0) dstRect.top -= sizeY;
                        if (row < rowCount - 1) dstRect.bottom += sizeY;
                        
                        
                        if (col > 0) dstRect.left -= sizeX;
                        else if (col < rowCount - 1) dstRect.right += sizeX;

                        drawText(canvas, dstRect, Integer.toString(cell[row][col].scoreValue), 1);
                        cell[row][col].scoreShow--; 
                    }
                }
            }
        }
        catch (Exception ex) {
            addError("014", ex);
        }
    }
    
    /**
     * Per-frame entry that draws onto Global.bmpDraw in the order cheese, enemies, player, score
     * popups. Each layer covers the ones before it, and enemy moves are settled before the player
     * moves within the same frame.
     */
    public void drawLevel() {
        super.drawLevel();
        
        Canvas canvas = new Canvas(Global.bmpDraw);

        try {
            drawCheese(canvas, cheeseWidth);
            drawEnemy(canvas);
            drawPlayer(canvas);
            drawTopAnimation(canvas);   
        } catch (Exception ex) {
            addError("001", ex);
        }
    }
    
    /**
     * True on animation indices 0 and 1 and false on 2 and 3, so each of the two walking frames is
     * held for two indices.
     */
    public boolean isWay2()  {
        return Global.indexAnimation == 0 || Global.indexAnimation == 1; 
    }
    
    /**
     * Draws bmp over twice dstRect's width and twice its height, so a sprite anchored at its
     * top-left cell covers the two-by-two block the movement tests use. It grows by the width in
     * both directions, which relies on the cells being square. With 20-pixel cells, (100, 200,
     * 120, 220) becomes (100, 200, 140, 240).
     */
    public void drawAnimation(Canvas canvas, Bitmap bmp, Rect dstRect) {
        Rect rect = new Rect(dstRect);
        
        int sizeX = dstRect.width();
        rect.right += sizeX;
        rect.bottom += sizeX;
        
        canvas.drawBitmap(bmp, null, rect, null);
    }
    
    public void drawAnimation(Canvas canvas, int indexCharacter, Rect dstRect) {
        drawAnimation(canvas, indexCharacter, dstRect, ArbGlobalGame.StateKey.None, false);
    }
    
    /**
     * Player drawing. For StateKey.None it picks a standing frame: the only one when stander1 is
     * missing, two alternated by isWay2 when stander2 is missing, otherwise one of four chosen by
     * Global.indexAnimation. For a direction, isMove shifts the sprite half a cell back toward the
     * cell just left; moving Left lowers col, so adding sizeX draws the player halfway between the
     * old cell and the new one. Nothing is drawn when the character is not loaded or dstRect is
     * null.
     */
    public void drawAnimation(Canvas canvas, int indexCharacter, Rect dstRect, ArbGlobalGame.StateKey stateKey, boolean isMove) {
        if (character[indexCharacter] == null || dstRect == null) return;
        
        try {
            Rect rect;
            int sizeX, sizeY; 
        
            boolean isWay2 = isWay2();

            if (stateKey == ArbGlobalGame.StateKey.None) {
                if (character[indexCharacter].stander1 == null) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                else if (character[indexCharacter].stander2 == null) {
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                    else drawAnimation(canvas, character[indexCharacter].stander1, dstRect);
                }
                else if (Global.indexAnimation == 0) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                else if (Global.indexAnimation == 1) drawAnimation(canvas, character[indexCharacter].stander1, dstRect);
                else if (Global.indexAnimation == 2) drawAnimation(canvas, character[indexCharacter].stander2, dstRect);
                else if (Global.indexAnimation == 3) drawAnimation(canvas, character[indexCharacter].stander3, dstRect);
            }
            else {
                rect = new Rect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                sizeX = dstRect.width() / 2;
                sizeY = dstRect.height() / 2;

                if (stateKey == ArbGlobalGame.StateKey.Left) {
                    if (isMove) {
                        rect.left += sizeX;
                        rect.right += sizeX;
                    }
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].left0, rect);
                    else drawAnimation(canvas, character[indexCharacter].left1, rect);
                }
                else if (stateKey == ArbGlobalGame.StateKey.Right){
                    if (isMove) {
                        rect.left -= sizeX;
                        rect.right -= sizeX;
                    }
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].right0, rect);
                    else drawAnimation(canvas, character[indexCharacter].right1, rect);
                }
                else if (stateKey == ArbGlobalGame.StateKey.Up){ 
                    if (isMove) {
                        rect.top += sizeY;
                        rect.bottom += sizeY;
                    }
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].up0, rect);
                    else drawAnimation(canvas, character[indexCharacter].up1, rect);
                }
                else if (stateKey == ArbGlobalGame.StateKey.Down){ 
                    if (isMove) {
                        rect.top -= sizeY;
                        rect.bottom -= sizeY;
                    }
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].down0, rect);
                    else drawAnimation(canvas, character[indexCharacter].down1, rect);
                }
            }
        } catch (Exception e) {
            addError("005", e);
        }
    }
    
    /**
     * True when the cell lies inside the board and is not a Wall. Outside the board it is false,
     * so the edges block movement except where drawPlayer wraps on row 14.
     */
    public boolean checkCellBonus(int row, int col) {
        boolean res = false;

        if (row >= 0 && col >= 0 && row < rowCount && col < colCount) {
            try {
                res = (cell[row][col].typeCell == TypeCell.None || cell[row][col].typeCell == TypeCell.Cheese);
            }
            catch (Exception ex) {
                addError("011", ex);
            }
        }
        
        return res;
    }

    /**
     * Moves, feeds and draws the player each frame. A missing player, or one on row or column -1,
     * is skipped. During a death only the death frames play. Otherwise the requested
     * Global.stateKey replaces statePlayer only when the two cells ahead are open, so a turn
     * pressed early waits while the player keeps going; the test is then repeated for statePlayer
     * itself.
     */
    public void  drawPlayer(Canvas canvas) {
        try {
            boolean isEnableMove;
            
            int playerCol, playerRow;
            
            int index = indexPlayer();
            if (index != -1) {
                playerRow = player[index].row;
                playerCol = player[index].col;
            }
            else return;
            
            if (playerRow == -1 || playerCol == -1) return;
            
            // Decremented before use, so the first death frame shown is deathPlayer[9] and the
            // last is deathPlayer[0], after which the player is restored.
            if (Global.deathIndex > 0) {
                Global.deathIndex--;
            
                drawAnimation(canvas, deathPlayer[Global.deathIndex], cell[playerRow][playerCol].rect);

                if (Global.deathIndex == 0) deathPlayerTwo();
                return;
            }
            else {
                // Row 14 is the tunnel row. Because the player is two cells wide, colCount - 2 is
                // the rightmost position, and the player wraps between it and column 0 when moving
                // out through that end. The wrap happens before the move test, so the step after a
                // wrap is tested from the new side.
                if (playerRow == 14 && playerCol == colCount - 2 && statePlayer == ArbGlobalGame.StateKey.Right) {
                    player[index].col = 0;
                    playerCol = 0;
                }
                else if (playerRow == 14 && playerCol == 0 && statePlayer == ArbGlobalGame.StateKey.Left) {
                    player[index].col = colCount - 2;
                    playerCol = colCount - 2;
                }

                // Each direction tests the two cells just past the block, which covers rows row to
                // row + 1 and columns col to col + 1. Left tests column col - 1, Right column col
                // + 2, Up row row - 1 and Down row row + 2, each on both rows or both columns of
                // the block.
                ArbGlobalGame.StateKey stateKey = Global.stateKey;

                if (stateKey == ArbGlobalGame.StateKey.Left) {
                    if (checkCellBonus(playerRow, playerCol - 1) && checkCellBonus(playerRow + 1, playerCol - 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (stateKey == ArbGlobalGame.StateKey.Right) {
                    if (checkCellBonus(playerRow, playerCol + 2) && checkCellBonus(playerRow + 1, playerCol + 2)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (stateKey == ArbGlobalGame.StateKey.Up) {
                    if (checkCellBonus(playerRow - 1, playerCol) && checkCellBonus(playerRow - 1, playerCol + 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (stateKey == ArbGlobalGame.StateKey.Down) {
                    if (checkCellBonus(playerRow + 2, playerCol) && checkCellBonus(playerRow + 2, playerCol + 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else isEnableMove = false;
                
                // When the requested turn is blocked, statePlayer stays as it was, so the player
                // keeps its current direction.
                if (isEnableMove)  statePlayer = stateKey;

                if (statePlayer == ArbGlobalGame.StateKey.Left) {
                    if (checkCellBonus(playerRow, playerCol - 1) && checkCellBonus(playerRow + 1, playerCol - 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (statePlayer == ArbGlobalGame.StateKey.Right) {
                    if (checkCellBonus(playerRow, playerCol + 2) && checkCellBonus(playerRow + 1, playerCol + 2)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (statePlayer == ArbGlobalGame.StateKey.Up) {
                    if (checkCellBonus(playerRow - 1, playerCol) && checkCellBonus(playerRow - 1, playerCol + 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else if (statePlayer == ArbGlobalGame.StateKey.Down) {
                    if (checkCellBonus(playerRow + 2, playerCol) && checkCellBonus(playerRow + 2, playerCol + 1)) isEnableMove = true;
                    else isEnableMove = false;
                }
                else isEnableMove = false;
            }
            
            // Blinking: while playerStart is above 0, visibility flips each frame and playerStart
            // counts down.
            boolean isDrawPlayer = true;
            if (playerStart > 0) {
                playerStart--;
                isPlayerStart = !isPlayerStart;
                isDrawPlayer = isPlayerStart;
            }
            
            // One cell step takes two frames. The first frame flips isMovePlay on, moves one cell
            // and draws half a cell back; the second flips it off and draws on the cell. Moving
            // Right from column 10, frame one stores 11 and draws shifted half a cell left, and
            // frame two draws at 11.
            if (isEnableMove) {                
                if (isMovePlay) isMovePlay = false;
                else isMovePlay = true;
                
                if (isMovePlay) {
                    if (statePlayer == ArbGlobalGame.StateKey.Right) playerCol++;
                    else if (statePlayer == ArbGlobalGame.StateKey.Left) playerCol--;
                    else if (statePlayer == ArbGlobalGame.StateKey.Up) playerRow--; 
                    else if (statePlayer == ArbGlobalGame.StateKey.Down) playerRow++; 
                    
                    player[index].row = playerRow;
                    player[index].col = playerCol;
                }
                
                // The top-left cell is eaten when it is Cheese, and the bottom-right cell counts
                // only when it holds large cheese. Large cheese sets indexEnemy to 1300, adds 5
                // extra points and resets indexScoreEnemy so the next catch is worth 200 again.
                // Every eat adds 1 to cheeseCount and to both scores, so large cheese is worth 6
                // in total.
                if (cell[playerRow][playerCol].typeCell == TypeCell.Cheese
                   || ((cell[playerRow + 1][playerCol + 1].typeCell == TypeCell.Cheese) && cell[playerRow + 1][playerCol + 1].isCheeseBig)) {
                    
                    if ((cell[playerRow][playerCol].isCheeseBig  && cell[playerRow][playerCol].typeCell == TypeCell.Cheese)
                            || (cell[playerRow + 1][playerCol + 1].typeCell == TypeCell.Cheese && cell[playerRow + 1][playerCol + 1].isCheeseBig)) {
                        indexEnemy = 1300;

                        musicGhost();
                        Global.scoreValue += 5;
                        Global.scoreLevel += 5;
                        indexScoreEnemy = 0;
                    }
                    
                    Global.cheeseCount++;
                    Global.scoreValue++;
                    Global.scoreLevel++;
                    
                    soundEat();
                    
                    if (cell[playerRow][playerCol].typeCell == TypeCell.Cheese) {
                        cell[playerRow][playerCol].typeCell = TypeCell.None;
                        cell[playerRow][playerCol].isCheeseBig = false;
                    }
                    if (cell[playerRow + 1][playerCol + 1].typeCell == TypeCell.Cheese) {
                        if (cell[playerRow + 1][playerCol + 1].isCheeseBig) {
                            cell[playerRow + 1][playerCol + 1].typeCell = TypeCell.None;
                            cell[playerRow + 1][playerCol + 1].isCheeseBig = false;
                        }
                    }
                }

                // When checkDeathPlayer reports contact at the new position, the player dies if
                // the countdown is 0. Otherwise indexEnemy(playerRow, playerCol) is asked for an
                // entry, and any result other than -1 goes to lockEnemy.
                if (checkDeathPlayer(playerRow, playerCol)) {
                    if (indexEnemy == 0) deathPlayerOne();
                    else {
                        index = indexEnemy(playerRow, playerCol);
                        if (index != -1) lockEnemy(index);
                    }
                }
                
                // isMovePlay passes the half-cell offset; when movement is blocked the sprite is
                // drawn in place with no offset.
                if (isDrawPlayer) drawAnimation(canvas, playerID, cell[playerRow][playerCol].rect, statePlayer, isMovePlay);
            }
            else {
                if (isDrawPlayer) drawAnimation(canvas, playerID, cell[playerRow][playerCol].rect, statePlayer, false);
            }
        }
        catch (Exception ex) {
            addError("012", ex);
        }
    }

    /**
     * Lays out four HUD boxes of sizeCell width on one row, vertically inset by a tenth of
     * rectInfo's height. The local border shadows the field of the same name.
     */
    public void startInfo() {
        super.startInfo();
        
        try {
            int border = Global.mag.rectInfo.height() / 10;
            int sizeCell = Global.mag.rectInfo.height();
                        
            // Starts one sizeCell from the left and is shifted one more, so in units of sizeCell
            // the boxes span 2 to 3, 3 to 4, 5 to 6 and 6 to 7, with a one-unit gap before the
            // cheese pair. With a rectInfo height of 50, the player icon is (100, top + 5, 150,
            // top + 45).
            rectInfoPlayer = new Rect(sizeCell, rectMain.top + border,
                                      sizeCell * 2, rectMain.top + sizeCell - border);
            rectInfoPlayer.left += sizeCell;
            rectInfoPlayer.right += sizeCell;
            
            rectInfoPlayerValue = new Rect(rectInfoPlayer);
            rectInfoPlayerValue.left += sizeCell;
            rectInfoPlayerValue.right += sizeCell;
            
            rectInfoCheese = new Rect(rectInfoPlayerValue);
            rectInfoCheese.left += sizeCell * 2;
            rectInfoCheese.right += sizeCell * 2;
            
            rectInfoCheeseValue = new Rect(rectInfoCheese);
            rectInfoCheeseValue.left += sizeCell;
            rectInfoCheeseValue.right += sizeCell;

        } catch (Exception ex) {
            addError("013", ex);
        }
    }
    
    /**
     * Draws lives and the cheese count, each beside its icon, but only when the player's character
     * has been loaded.
     */
    public  void drawInfo(Canvas canvas) {
        super.drawInfo(canvas);
        
        try {
            if (character[playerID] != null) {
                canvas.drawBitmap(character[playerID].right0, null, rectInfoPlayer, null);

                drawText(canvas, rectInfoPlayerValue, Integer.toString(Global.lifePlayerCount), 1);
                
                canvas.drawBitmap(character[cheeseID].stander0, null, rectInfoCheese, null);

                drawText(canvas, rectInfoCheeseValue, Integer.toString(Global.cheeseCount), 1);
            }
        } 
        catch (Exception ex) {
            addError("003", ex);
        }
    }

    /**
     * Same test as checkCellBonus: inside the board and not a Wall, so the player and the enemies
     * share the same passability rule.
     */
    public boolean checkCellEnemy(int row, int col) {
        boolean res = false;

        if (row >= 0 && col >= 0 && row < rowCount && col < colCount) {
            try {
                res = (cell[row][col].typeCell == TypeCell.None || cell[row][col].typeCell == TypeCell.Cheese);
            }
            catch (Exception ex) {
                addError("006", ex);
            }
        }
    
        return res;
    }

    /**
     * Draws one enemy sprite and also advances the frightened countdown, lowering indexEnemy by
     * one per call, so with four enemies drawn it falls by four each frame. Above 300 the weak
     * sprite is used, from 300 down to 2 the end sprite, and at 1 the count drops to 0 and
     * background music restarts. From 1300 with four enemies drawn per frame, the weak sprite
     * lasts about 250 frames and the end sprite about 75.
     */
    private void drawEnemy(Canvas canvas, int indexCharacter, Rect dstRect, ArbGlobalGame.StateKey stateKey, boolean isMove) {
        if (indexEnemy > 0) indexEnemy--;
            
        if (indexEnemy > 300) indexCharacter = enemyWeakID;
        else if (indexEnemy > 1) indexCharacter = enemyEndID;
        else if (indexEnemy == 1) {
            indexEnemy = 0;
            Global.mag.musicBack();
        }
            
        if (character[indexCharacter] == null) return;
        
        try {
            Rect rect;
            int sizeX, sizeY; 
        
            boolean isWay2 = isWay2();

            // Sprites lacking a directional frame fall back to the standing frame with the same
            // parity.
            if (stateKey == ArbGlobalGame.StateKey.None) {
                if (character[indexCharacter].stander1 == null) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                else if (character[indexCharacter].stander2 == null) {
                    if (isWay2) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                    else drawAnimation(canvas, character[indexCharacter].stander1, dstRect);
                }
                else if (Global.indexAnimation == 0) drawAnimation(canvas, character[indexCharacter].stander0, dstRect);
                else if (Global.indexAnimation == 1) drawAnimation(canvas, character[indexCharacter].stander1, dstRect);
                else if (Global.indexAnimation == 2) drawAnimation(canvas, character[indexCharacter].stander2, dstRect);
                else if (Global.indexAnimation == 3) drawAnimation(canvas, character[indexCharacter].stander3, dstRect);
            }
            else {
                // Unlike the player, an enemy is shifted half a cell forward in its travel
                // direction. The step is committed only on the following animated frame, so the
                // sprite shows halfway to the next cell.
                rect = new Rect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                sizeX = dstRect.width() / 2;
                sizeY = dstRect.height() / 2;

                if (stateKey == ArbGlobalGame.StateKey.Left) {
                    if (isMove) {
                        rect.left -= sizeX;
                        rect.right -= sizeX;
                    }
                    
                    if (isWay2) {
                        if (character[indexCharacter].left0 == null) drawAnimation(canvas, character[indexCharacter].stander0, rect);
                        else drawAnimation(canvas, character[indexCharacter].left0, rect);
                    }                        
                    else {
                        if (character[indexCharacter].left1 == null) drawAnimation(canvas, character[indexCharacter].stander1, rect);
                        else drawAnimation(canvas, character[indexCharacter].left1, rect);
                    }
                }
                else if (stateKey == ArbGlobalGame.StateKey.Right) {
                    if (isMove) {
                        rect.left += sizeX;
                        rect.right += sizeX;
                    }
                    
                    if (isWay2) {
                        if (character[indexCharacter].right0 == null) drawAnimation(canvas, character[indexCharacter].stander0, rect);
                        else drawAnimation(canvas, character[indexCharacter].right0, rect);
                    }                        
                    else {
                        if (character[indexCharacter].right1 == null) drawAnimation(canvas, character[indexCharacter].stander1, rect);
                        else drawAnimation(canvas, character[indexCharacter].right1, rect);
                    }
                }
                else if (stateKey == ArbGlobalGame.StateKey.Up){ 
                    if (isMove) {
                        rect.top -= sizeY;
                        rect.bottom -= sizeY;
                    }
                    
                    if (isWay2) {
                        if (character[indexCharacter].up0 == null) drawAnimation(canvas, character[indexCharacter].stander0, rect);
                        else drawAnimation(canvas, character[indexCharacter].up0, rect);
                    }                        
                    else {
                        if (character[indexCharacter].up1 == null) drawAnimation(canvas, character[indexCharacter].stander1, rect);
                        else drawAnimation(canvas, character[indexCharacter].up1, rect);
                    }
                }
                else if (stateKey == ArbGlobalGame.StateKey.Down){ 
                    if (isMove) {
                        rect.top += sizeY;
                        rect.bottom += sizeY;
                    }
                    
                    if (isWay2) {
                        if (character[indexCharacter].down0 == null) drawAnimation(canvas, character[indexCharacter].stander0, rect);
                        else drawAnimation(canvas, character[indexCharacter].down0, rect);
                    }                        
                    else {
                        if (character[indexCharacter].down1 == null) drawAnimation(canvas, character[indexCharacter].stander1, rect);
                        else drawAnimation(canvas, character[indexCharacter].down1, rect);
                    }
                }
            }
        } catch (Exception e) {
            addError("010", e);
        }
    }

    /**
     * Scores a caught enemy and sends it home. indexScoreEnemy rises by one per catch since the
     * last large cheese, so successive catches give 200, 400, 600 and 800. The value shows at the
     * enemy's cell for 50 frames, and the enemy is locked again on row 14 at centerCol. Resetting
     * timeEnemy restarts the release schedule shared by all enemies.
     */
    private void lockEnemy(int index) {
        Global.timeEnemy = 0;
        
        int centerCol = colCount / 2;
        if (centerCol * 2 == colCount)  centerCol--;
        int row = player[index].row;
        int col = player[index].col;
        
        indexScoreEnemy++;

        cell[row][col].scoreValue = indexScoreEnemy * 200;
        cell[row][col].scoreShow = 50;
        
        Global.scoreValue += (indexScoreEnemy * 200);
        Global.scoreLevel += (indexScoreEnemy * 200);
        
        player[index].isLock = true;
        player[index].row = 14;
        player[index].col = centerCol;
    }
    
    /**
     * Moves and draws the enemy in slot index, using the same two-cell edge test as the player.
     * Types other than the four enemies, and entries on row or column -1, are skipped. When the
     * way is open, each animated frame flips isMove: the true half draws ahead, and the false half
     * commits the step, may turn and checks contact. When blocked, the enemy takes any direction
     * getRandomStateKey offers, reversals included, and is drawn in place.
     */
    public  void drawEnemy(Canvas canvas, int index, boolean isAnim) {
        int      enemyCol, enemyRow;

        enemyCol = player[index].col;
        enemyRow = player[index].row;

        if (enemyRow == -1 || enemyCol == -1) return;

        int enemyID;
        if (player[index].type == TypePlayer.Enemy0) enemyID = enemy0ID;
        else if (player[index].type == TypePlayer.Enemy1) enemyID = enemy1ID;
        else if (player[index].type == TypePlayer.Enemy2) enemyID = enemy2ID;
        else if (player[index].type == TypePlayer.Enemy3) enemyID = enemy3ID;
        else return;
            
        boolean isEnableMove;
        
        try {
            ArbGlobalGame.StateKey stateKey = player[index].stateKey;
            boolean isMove = player[index].isMove;

            if (stateKey == ArbGlobalGame.StateKey.Left) {
                if (checkCellEnemy(enemyRow, enemyCol - 1) && checkCellBonus(enemyRow + 1, enemyCol - 1)) isEnableMove = true;
                else isEnableMove = false;
            }
            else if (stateKey == ArbGlobalGame.StateKey.Right) {
                if (checkCellEnemy(enemyRow, enemyCol + 2) && checkCellBonus(enemyRow + 1, enemyCol + 2)) isEnableMove = true;
                else isEnableMove = false;
            }
            else if (stateKey == ArbGlobalGame.StateKey.Up) {
                if (checkCellEnemy(enemyRow - 1, enemyCol) && checkCellBonus(enemyRow - 1, enemyCol + 1)) isEnableMove = true;
                else isEnableMove = false;
            }
            else if (stateKey == ArbGlobalGame.StateKey.Down) {
                if (checkCellEnemy(enemyRow + 2, enemyCol) && checkCellBonus(enemyRow + 2, enemyCol + 1)) isEnableMove = true;
                else isEnableMove = false;
            }
            else isEnableMove = false;
                  
            if (isEnableMove) {
                if (isAnim) {
                    if (isMove == false) isMove = true;
                    else isMove = false;

                    if (isMove == false) {
                        if (stateKey == ArbGlobalGame.StateKey.Right) enemyCol++;
                        else if (stateKey == ArbGlobalGame.StateKey.Left) enemyCol--;
                        else if (stateKey == ArbGlobalGame.StateKey.Up) enemyRow--; 
                        else if (stateKey == ArbGlobalGame.StateKey.Down) enemyRow++; 

                        ArbGlobalGame.StateKey stateKeyAI = getRandomStateKey(enemyRow, enemyCol, stateKey);

                        // Only a turn onto the other axis is accepted, so while its way is open an
                        // enemy never reverses. Moving Left, a suggestion of Left or Right is
                        // dropped, while Up or Down is taken.
                        if (stateKeyAI != ArbGlobalGame.StateKey.None) {
                            //Меняем направление движения привидения
                            boolean isChange = true;

                            //Если первоночальное состояние - вертикально
                            if ((stateKey == ArbGlobalGame.StateKey.Down || stateKey == ArbGlobalGame.StateKey.Up)) {
                                if (stateKeyAI == ArbGlobalGame.StateKey.Down || stateKeyAI == ArbGlobalGame.StateKey.Up) isChange = false;
                            }
                            else if (stateKey == ArbGlobalGame.StateKey.Left || stateKey == ArbGlobalGame.StateKey.Right) {
                                if (stateKeyAI == ArbGlobalGame.StateKey.Left || stateKeyAI == ArbGlobalGame.StateKey.Right) isChange = false;
                            }

                            if (isChange) {
                                stateKey = stateKeyAI;
                            }
                        }

                        
                        //В зависимости от состояния игрока 
                        if (indexEnemy == 0) {
                            if (checkPlayerDeath(enemyRow, enemyCol, true))  return;
                        }
                        else {
                            if (checkPlayerDeath(enemyRow, enemyCol, false))  {
                                lockEnemy(index);
                                return;
                            }
                        }
                        
                        player[index].stateKey = stateKey;
                        player[index].isMove = false;
                        player[index].row = enemyRow;
                        player[index].col = enemyCol;
                    }
                    else player[index].isMove = isMove;
                }
                
                // Guards cells outside the built grid before the lookup for drawing.
                if (cell[enemyRow][enemyCol] == null || cell[enemyRow][enemyCol].rect == null) return;

                drawEnemy(canvas, enemyID, cell[enemyRow][enemyCol].rect, stateKey, isMove);
            }
            else {
                // Blocked: any open direction is taken, reversal included. With None the enemy
                // keeps its direction and waits.
                ArbGlobalGame.StateKey stateKeyAI = getRandomStateKey(enemyRow, enemyCol, stateKey);

                if (stateKeyAI != ArbGlobalGame.StateKey.None) {
                    stateKey = stateKeyAI;
                }

                player[index].stateKey = stateKey;

                drawEnemy(canvas, enemyID, cell[enemyRow][enemyCol].rect, stateKey, false);
            }
        } catch (Exception ex) {
            addError("009", ex);
        }
    }

    public ArbGlobalGame.StateKey getRandomStateKey(int row, int col, ArbGlobalGame.StateKey stateKey) {
        ArbGlobalGame.StateKey stateKeyRes;
        
        // Returns None when no player exists; the caller then keeps the current direction.
        int indexPlayer = indexPlayer();
        if (indexPlayer == -1) {
            return ArbGlobalGame.StateKey.None;
        }
                
        int playerRow = player[indexPlayer].row;
        int playerCol = player[indexPlayer].col;
        int res;
        
        // Makes up to 10 random tries. A try counts only if it points along an axis where the
        // player lies on that side and the two-cell edge is open. The result must differ from the
        // current direction. While indexEnemy is above 0, the opposite direction is returned, and
        // its edge is the one tested.
        for (int i = 0; i < 10; i++) {
            // res 0 needs the player above, 1 below, 2 to the right and 3 to the left. Example:
            // with the player above, indexEnemy 0 and both cells of row row - 1 open, res 0
            // returns Up unless the enemy is already moving Up.
            res = random.nextInt(4);
            
            if (res == 0 && playerRow < row) {
                if (indexEnemy == 0 ? checkCellEnemy(row - 1, col) && checkCellEnemy(row - 1, col + 1) : checkCellEnemy(row + 2, col) && checkCellEnemy(row + 2, col + 1)) {
                    if (indexEnemy == 0) {
                        if (stateKey != ArbGlobalGame.StateKey.Up) return ArbGlobalGame.StateKey.Up;
                    }
                    else {
                        if (stateKey != ArbGlobalGame.StateKey.Down) return ArbGlobalGame.StateKey.Down;
                    }
                }
            }
            else if (res == 1 && playerRow > row) {
                if (indexEnemy == 0 ? checkCellEnemy(row + 2, col) && checkCellEnemy(row + 2, col + 1) : checkCellEnemy(row - 1, col) && checkCellEnemy(row - 1, col + 1)) {
                    if (indexEnemy == 0) {
                        if (stateKey != ArbGlobalGame.StateKey.Down) return ArbGlobalGame.StateKey.Down;
                    }
                    else {
                        if (stateKey != ArbGlobalGame.StateKey.Up) return ArbGlobalGame.StateKey.Up;
                    }
                }
            }
            else if (res == 2 && playerCol > col) {
                if (indexEnemy == 0 ? checkCellEnemy(row, col + 2) && checkCellEnemy(row + 1, col + 2) : checkCellEnemy(row, col - 1) && checkCellEnemy(row + 1, col - 1)) {
                    if (indexEnemy == 0) {
                        if (stateKey != ArbGlobalGame.StateKey.Right) return ArbGlobalGame.StateKey.Right;
                    }
                    else {
                        if (stateKey != ArbGlobalGame.StateKey.Left) return ArbGlobalGame.StateKey.Left;
                    }
                }
            }
            else if (res == 3 && playerCol < col) {
                if (indexEnemy == 0 ? checkCellEnemy(row, col - 1) && checkCellEnemy(row + 1, col - 1) : checkCellEnemy(row, col + 2) && checkCellEnemy(row + 1, col + 2)) {
                    if (indexEnemy == 0) {
                        if (stateKey != ArbGlobalGame.StateKey.Left) return ArbGlobalGame.StateKey.Left;
                    }
                    else {
                        if (stateKey != ArbGlobalGame.StateKey.Right) return ArbGlobalGame.StateKey.Right;
                    }
                }
            }
        }            
                        
        // After ten misses, one more draw uses a different mapping: 0 Left, 1 Up, 2 Right, 3 Down.
        // The choice is kept only if its edge is open and may equal the current direction;
        // otherwise the result is None.
        res = random.nextInt(4);

        if (res == 0 && checkCellEnemy(row, col - 1) && checkCellEnemy(row + 1, col - 1)) stateKeyRes = ArbGlobalGame.StateKey.Left;
        else if (res == 1 && checkCellEnemy(row - 1, col) && checkCellEnemy(row - 1, col + 1)) stateKeyRes = ArbGlobalGame.StateKey.Up;
        else if (res == 2 && checkCellEnemy(row, col + 2) && checkCellEnemy(row + 1, col + 2)) stateKeyRes = ArbGlobalGame.StateKey.Right;
        else if (res == 3 && checkCellEnemy(row + 2, col) && checkCellEnemy(row + 2, col + 1)) stateKeyRes = ArbGlobalGame.StateKey.Down;
        else stateKeyRes = ArbGlobalGame.StateKey.None;
        
        return stateKeyRes; 
    }
    
    /**
     * Each wrapper plays one raw resource through Global.mag. The ghost music starts on large
     * cheese, and the private drawEnemy brings back the background music when the countdown ends.
     */
    private void soundEat() {
        Global.mag.playSound(R.raw.eat);
    }
    
    private void soundDeath() {
        Global.mag.playSound(R.raw.death);
    }
 
    public void musicGhost() {
        Global.mag.playSampleMusic(R.raw.ghost);
    }
    
    /**
     * Same open-cell test as the movement checks, used here to pick wall tiles; off-board
     * neighbours count as closed.
     */
    public boolean checkBackground(int row, int col){
        boolean res = false;
        
        if (row >= 0 && row < rowCount && col >= 0 && col < colCount) {
            res = cell[row][col].typeCell == TypeCell.None || cell[row][col].typeCell == TypeCell.Cheese;
        }
        
        return res;
    }
    
    /**
     * Frames the board from the first cell to the last, then draws one tile per Wall cell, and the
     * first rule that matches wins. The flagged wall line comes first, then the straight faces,
     * where a whole side and both cells beside the wall are open. Corner variants follow, then
     * open on both opposite sides, then a single open side, and finally the plain wall line.
     */
    public void setLevelBackground(Canvas canvas, int index) {
        super.setLevelBackground(canvas, index);

        try {
            Rect rectFrame = new Rect(cell[0][0].rect.left, cell[0][0].rect.top, cell[rowCount - 1][colCount - 1].rect.right, cell[rowCount - 1][colCount - 1].rect.bottom);

            drawRectangle(canvas, rectFrame);

            for (int col = 0; col < colCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    if (cell[row][col].typeCell == TypeCell.Wall) {
                        Rect rectWall;

                        rectWall = new Rect(cell[row][col].rect);                        

                        // Example: a cell in a one-cell-thick horizontal wall, with walls to its
                        // left and right and open cells above and below, fails every test before
                        // the pair above-and-below and gets bmpWallHorizontalLine2.
                        if (cell[row][col].isWallLine == true) canvas.drawBitmap(bmpWallLine, null, rectWall, null);
                        else if (checkBackground(row, col - 1) && checkBackground(row + 1, col - 1) && checkBackground(row - 1, col - 1) && checkBackground(row + 1, col) && checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallLeft, null, rectWall, null);
                        else if (checkBackground(row, col + 1) && checkBackground(row + 1, col + 1) && checkBackground(row - 1, col + 1) && checkBackground(row + 1, col) && checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallRight, null, rectWall, null);
                        else if (checkBackground(row - 1, col) && checkBackground(row - 1, col + 1) && checkBackground(row - 1, col - 1) && checkBackground(row, col + 1) && checkBackground(row, col - 1)) canvas.drawBitmap(bmpWallTop, null, rectWall, null);
                        else if (checkBackground(row + 1, col) && checkBackground(row + 1, col + 1) && checkBackground(row + 1, col - 1) && checkBackground(row, col + 1) && checkBackground(row, col - 1)) canvas.drawBitmap(bmpWallBottom, null, rectWall, null);
                        else if (checkBackground(row, col - 1) && checkBackground(row + 1, col - 1) && checkBackground(row - 1, col - 1) && !checkBackground(row + 1, col) && checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallTopLeft, null, rectWall, null);
                        else if (checkBackground(row, col + 1) && checkBackground(row + 1, col + 1) && checkBackground(row - 1, col + 1) && !checkBackground(row + 1, col) && checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallTopRight, null, rectWall, null);
                        else if (checkBackground(row, col - 1) && checkBackground(row + 1, col - 1) && checkBackground(row - 1, col - 1) && checkBackground(row + 1, col) && !checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallBottomLeft, null, rectWall, null);
                        else if (checkBackground(row, col + 1) && checkBackground(row + 1, col + 1) && checkBackground(row - 1, col + 1) && checkBackground(row + 1, col) && !checkBackground(row - 1, col)) canvas.drawBitmap(bmpWallBottomRight, null, rectWall, null);
                        else if (checkBackground(row, col - 1) && checkBackground(row, col + 1)) canvas.drawBitmap(bmpWallVerticalLine2, null, rectWall, null);
                        else if (checkBackground(row - 1, col) && checkBackground(row + 1, col)) canvas.drawBitmap(bmpWallHorizontalLine2, null, rectWall, null);
                        else if (checkBackground(row, col - 1)) canvas.drawBitmap(bmpWallVerticalLine1L, null, rectWall, null);
                        else if (checkBackground(row, col + 1)) canvas.drawBitmap(bmpWallVerticalLine1R, null, rectWall, null);
                        else if (checkBackground(row - 1, col)) {
                            canvas.drawBitmap(bmpWallHorizontalLine1T, null, rectWall, null);
                        }                        
                        else if (checkBackground(row + 1, col)) {
                            canvas.drawBitmap(bmpWallHorizontalLine1B, null, rectWall, null);
                        }                        
                        else {
                            canvas.drawBitmap(bmpWallLine, null, rectWall, null);
                        }                        
                    }
                }         
            }
        } catch (Exception ex) {
            addError("008", ex);
        }
    }
    
    private void soundStartLevel() {
        Global.mag.playSound(R.raw.start_level);
    }

    private void soundFaildLevel() {
        Global.mag.playSound(R.raw.faild_level);
    }

    private void soundWinLevel() {
        Global.mag.playSound(R.raw.win_level);
    }

    /**
     * Plays the failure sound after the base handling; showNextLevel below does the same with the
     * win sound.
     */
    public void showFailedLevel() {
        super.showFailedLevel();
        
        soundFaildLevel();
    }

    public void showNextLevel(boolean isNext) {
        super.showNextLevel(isNext);
        
        soundWinLevel();
    }

    /**
     * Frees the death frames and every wall bitmap, then drops the grid and clears isStartMath.
     * startMath must therefore run again before setLevel or any drawing, since every method here
     * reads cell.
     */
    public void destroy() {
        super.destroy();
        
        Global.addProcessor("Destroy", "Animation");
        
        try {
            for (int i = 0; i <= 9; i++) Global.freeBitmap(deathPlayer[i]);
            
            Global.freeBitmap(bmpWallHorizontalLine1T);
            bmpWallHorizontalLine1T = null;
            Global.addMesDestroy("wall_horizontal_line1_t");
            
            Global.freeBitmap(bmpWallHorizontalLine1B);
            bmpWallHorizontalLine1B = null;
            Global.addMesDestroy("wall_horizontal_line1_b");
            
            Global.freeBitmap(bmpWallHorizontalLine2);
            bmpWallHorizontalLine2 = null;
            Global.addMesDestroy("wall_horizontal_line2");
            
            Global.freeBitmap(bmpWallVerticalLine1L);
            bmpWallVerticalLine1L = null;
            Global.addMesDestroy("wall_vertical_line1_l");
            
            Global.freeBitmap(bmpWallVerticalLine1R);
            bmpWallVerticalLine1R = null;
            Global.addMesDestroy("wall_vertical_line1_r");
            
            Global.freeBitmap(bmpWallVerticalLine2);
            bmpWallVerticalLine2 = null;
            Global.addMesDestroy("wall_vertical_line2");
            
            Global.freeBitmap(bmpWallLeft);
            bmpWallLeft = null;
            Global.addMesDestroy("wall_left");
            
            Global.freeBitmap(bmpWallRight);
            bmpWallRight = null;
            Global.addMesDestroy("wall_right");
            
            Global.freeBitmap(bmpWallTop);
            bmpWallTop = null;
            Global.addMesDestroy("wall_top");
            
            Global.freeBitmap(bmpWallBottom);
            bmpWallBottom = null;
            Global.addMesDestroy("wall_bottom");
            
            Global.freeBitmap(bmpWallTopLeft);
            bmpWallTopLeft = null;
            Global.addMesDestroy("wall_top_left");
            
            Global.freeBitmap(bmpWallTopRight);
            bmpWallTopRight = null;
            Global.addMesDestroy("wall_top_right");
            
            Global.freeBitmap(bmpWallBottomLeft);
            bmpWallBottomLeft = null;
            Global.addMesDestroy("wall_bottom_left");
            
            Global.freeBitmap(bmpWallBottomRight);
            bmpWallBottomRight = null;
            Global.addMesDestroy("wall_bottom_right");
            
            Global.freeBitmap(bmpWallLine);
            bmpWallLine = null;
            Global.addMesDestroy("wall_line");
            
            deathPlayer = null;
            
            cell = null;            
            
            isStartMath = false;
        }
        catch (Exception ex) {
            addError("013", ex);
        }
    }	    
}
