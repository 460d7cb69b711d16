package com.and.games505.TerrariaPaid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The test game's service (the game APK in the tests' resources declares it).
 */
public class GameService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
