package com.melvabex.sandbox.res;

import com.ixtatec.assistant.terrariabox.R;

/**
 * The views of the LayoutIds layouts that NotificationRebuilder fills.
 */
public class ViewIds {
    public static int container = R.id.container;
    public static int snapshot = R.id.snapshot;
    public static int background = R.id.background;
}
