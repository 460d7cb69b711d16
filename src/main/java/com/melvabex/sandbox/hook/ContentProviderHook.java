package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for a content provider that the sandboxed app reaches directly: every call goes out
 * under the host package. Subclasses add hooks for single methods after calling registerHooks.
 */
public class ContentProviderHook extends HostServiceHook {
    public ContentProviderHook(Context context, IInterface provider) {
        super(context, provider, "content provider");
    }
}
