package com.ixtatec.assistant;

import android.content.ContentValues;

import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.core.SandboxManager;

/**
 * The badge writers of the launcher providers a sandboxed app writes to. Each reads the row in
 * its launcher's format and hands the count to the sandbox as the package's message count, so
 * nothing reaches the real launcher.
 */
public class VdexFile {

    private static void update(String packageName, String className, Integer count) {
        if (packageName != null && count != null) {
            SandboxManager.getInstance().updateMessageCount(SandboxClient.getVuid(), packageName, className, count);
        }
    }

    /**
     * Huawei's launcher: package, class and badgecount (badgenumber in its own inserts).
     */
    public static class LegacyBadgeWriter implements RowWriter {
        @Override
        public void write(ContentValues values) {
            Integer count = values.getAsInteger("badgecount");
            update(values.getAsString("package"), values.getAsString("class"),
                    count != null ? count : values.getAsInteger("badgenumber"));
        }
    }

    /**
     * Samsung's badge provider: package, class and badgecount.
     */
    public static class PackageBadgeWriter implements RowWriter {
        @Override
        public void write(ContentValues values) {
            update(values.getAsString("package"), values.getAsString("class"), values.getAsInteger("badgecount"));
        }
    }

    /**
     * TeslaUnread: tag "package/class" and count.
     */
    public static class TagBadgeWriter implements RowWriter {
        @Override
        public void write(ContentValues values) {
            String tag = values.getAsString("tag");
            if (tag != null) {
                int slash = tag.indexOf('/');
                update(slash < 0 ? tag : tag.substring(0, slash), slash < 0 ? null : tag.substring(slash + 1),
                        values.getAsInteger("count"));
            }
        }
    }
}
