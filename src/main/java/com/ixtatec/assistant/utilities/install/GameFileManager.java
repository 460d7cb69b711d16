package com.ixtatec.assistant.utilities.install;

import com.ixtatec.assistant.DownloadDirs;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.utilities.install.entity.GameFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The game packages (.gazip, .zip, .apk) found on the device: those in the downloads folder of
 * every storage root, plus files found or added elsewhere.
 */
public class GameFileManager {
    private static GameFileManager instance;

    private final List<GameFile> files = new ArrayList<GameFile>();
    private final Set<String> addedPaths = new LinkedHashSet<String>();
    private boolean loaded;

    public static synchronized GameFileManager getInstance() {
        if (instance == null) {
            instance = new GameFileManager();
        }
        return instance;
    }

    /**
     * Records a package that was just found in a download folder, so the list holds it too.
     */
    public synchronized void setFilePath(String path) {
        if (path != null && path.length() > 0) {
            addedPaths.add(path);
        }
    }

    /**
     * Adds one package file and reloads the list.
     */
    public void addFile(String path) {
        setFilePath(path);
        reload();
    }

    /**
     * Scans the folders again and parses every package; files that don't parse are left out.
     */
    public synchronized void reload() {
        Set<String> paths = new LinkedHashSet<String>();
        for (String root : com.facebook.DeviceHelper.storageRoots(BoxApplication.getInstance())) {
            File[] children = new File(root, DownloadDirs.DIR_NAME).listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                paths.add(child.getAbsolutePath());
            }
        }
        paths.addAll(addedPaths);
        files.clear();
        for (String path : paths) {
            String name = path.toLowerCase();
            if (!new File(path).isFile() || !(name.endsWith(".gazip") || name.endsWith(".zip") || name.endsWith(".apk"))) {
                continue;
            }
            GameFile file = new GameFile(path);
            try {
                file.parse();
                files.add(file);
            } catch (Exception e) {
                // not a game package
            }
        }
        loaded = true;
    }

    /**
     * The packages found, loading them on first use.
     */
    public synchronized List<GameFile> getFiles() {
        if (!loaded) {
            reload();
        }
        return new ArrayList<GameFile>(files);
    }

    /**
     * Drops the packages whose file is gone.
     */
    public synchronized void updateList() {
        for (int i = files.size() - 1; i >= 0; i--) {
            if (!files.get(i).exists()) {
                files.remove(i);
            }
        }
    }
}
