package com.melvabex.sandbox.core;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.s.proxy.ContentProviderProxy;

/**
 * Rewrites what a sandboxed app hands to the real system so that outside apps can open it: a
 * content URI of a provider that only the sandbox serves becomes a URI of the host's proxy
 * provider (ContentProviderProxy), which forwards to the sandboxed provider.
 */
public class IntentRedirector {

    /**
     * The proxy URI for a content URI whose authority the real system does not know; any other
     * URI as it is.
     */
    public static Uri redirectUri(int vuid, Context context, Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || uri.getAuthority() == null
                || uri.getAuthority().startsWith(SandboxConfig.AUTHORITY_PREFIX)) {
            return uri;
        }
        if (context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null) {
            return uri;
        }
        return ContentProviderProxy.buildProxyUri(vuid, uri.getAuthority(), uri);
    }

    /**
     * Rewrites the intent's data, stream extra and clip data URIs in place and lets the receiver
     * read them.
     */
    public static void redirectIntent(int vuid, Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            Uri redirected = redirectUri(vuid, context, data);
            if (redirected != data) {
                intent.setDataAndType(redirected, intent.getType());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            Uri redirected = redirectUri(vuid, context, (Uri) stream);
            if (redirected != stream) {
                intent.putExtra(Intent.EXTRA_STREAM, redirected);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
            ClipData clip = intent.getClipData();
            ClipData out = null;
            for (int i = 0; i < clip.getItemCount(); i++) {
                ClipData.Item item = clip.getItemAt(i);
                Uri redirected = redirectUri(vuid, context, item.getUri());
                if (redirected != item.getUri()) {
                    item = new ClipData.Item(item.getText(), item.getIntent(), redirected);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (out == null) {
                    out = new ClipData(clip.getDescription(), item);
                } else {
                    out.addItem(item);
                }
            }
            intent.setClipData(out);
        }
    }

    /**
     * Keeps an implicit intent on the outside package the sandbox resolved it to.
     */
    public static void redirectForPackage(String packageName, Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null && intent.getSelector() == null) {
            intent.setPackage(packageName);
        }
    }
}
