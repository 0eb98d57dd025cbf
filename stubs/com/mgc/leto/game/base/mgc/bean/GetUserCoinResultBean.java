// Stand-in for the mini-game SDK's user-coin answer (host program, not served).
package com.mgc.leto.game.base.mgc.bean;

public class GetUserCoinResultBean {
}
