/*
 * Download progress event with the source URL, a progress value and a finished flag.
 */
package net.garletor.garletor.model;

public class AudioDownloadModel {
    public String url;
    public int progress;
    public boolean downFinish;
}
