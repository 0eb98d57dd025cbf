// Stand-in for the mini-game SDK's game container (host program, not served).
package com.mgc.leto.game.base.interfaces;

import com.mgc.leto.game.base.config.AppConfig;

public interface ILetoContainer {
    AppConfig getAppConfig();
}
