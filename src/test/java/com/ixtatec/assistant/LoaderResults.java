package com.ixtatec.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.Loader;

/** Waits for a loader's own load, the one its constructor starts, as the screens receive it. */
public final class LoaderResults {

    private LoaderResults() {
    }

    /** The result the loader delivers, within 10 seconds. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Loader loader) {
        final Object[] result = {null, null};
        loader.registerListener(0, (Loader.OnLoadCompleteListener) (l, data) -> {
            result[0] = data;
            result[1] = Boolean.TRUE;
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[1] == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (T) result[0];
    }
}
