// Stand-in for the mini-game SDK's game-exit listener (host program, not served).
package com.mgc.leto.game.base.interfaces;

public interface ILetoExitListener {
    /** The game ended; timeAdded is the play time (ms) the coin float credits. */
    void onExit(long timeAdded);
}
