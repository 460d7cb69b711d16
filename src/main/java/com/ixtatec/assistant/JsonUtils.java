package com.ixtatec.assistant;

import com.google.gson.Gson;

/**
 * JSON to bean and back, through Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Parses json into a new instance of type. Null, empty or malformed text gives null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the object's fields as JSON text; null gives "null".
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
