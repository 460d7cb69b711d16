/*
 * Keeps a static, concurrent map of ResourceDownloadInfo keyed by url. The whole map is persisted
 * by Java serialization to a file in the app's files directory, and removeResource drops one entry
 * before rewriting that file.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LocalResourceStore {

    private static final File storeFile;
    private static final ConcurrentMap<String, ResourceDownloadInfo> resources;


    static {

        // The static initializer calls BoxApplication.getInstance(), so the application instance
        // must exist before this class is first touched.
        storeFile = new File(BoxApplication.getInstance().getFilesDir(), "localResource.map");
        resources = new ConcurrentHashMap<String, ResourceDownloadInfo>();
    }

    public static void saveResources() {
        try {
            // Each save overwrites the file with the full map. A write failure is only printed,
            // leaving the file possibly incomplete.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile));
            out.writeObject(resources);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeResource(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A null or empty url is ignored entirely. A url not in the map still triggers a save.
            if (resources.containsKey(url)) {
                resources.remove(url);
            }
            saveResources();
        }
    }
}
