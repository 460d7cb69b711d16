package com.ixtatec.assistant.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixtatec.assistant.RangeFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Game downloads asked of DownloaderProvider run in DownloadService and end in the task table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private RangeFileServer server;
    private ContentResolver resolver;
    private File folder;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = new RangeFileServer();
        Application app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        folder = new File(app.getFilesDir(), "games");
        // As MyApplication does; the system then creates the service it was asked for.
        app.startService(new Intent(app, DownloadService.class));
        service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long start(String path) {
        Bundle extras = new Bundle();
        extras.putString("uri", server.url(path));
        extras.putString("game_id", "7");
        extras.putString("file_name", "game.bin");
        extras.putString("folder", folder.getPath());
        return resolver.call(DownloaderProvider.DISTINCT_URI, DownloaderProvider.CallAction.startDownload.toString(), null, extras)
                .getLong("download_id");
    }

    private void call(DownloaderProvider.CallAction action, long id) {
        Bundle extras = new Bundle();
        extras.putLong("download_id", id);
        resolver.call(DownloaderProvider.DISTINCT_URI, action.toString(), null, extras);
    }

    /** Waits for the task to reach the status, and returns its finished byte count. */
    private long await(long id, int status) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor c = resolver.query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex("download_id")) == id && c.getInt(c.getColumnIndex("status")) == status) {
                    long finished = c.getLong(c.getColumnIndex("column_current_finished"));
                    c.close();
                    return finished;
                }
            }
            c.close();
            Thread.sleep(25);
        }
        throw new AssertionError("task " + id + " never reached status " + status);
    }

    @Test
    public void downloadFinishesIntoItsFile() throws Exception {
        long id = start("/file");
        await(id, 105);
        assertArrayEquals(server.bytes, Files.readAllBytes(new File(folder, "game.bin").toPath()));
        Cursor finished = resolver.query(DownloaderProvider.DOWNLOAD_FINISHED_URI, null, null, null, null);
        assertEquals(1, finished.getCount());
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        long id = start("/file");
        while (await(id, 109) == 0) {
            Thread.sleep(25);
        }
        call(DownloaderProvider.CallAction.pauseByDownloadId, id);
        long kept = await(id, 106);
        assertTrue(kept > 0 && kept < server.bytes.length);
        call(DownloaderProvider.CallAction.resumeByDownloadId, id);
        await(id, 105);
        assertTrue(server.ranges.get(0).startsWith("bytes="));
        assertArrayEquals(server.bytes, Files.readAllBytes(new File(folder, "game.bin").toPath()));
    }

    @Test
    public void missingFileEndsAsFailed() throws Exception {
        await(start("/missing"), 108);
    }

    @Test
    public void tasksDeletedBySelectionLeaveTheList() throws Exception {
        ContentValues values = new ContentValues();
        values.put("download_id", 4242L);
        values.put("game_id", "42");
        values.put("status", 106);
        values.put("is_plugin_app", 0);
        values.put("cannotification", 0);
        values.put("column_download_type_way", 100);
        resolver.insert(DownloaderProvider.TASK_URI, values);
        Cursor before = resolver.query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
        assertEquals(1, before.getCount());
        before.close();

        assertEquals(1, resolver.delete(DownloaderProvider.TASK_URI, "download_id=?", new String[]{"4242"}));
        Cursor after = resolver.query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
        assertEquals(0, after.getCount());
        after.close();
    }

    @Test
    public void aDownloadsRowWithoutADownloadIdIsStored() throws Exception {
        ContentValues values = new ContentValues();
        values.put("uri", server.url("/file"));
        resolver.insert(DownloaderProvider.DOWNLOAD_URI, values);

        Cursor rows = resolver.query(DownloaderProvider.DOWNLOAD_URI, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void downloadsStartedTogetherGetTheirOwnIds() throws Exception {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            ids.add(DownloadService.startDownload(server.url("/file"), false, "g" + i, folder.getPath(), "g" + i + ".bin", false, 0, null));
        }
        assertEquals(3, ids.size());
        for (long id : ids) {
            await(id, 105);
        }
    }

    @Test
    public void installCompleteOfAStoredTaskPostsAShowableNotification() throws Exception {
        await(start("/file"), 105);
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("com.ixtatec.assistant.notify.install.complete").putExtra("gameId", "7"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(posted.getSmallIcon());
    }

    @Test
    public void destroyedServiceLetsGoOfItsReceiversObserverAndThread() throws Exception {
        for (int i = 0; i < 400 && shadowOf(resolver).getContentObservers(DownloaderProvider.DISTINCT_URI).isEmpty(); i++) {
            Thread.sleep(25);
        }
        Thread worker = ReflectionHelpers.<Handler>getStaticField(DownloadService.class, "serviceHandler").getLooper().getThread();

        service.destroy();

        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getContext() == service.get());
        }
        assertTrue(shadowOf(resolver).getContentObservers(DownloaderProvider.DISTINCT_URI).isEmpty());
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
