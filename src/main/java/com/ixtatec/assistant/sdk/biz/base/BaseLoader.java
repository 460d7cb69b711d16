package com.ixtatec.assistant.sdk.biz.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader whose subclasses fetch one result in loadInBackground. Loading starts each time the
 * loader is started.
 */
public abstract class BaseLoader extends AsyncTaskLoader<Object> {

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
