package com.dalvirio.chesseman;

public class Const
{
    /**
     * The lives a reset level gives.
     */
    public static final int lifePlayerCount = 3;
}
