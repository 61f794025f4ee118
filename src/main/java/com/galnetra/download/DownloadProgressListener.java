/*
 * Callback receiving the thread's download size each time FileDownload polls it.
 */
package com.galnetra.download;

public interface DownloadProgressListener {
    public void onDownloadSize(long downloadSize);
}
