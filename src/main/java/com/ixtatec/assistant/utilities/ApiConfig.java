package com.ixtatec.assistant.utilities;

/**
 * Where the backend is. The base URL is a setting: the system property "box.api.base" gives it,
 * else the backend on this machine; a test may assign BASE_URL itself.
 */
public class ApiConfig {
    public static String BASE_URL = System.getProperty("box.api.base", "http://127.0.0.1:8080");
}
