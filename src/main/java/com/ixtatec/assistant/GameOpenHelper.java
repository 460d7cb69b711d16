package com.ixtatec.assistant;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import net.lingala.zip4j.core.ZipFile;

/**
 * Applies a downloaded resource (a material pack or a save, as a zip) to the game in the sandbox:
 * its files go into the game's data folder there.
 */
public class GameOpenHelper {

    /**
     * What came of an open. Every call but onStart arrives once the open has ended; all arrive on
     * the activity's main thread.
     */
    public interface GameOpenCallback {
        /** The game is not installed in the sandbox. */
        void onGameNotInstalled();

        /** The resource could not be applied; nothing was opened. */
        void onCancelled();

        /** The resource's files are in the game's data folder. */
        void onOpenSuccess();

        /** The game has not been started once yet, so it has no data folder to apply to. */
        void onInitFailed();

        /** The files are being applied. */
        void onStart();
    }

    /**
     * Unzips the resource at path into the data folder of GameConstants.gamePackage in the
     * sandbox, off the main thread.
     */
    public void open(final Activity activity, final String path, final GameOpenCallback callback) {
        final String pkg = GameConstants.gamePackage;
        if (!ApkUtils.isGameDownloaded(pkg)) {
            callback.onGameNotInstalled();
            return;
        }
        if (AppUtils.isFirstLauncher(pkg)) {
            callback.onInitFailed();
            return;
        }
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean applied = false;
                try {
                    ZipFile zipFile = new ZipFile(path);
                    if (zipFile.isValidZipFile()) {
                        zipFile.extractAll(AppInviteContent.Builder.getSandboxAppDir(pkg));
                        applied = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = applied;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onOpenSuccess();
                        } else {
                            callback.onCancelled();
                        }
                    }
                });
            }
        }).start();
    }
}
