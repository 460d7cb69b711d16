package com.ixtatec.assistant;

import android.content.ContentValues;

/**
 * Takes one row a sandboxed app writes to a launcher's badge provider.
 */
public interface RowWriter {

    void write(ContentValues values);
}
