// Stand-in for the mini-game SDK's statistic event types (host program, not served).
package com.mgc.leto.game.base.statistic;

public enum StatisticEvent {
    LETO_BENEFITS_ENTER_CLICK,
}
