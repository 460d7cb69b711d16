package com.ixtatec.assistant;

import com.melvabex.sandbox.NativeUtils;

/**
 * The host's stub process slots at its start.
 */
public class ProcessSlots {

    /**
     * Ends the stub processes an earlier run of the host left behind, so every slot starts free.
     */
    public static void init() {
        NativeUtils.nativeKillOrphans(true);
    }
}
