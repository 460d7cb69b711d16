package com.ixtatec.assistant.sdk.biz.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader whose subclasses fetch one result in loadInBackground. Loading starts each time the
 * loader is started. Raw, so that callbacks can take it as a loader of the type they read.
 */
public abstract class BaseLoader extends AsyncTaskLoader {

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
