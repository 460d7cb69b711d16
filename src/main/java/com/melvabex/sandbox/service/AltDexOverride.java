package com.melvabex.sandbox.service;

import java.io.Serializable;

/**
 * A dex path the stub processes see rewritten: the raw path, the apk it comes from and the path
 * that stands in for it.
 */
public class AltDexOverride implements Serializable {
    public String rawPath;
    public String sourcePath;
    public String targetPath;
    public String extra;

    public AltDexOverride(String rawPath, String sourcePath, String targetPath, String extra) {
        this.rawPath = rawPath;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.extra = extra;
    }
}
