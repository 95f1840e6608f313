package com.dalvirio.chesseman;

import com.mhm.arbgameengine.ArbGlobalGame;

/**
 * The game's own statics beside the engine's.
 */
public class Global extends ArbGlobalGame
{
    public static int timeEnemy = 0;
    public static int lifePlayerCount = Const.lifePlayerCount;
    public static int deathIndex = -1;
    public static int cheeseCount = 0;
}
