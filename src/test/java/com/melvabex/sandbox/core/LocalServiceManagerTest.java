package com.melvabex.sandbox.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixtatec.assistant.sdk.BoxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A sandboxed service runs in its stub process until it is neither started nor bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class LocalServiceManagerTest {

    public static class GameService extends Service {
        final IBinder binder = new Binder();
        boolean destroyed;

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    private LocalServiceManager.RunningService run(LocalServiceManager manager, ComponentName name, GameService service) {
        LocalServiceManager.RunningService record = manager.getOrCreateService(name, true);
        record.setService(service);
        return record;
    }

    @Test
    public void unboundServiceGoesOnlyWhenNotStarted() {
        LocalServiceManager.init(RuntimeEnvironment.getApplication());
        LocalServiceManager manager = LocalServiceManager.getInstance();
        ComponentName bound = new ComponentName("com.game", "com.game.Bound");
        GameService boundService = new GameService();
        LocalServiceManager.RunningService record = run(manager, bound, boundService);
        Intent intent = new Intent().setComponent(bound);
        assertSame(boundService.binder, record.bindService("1:1", intent));

        ComponentName started = new ComponentName("com.game", "com.game.Started");
        GameService startedService = new GameService();
        LocalServiceManager.RunningService startedRecord = run(manager, started, startedService);
        startedRecord.markStarted();
        startedRecord.incrementStart();
        startedRecord.bindService("1:2", new Intent().setComponent(started));

        manager.unbindClient("1:1", bound, intent);
        manager.unbindClient("1:2", started, null);
        assertTrue(boundService.destroyed);
        assertFalse(startedService.destroyed);

        assertFalse(manager.stopSelfResult(started, 5));
        assertTrue(manager.stopSelfResult(started, 1));
        assertTrue(startedService.destroyed);
    }
}
