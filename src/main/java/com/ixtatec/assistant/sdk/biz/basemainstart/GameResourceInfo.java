package com.ixtatec.assistant.sdk.biz.basemainstart;

/**
 * One game the box serves.
 */
public class GameResourceInfo {
    private final String gamePkgName;

    public GameResourceInfo(String gamePkgName) {
        this.gamePkgName = gamePkgName;
    }

    public String getGamePkgName() {
        return gamePkgName;
    }
}
