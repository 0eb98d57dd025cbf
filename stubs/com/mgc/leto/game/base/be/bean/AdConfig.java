// Stand-in for the mini-game SDK's ad platform config (host program, not served): the ids the
// host hands each ad adapter.
package com.mgc.leto.game.base.be.bean;

public class AdConfig {
    private String app_id;
    private String app_token;
    private String posId;

    public AdConfig(String app_id, String app_token, String posId) {
        this.app_id = app_id;
        this.app_token = app_token;
        this.posId = posId;
    }

    public String getApp_id() { return app_id; }
    public String getApp_token() { return app_token; }
    public String getPosId() { return posId; }
}
