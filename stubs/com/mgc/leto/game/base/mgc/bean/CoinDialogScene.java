// Stand-in for the mini-game SDK's coin dialog scenes (host program, not served).
package com.mgc.leto.game.base.mgc.bean;

public enum CoinDialogScene {
    COIN_FLOAT_REDPAKET,
}
