// Stand-in for the mini-game SDK's container provider (host program, not served).
package com.mgc.leto.game.base.interfaces;

public interface ILetoContainerProvider {
    ILetoContainer getLetoContainer();
}
