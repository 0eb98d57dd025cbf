package com.cynetor.ad.listener;

/**
 * Told when the app an ad downloaded has been installed.
 */
public interface AppInstallListener {
    void onInstalled(String packageName);
}
