package com.cynetor.ad.listener;

/**
 * Progress of an app an ad click downloads.
 */
public interface AppDownloadListener {
    void onDownloadActive(String appName);

    void onDownloadFailed(String appName);

    void onDownloadFinished(String appName);

    void onDownloadPaused(String appName);

    void onInstalled(String appName, String pkgName);

    void onAppOpened();

    void onProgress(float progress);
}
