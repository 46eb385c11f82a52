/*
 * Download callbacks: start with a key, progress updates, success with a file path, or failure.
 */
package com.seldeno.sdk.comm.pi;

public interface OnDownloadListener {
    void onDownloadStart(String key);

    void onDownloading(int progress);

    void onDownloadSuccess(String path);

    void onDownloadFailed();
}
