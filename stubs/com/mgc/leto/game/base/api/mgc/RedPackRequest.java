// Stand-in for the mini-game SDK's red-packet dialog request (host program, not served).
package com.mgc.leto.game.base.api.mgc;

import com.mgc.leto.game.base.mgc.bean.CoinDialogScene;
import com.mgc.leto.game.base.mgc.dialog.IMGCCoinDialogListener;

public class RedPackRequest {
    public enum Mode {
        COIN_FLOAT_VIEW_VIDEO,
    }

    public Mode mode;
    public int redPackId;
    public int workflow;
    public CoinDialogScene scene;
    public int coin;
    public int videoRatio;
    public IMGCCoinDialogListener listener;
}
