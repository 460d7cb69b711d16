package com.ixtatec.assistant.sdk.biz.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.LoaderResults;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveTaskManager;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveInstallTask;
import com.ixtatec.assistant.sdk.biz.other.loader.IncentiveTaskLoader;
import com.ixtatec.assistant.sdk.biz.other.loader.ServerTimeLoader;
import com.ixtatec.assistant.utilities.ApiConfig;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** Incentive tasks from the server: install first, then the run task only on a later day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class IncentiveTasksTest {
    private static final String GAME = "org.example.brave";
    private final String savedBase = ApiConfig.BASE_URL;
    private Context context;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    @Test
    public void runTaskUnlocksOnlyAfterTheInstallTaskAndOnALaterDay() throws Exception {
        String now = LoaderResults.await(new ServerTimeLoader(context));
        IncentiveTaskManager.setCurrentTime(now);
        LoaderResults.await(new IncentiveTaskLoader(context));
        IncentiveInstallTask install = IncentiveTaskManager.getInstallTasks().get(0);
        // the game is not installed: the install task stays locked, nothing to receive
        assertEquals(0, install.getTaskStatus());
        assertEquals(0, IncentiveTaskManager.getRunTasks().get(0).getTaskStatus());

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(context.getPackageManager()).installPackage(game);
        ApkUtils.refresh(GAME);
        LoaderResults.await(new IncentiveTaskLoader(context));
        install = IncentiveTaskManager.getInstallTasks().get(0);
        // installed: the install task can be received, and receiving it gives its cool-down reward
        assertEquals(2, install.getTaskStatus());
        IncentiveTaskManager.updateTaskStatus(1, GAME, install.getTaskId());
        assertEquals(3, IncentiveTaskManager.getInstallTasks().get(0).getTaskStatus());
        assertEquals(300, IncentiveTaskManager.getTotalCooldownReduce());

        // the run task after it waits out the day the install task was done, and unlocks the next
        assertNotNull(IncentiveTaskManager.getTaskRemainingTime(GAME, now));
        String nextDay = String.valueOf(Long.parseLong(now) + 24L * 3600 * 1000);
        assertNull(IncentiveTaskManager.getTaskRemainingTime(GAME, nextDay));
    }

    @Test
    public void remainingTimeCountsToMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 15);
        c.set(Calendar.SECOND, 30);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals("13小时44分钟", IncentiveTaskManager.formatRemainingTime(String.valueOf(c.getTimeInMillis())));
    }
}
