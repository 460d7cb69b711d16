/*
 * Empty activity that runs only the default Activity setup and shows no content of its own.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class InstallActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
