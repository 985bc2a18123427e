package com.fire.unitybridge;

public class GameLoader {
    /** False until the game has been shown. */
    public static boolean bShow = false;
}
