package com.melvabex.sandbox.hook;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IInterface;

import com.ixtatec.assistant.RowWriter;
import com.ixtatec.assistant.VdexFile;

import java.lang.reflect.Method;

public final class ProviderHook extends ContentProviderHook {
    private RowWriter notifier;

    public ProviderHook(Context customContext, IInterface product, RowWriter notifier) {
        super(customContext, product);
        this.notifier = notifier;
        if (this.notifier instanceof VdexFile.LegacyBadgeWriter) {
            this.hooks.put("call", new BadgeCallHook((byte) 0));
        }
    }

    @Override // com.melvabex.sandbox.hook.InterfaceProxyHandler
    protected final boolean isEnabled() {
        return true;
    }

    @Override // com.melvabex.sandbox.hook.ContentProviderHook
    protected final void registerHooks() {
        super.registerHooks();
        this.hooks.put("insert", new InsertHook((byte) 0));
        this.hooks.put("update", new UpdateHook((byte) 0));
        this.hooks.put("query", new QueryHook((byte) 0));
    }

    final class BadgeCallHook extends MethodHook2 {
        private ProviderHook owner;

        private BadgeCallHook() {
            this.owner = ProviderHook.this;
        }

        BadgeCallHook(byte b) {
            this();
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            if (arg == null || arg.length <= 0 || !(arg[arg.length - 1] instanceof Bundle)) {
                return super.beforeInvoke(proxy, method, arg, context);
            }
            Bundle bundle = (Bundle) arg[arg.length - 1];
            ContentValues contentValues = new ContentValues();
            try {
                contentValues.put("package", bundle.getString("package"));
                contentValues.put("badgecount", Integer.valueOf(bundle.getInt("badgenumber")));
                contentValues.put("class", bundle.getString("class"));
                this.owner.notifier.write(contentValues);
            } catch (Exception e) {
            }
            setResult(new Bundle());
            return true;
        }
    }

    final class InsertHook extends MethodHook2 {
        private MethodHook2 delegate = MethodHook2.passThrough();
        private ProviderHook owner;

        private InsertHook() {
            this.owner = ProviderHook.this;
        }

        InsertHook(byte b) {
            this();
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            this.delegate.beforeInvoke(proxy, method, arg, context);
            if (arg != null && arg.length > 2 && arg[2] != null && (arg[2] instanceof ContentValues)) {
                ContentValues contentValues = (ContentValues) arg[2];
                this.owner.notifier.write(contentValues);
            }
            setResult(null);
            return true;
        }
    }

    final class UpdateHook extends MethodHook2 {
        private UpdateHook() {
        }

        UpdateHook(byte b) {
            this();
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            setResult(1);
            return true;
        }
    }

    final class QueryHook extends MethodHook2 {
        private MethodHook2 delegate = MethodHook2.passThrough();

        private QueryHook() {
        }

        QueryHook(byte b) {
            this();
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            this.delegate.beforeInvoke(proxy, method, arg, context);
            if (arg == null || arg.length < 3) {
                return false;
            }
            String[] defaultColumns = {"_id"};
            String[] projection = (arg[2] == null || !(arg[2] instanceof String[]) || ((String[]) arg[2]).length == 0) ? defaultColumns : (String[]) arg[2];
            setResult(new MatrixCursor(projection, 1));
            return true;
        }
    }
}
