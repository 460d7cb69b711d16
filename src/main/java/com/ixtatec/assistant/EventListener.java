/*
 * Callback that receives an event name and its string parameters from EventLogger.logEvent.
 */
package com.ixtatec.assistant;

import java.util.Map;

public interface EventListener {
    void onEvent(String s, Map<String, String> map);
}
