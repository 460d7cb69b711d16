/*
 * Callback that receives a single string result.
 */
package com.ixtatec.assistant;

public interface ResultCallback {
    
    public void onResult(String result);
}
