package com.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.download.task.DownloadTaskInfo;
import com.ixtatec.assistant.DownloadDao;
import com.ixtatec.assistant.RangeFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Resource and app downloads run by DownloadManager end in download.db through DownloadDao. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private RangeFileServer server;
    private Context context;
    private File file;
    /** DownloadDao keeps the first test's database, so each test uses its own id. */
    @Rule
    public TestName id = new TestName();

    @Before
    public void setUp() throws Exception {
        server = new RangeFileServer();
        context = RuntimeEnvironment.getApplication();
        file = new File(context.getFilesDir(), "res/" + id.getMethodName());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void add(String path) {
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.setDownloadId(id.getMethodName());
        info.setTitle("Pack");
        info.setType(103);
        info.setUrl(server.url(path));
        info.setFilePath(file.getPath());
        DownloadManager.getInstance().addTask(info);
    }

    /** Waits for the stored task to reach the status, and returns its downloaded size. */
    private long await(int status) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadTaskInfo task = DownloadDao.getTaskById(context, id.getMethodName());
            if (task != null && task.getStatus() == status) {
                return task.getDownloadSize();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("task never reached status " + status);
    }

    @Test
    public void taskFinishesIntoItsFile() throws Exception {
        add("/file");
        await(5);
        assertArrayEquals(server.bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pausedTaskResumesWhereItStopped() throws Exception {
        add("/file");
        while (await(3) == 0) {
            Thread.sleep(25);
        }
        DownloadManager.getInstance().pause(id.getMethodName());
        long kept = await(4);
        assertTrue(kept > 0 && kept < server.bytes.length);
        DownloadManager.getInstance().resume(id.getMethodName());
        await(5);
        assertTrue(server.ranges.get(0).startsWith("bytes="));
        assertArrayEquals(server.bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileEndsAsFailed() throws Exception {
        add("/missing");
        await(7);
    }

    @Test
    public void taskWithQuoteInIdAndMissingFileIsDropped() throws Exception {
        String quoted = "player's pack";
        DownloadDao.insertTask(context, quoted, 103, "Pack", server.url("/file"), file.getPath(), null);
        ContentValues values = new ContentValues();
        values.put("download_size", 100);
        DownloadDao.updateTask(context, quoted, values);
        assertNull(DownloadDao.getTaskById(context, quoted));
        assertFalse(DownloadDao.existsTask(context, quoted));
    }
}
