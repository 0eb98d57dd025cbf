// Stand-in for the mini-game SDK's EventBus event (host program, not served): coin data changed.
package com.mgc.leto.game.base.event;

public class DataRefreshEvent {
}
