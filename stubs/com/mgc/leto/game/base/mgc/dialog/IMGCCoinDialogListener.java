// Stand-in for the mini-game SDK's coin dialog listener (host program, not served).
package com.mgc.leto.game.base.mgc.dialog;

public interface IMGCCoinDialogListener {
    void onExit(boolean isMGCActive, int coinAdded);
}
