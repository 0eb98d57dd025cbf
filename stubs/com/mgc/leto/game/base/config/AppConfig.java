// Stand-in for the mini-game SDK's game config (host program, not served): the running game.
package com.mgc.leto.game.base.config;

public class AppConfig {
    private final String appId;
    private final int classify;
    private final boolean highCoin;

    public AppConfig(String appId, int classify, boolean highCoin) {
        this.appId = appId;
        this.classify = classify;
        this.highCoin = highCoin;
    }

    public String getAppId() { return appId; }
    public int getClassify() { return classify; }
    public boolean isHighCoin() { return highCoin; }
}
