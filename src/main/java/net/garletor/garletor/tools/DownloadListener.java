/*
 * Callbacks for a download's start length, progress, finished file or failure message.
 */
package net.garletor.garletor.tools;

import java.io.File;

public interface DownloadListener {
    void onStartDownload(long length);
    void onProgress(int currentLength);
    void onFinishDownload(File file);
    void onFail(String errorInfo);
}
