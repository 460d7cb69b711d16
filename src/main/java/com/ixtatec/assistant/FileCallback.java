/*
 * Callback for receiving a produced file, a failure, and completion.
 */
package com.ixtatec.assistant;

import java.io.File;

public interface FileCallback {
    void onSuccess(File file);

    void onError(Throwable t);

    void onComplete();
}
