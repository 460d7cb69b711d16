package com.ixtatec.assistant.sdk.biz.basemainstart;

import com.ixtatec.assistant.GameConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The games the box serves: the paid game and its free edition.
 */
public class GameConfigManager {
    private static final List<GameResourceInfo> gameResources = Collections.unmodifiableList(Arrays.asList(
            new GameResourceInfo(GameConstants.GAME_PACKAGE_NAME),
            new GameResourceInfo("com.and.games505.Terraria")));

    public static List<GameResourceInfo> getGameResources() {
        return gameResources;
    }
}
