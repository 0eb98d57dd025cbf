// Stands in for the Sigmob ad SDK (not served): the splash callbacks.
package com.sigmob.windad.Splash;

public interface WindSplashADListener {
    void onSplashAdClicked();
    void onSplashClosed();
}
