package com.ixtatec.assistant;

/**
 * The game this box serves.
 */
public class GameConstants {
    /**
     * The paid game's package, the one the resources are checked against.
     */
    public static final String GAME_PACKAGE_NAME = "com.and.games505.TerrariaPaid";
    /**
     * The installed game package chosen at start (the paid one when both or neither are
     * installed).
     */
    public static String gamePackage = GAME_PACKAGE_NAME;
}
