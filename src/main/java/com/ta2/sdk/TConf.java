/*
 * Holds the game, channel and CPS ids that parseConf reads from the Properties returned by
 * TPluginSupport.getConfigProperties.
 */
package com.ta2.sdk;

import android.app.Activity;

import java.util.Properties;

/**
 * Ids of the game, the channel and the CPS partner, read once from the app's config in onCreate.
 * A missing key leaves its value "".
 */
class TConf {
    private String gameId = "";       //游戏的Id
    private String channelId = "";    //渠道的Id
    private String cpsId = "";        //CPS的Id

    /**
     * Until this runs, the getters return "". Calling it again rereads and replaces all three
     * values.
     */
    public void parseConf(Activity activity) {
        // Relies on a non-null Properties result.
        Properties properties = TPluginSupport.getConfigProperties(activity);
        gameId = properties.getProperty("game_id", "");
        channelId = properties.getProperty("channel_id", "");
        cpsId = properties.getProperty("cps_id", "");
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCpsId() {
        return cpsId;
    }
}
