package com.ixtatec.assistant;

import java.util.List;

/**
 * One video type the video plugin found on a page (key) with its stream urls in play order.
 */
public class KeyValueItem {
    private String key;
    private List<String> values;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
