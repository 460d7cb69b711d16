package com.and.games505.TerrariaPaid;

import android.app.Activity;

/**
 * The test game's launch activity (the game APK in the tests' resources declares it).
 */
public class GameActivity extends Activity {
}
