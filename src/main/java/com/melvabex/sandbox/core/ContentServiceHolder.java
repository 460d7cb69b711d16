package com.melvabex.sandbox.core;

import com.melvabex.sandbox.server.acc.AltContentService;

/**
 * Holds the host's content service in a stub process once the process is initialised.
 */
public class ContentServiceHolder {
    private static AltContentService contentService;

    public static void setContentService(AltContentService service) {
        contentService = service;
    }
}
