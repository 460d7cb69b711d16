/*
 * Holds mutable static cache settings with built-in defaults that other code may read or change at
 * run time.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;

public final class CacheConfig {

    // 磁盘缓存是否开启
    public static boolean diskCacheEnabled = true;
    // 内存缓存是否开启
    public static boolean memoryCacheEnabled = true;
    // 文件缓存目录
    public static String cacheDir = null;

    // 缓存文件的大小
    public static int diskCacheSize = 2 * 1024 * 1024;
    // 传输文件的缓存
    public static int bufferSize = 4 * 1024;

    // 支持的最大并发线程数
    public static int threadCount = 10;

    static {
        // Any Throwable while resolving the cache directory is swallowed, leaving cacheDir null.
        try {
            cacheDir = BoxApplication.getInstance().getCacheDir().getAbsolutePath();
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }


}
