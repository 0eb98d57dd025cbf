// Stand-in for the mini-game SDK's component entry (host program, not served).
package com.mgc.leto.game.base;

public class LetoComponent {
    /** Whether the host runs the new game centre; this host always does. */
    public static boolean supportNewGameCenter() {
        return true;
    }
}
