package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** UnionGameHelper asks another game's UnionGameProvider to start a task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ixtatec.assistant.sdk.BoxApplication.class)
public class UnionGameHelperTest {

    /** Another game's provider: it knows task "t1" and starts it. */
    public static class GameProvider extends ContentProvider {
        static Bundle asked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            asked = extras;
            Bundle result = new Bundle();
            if (method.equals("SELECTED_GAME_START_METHOD")) {
                result.putString("RESULT", "t1".equals(extras.getString(UnionGameHelper.PARAMS_TASK_ID_KEY)) ? "level 3" : null);
            } else {
                result.putInt("RESULT_CODE", "t1".equals(extras.getString(UnionGameHelper.PARAMS_TASK_ID_KEY)) ? 0 : 2);
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void startsTheTaskInTheGameThatAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GameProvider.class, "com.example.game.provider.UnionGameProvider");

        assertTrue(UnionGameHelper.hasSelectedGameStart(context, "com.example.game", "t1"));
        assertTrue(UnionGameHelper.startGame(context, "com.example.game", "t1", 300, "Play 5 minutes", "x"));
        assertEquals(300, GameProvider.asked.getInt(UnionGameHelper.PARAMS_PLAY_GAME_DURATION_KEY));
        assertEquals("Play 5 minutes", GameProvider.asked.getString(UnionGameHelper.PARAMS_ENTERY_GAME_TIPS_KEY));
        assertFalse(UnionGameHelper.startGame(context, "com.example.game", "t2", 300, "", ""));
        assertFalse(UnionGameHelper.hasSelectedGameStart(context, "com.example.game", "t2"));
    }

    @Test
    public void noGameInstalledGivesTheErrorResult() {
        Context context = RuntimeEnvironment.getApplication();

        assertNull(UnionGameHelper.getSelectedGameStart(context, "com.example.none", "t1"));
        assertFalse(UnionGameHelper.startGame(context, "com.example.none", "t1", 300, "", ""));
    }
}
