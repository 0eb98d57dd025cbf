// Stand-in for the mini-game SDK's video ad callback (host program, not served).
package com.mgc.leto.game.base.be;

import com.mgc.leto.game.base.be.bean.LetoAdInfo;

public interface IVideoAdListener extends IAdListener {
    void onVideoStart(LetoAdInfo info);
    void onVideoComplete(LetoAdInfo info);
    void onStimulateSuccess(LetoAdInfo info);
}
