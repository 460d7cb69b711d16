package com.ixtatec.assistant.utilities.install;

/**
 * The install side's handle on the local package list kept by {@link GameFileManager}.
 */
public class InstallManager {
    private static final InstallManager instance = new InstallManager();

    public static InstallManager getInstance() {
        return instance;
    }

    /**
     * Reloads the local package list.
     */
    public void refresh() {
        GameFileManager.getInstance().reload();
    }
}
