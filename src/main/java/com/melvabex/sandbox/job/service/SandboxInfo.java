package com.melvabex.sandbox.job.service;

/**
 * The sandbox users as the host application sees them.
 */
public class SandboxInfo {
    private final int[] userIds;

    public SandboxInfo(int[] userIds) {
        this.userIds = userIds;
    }

    /**
     * The users that have packages installed.
     */
    public int[] getUserIds() {
        return userIds;
    }

    /**
     * The user the host uses when none has packages yet.
     */
    public int getUserId() {
        return 0;
    }
}
