// Stand-in for the mini-game SDK's ad callback (host program, not served).
package com.mgc.leto.game.base.be;

import com.mgc.leto.game.base.be.bean.LetoAdInfo;

public interface IAdListener {
    void onAdLoaded(LetoAdInfo info, int count);
    void onFailed(LetoAdInfo info, String message);
    void onPresent(LetoAdInfo info);
    void onClick(LetoAdInfo info);
    void onDismissed(LetoAdInfo info);
}
