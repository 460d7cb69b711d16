package com.melvabex.sandbox.server.download;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.LongSparseArray;

import com.melvabex.sandbox.service.VirtualActivityManager;

/**
 * Which sandbox user each system download of a sandboxed app belongs to, so that a finished
 * download is announced only to that user's receivers.
 */
public class AltDownloadManager {
    private static AltDownloadManager sInstance;
    private final VirtualActivityManager vam;
    private final LongSparseArray<Integer> owners = new LongSparseArray<>();

    private AltDownloadManager(VirtualActivityManager vam) {
        this.vam = vam;
    }

    public static synchronized AltDownloadManager getInstance(VirtualActivityManager vam) {
        if (sInstance == null) {
            sInstance = new AltDownloadManager(vam);
        }
        return sInstance;
    }

    public void init() {
    }

    /**
     * Records the download as the user's.
     */
    public synchronized void update(int userId, long id, String action, String mime) {
        owners.put(id, userId);
    }

    public synchronized void remove(long[] ids) {
        if (ids != null) {
            for (long id : ids) {
                owners.remove(id);
            }
        }
    }

    /**
     * The completion broadcast as the user's receiver gets it, aimed at that receiver; null when
     * the download is not the user's.
     */
    public synchronized Intent translateCompleteIntent(int userId, Intent intent, ComponentName component) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        Integer owner = owners.get(id);
        if (owner == null || owner != userId) {
            return null;
        }
        Intent result = new Intent(intent);
        result.setComponent(component);
        return result;
    }
}
