/*
 * Callbacks for a download: content length, percent progress, finished file, or failure.
 */
package net.garletor.garletor.constant;

import java.io.File;

public interface ProgressListener {
    void onProgress(int percent);
    void onContentLength(long length);
    void onFinished(File file);
    void onFailed(String err);
}
