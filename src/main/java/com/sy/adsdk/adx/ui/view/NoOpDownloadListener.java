/*
 * Provides an SYDownloadListenerInner whose callbacks all have empty bodies. AdxFeedAttachView
 * installs it on its action button, so download start, progress, pause, completion, failure and
 * install events change nothing in that strip.
 */
package com.sy.adsdk.adx.ui.view;

import com.sy.adsdk.core.download.SYDownloadListenerInner;
import com.sy.adsdk.core.download.SYDownloadTask;

// Ignores every download event.
public final class NoOpDownloadListener implements SYDownloadListenerInner {

    @Override
    public void onDownloadStart(SYDownloadTask task) {
    }

    @Override
    public void onDownloadUpdate(SYDownloadTask task, long downloadedBytes, long totalBytes) {
    }

    @Override
    public void onDownloadPaused(SYDownloadTask task) {
    }

    @Override
    public void onDownloadCompleted(SYDownloadTask task) {
    }

    @Override
    public void onDownloadFailed(SYDownloadTask task, int errorCode, String errorMessage) {
    }

    @Override
    public void onInstalled(String requestId) {
    }

    @Override
    public void onInstallStart(String requestId) {
    }
}
