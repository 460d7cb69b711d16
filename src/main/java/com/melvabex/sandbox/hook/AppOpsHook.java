package com.melvabex.sandbox.hook;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.Process;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxRules;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.c.client.SandboxClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AppOpsHook extends ServiceProxyHandler {
    protected AppOpsHook(Context customContext, IInterface product) {
        super(customContext, product, Context.APP_OPS_SERVICE);
    }

    @Override // com.melvabex.sandbox.hook.ServiceProxyHandler, com.melvabex.sandbox.hook.InterfaceProxyHandler
    protected final boolean isEnabled() {
        return true;
    }

    @Override // com.melvabex.sandbox.hook.ServiceProxyHandler
    protected final void registerHooks() {
        this.hooks.put("checkOperation", new OpCheckHook(1, 0));
        this.hooks.put("noteOperation", new OpCheckHook(1, 0));
        this.hooks.put("getOpsForPackage", new OpCheckHook(0, -1));
        this.hooks.put("setMode", new OpCheckHook(1, -1));
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.hooks.put("startOperation", new OpCheckHook(1, 0));
            this.hooks.put("finishOperation", new OpCheckHook(1, 0));
            return;
        }
        this.hooks.put("startOperation", new OpCheckHook(2, 1));
        this.hooks.put("finishOperation", new OpCheckHook(2, 1));
        this.hooks.put("checkPackage", new OpCheckHook(0, -1));
        this.hooks.put("checkAudioOperation", new OpCheckHook(2, 0));
        this.hooks.put("noteProxyOperation", new ProxyNoteHook((byte) 0));
    }

    final class OpCheckHook extends MethodHook2 {
        private int opIndex = -1;
        private int uidIndex;

        public OpCheckHook(int uidIndex, int opIndex) {
            this.uidIndex = uidIndex;
            this.opIndex = opIndex;
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            int intConstant;
            if (arg == null || arg.length <= this.uidIndex + 1 || !(arg[this.uidIndex] instanceof Integer) || !(arg[this.uidIndex + 1] instanceof String)) {
                return super.beforeInvoke(proxy, method, arg, context);
            }
            String packageName = (String) arg[this.uidIndex + 1];
            if (PackageManagerProxy.getInstance().hasPackage(packageName)) {
                // Present the call as coming from the host app
                arg[this.uidIndex] = Integer.valueOf(Process.myUid());
                arg[this.uidIndex + 1] = SandboxClient.getHostPackage();
                boolean initPackageRestricted = !SandboxRules.allowedPackages.contains(SandboxClient.getInitPackage());
                boolean contains = SandboxRules.allowedPackages.contains(packageName);
                if (initPackageRestricted && contains) {
                    setResult(2);
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.opIndex >= 0 && (arg[this.opIndex] instanceof Integer) && AppOpsHook.getIntConstant(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW") == (intConstant = ((Integer) arg[this.opIndex]).intValue())) {
                    return super.beforeInvoke(proxy, method, arg, context);
                } else {
                    setResult(0);
                    return true;
                }
            } else if (TextUtils.equals(SandboxClient.getCorePackage(), packageName) || TextUtils.equals(SandboxClient.getHostPackage(), packageName)) {
                setResult(0);
                return true;
            } else {
                return super.beforeInvoke(proxy, method, arg, context);
            }
        }
    }

    final class ProxyNoteHook extends MethodHook2 {
        private ProxyNoteHook() {
        }

        ProxyNoteHook(byte b) {
            this();
        }

        @Override // com.melvabex.sandbox.hook.MethodHook2
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arg, Context context) {
            setResult(0);
            return true;
        }
    }

    public static int getIntConstant(Class clazz, String field) {
        int i;
        try {
            Field declaredField = clazz.getDeclaredField(field);
            declaredField.setAccessible(true);
            i = Integer.valueOf(declaredField.getInt(null)).intValue();
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }
}
