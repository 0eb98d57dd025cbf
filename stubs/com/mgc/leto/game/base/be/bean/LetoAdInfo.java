// Stand-in for the mini-game SDK's ad info (host program, not served): what the host is told
// about a shown ad.
package com.mgc.leto.game.base.be.bean;

public class LetoAdInfo {
    private boolean videoPlayEnd;

    public boolean isVideoPlayEnd() { return videoPlayEnd; }
    public void setVideoPlayEnd(boolean videoPlayEnd) { this.videoPlayEnd = videoPlayEnd; }
}
