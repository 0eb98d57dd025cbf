// Stand-in for the mini-game SDK's third-party event constants (host program, not served).
package com.mgc.leto.game.base.statistic;

public class ThirdEvent {
    public static final int COIN_FLOAT_TYPE_NEW = 2;
}
