/*
 * Holds two process-wide static maps keyed by URL: the DownloadThread for each URL and a per-URL
 * Boolean flag.
 */
package com.galnetra.download;

import java.util.HashMap;

public class DownloadEngine {
    public static HashMap<String, DownloadThread> downloadUrl = new HashMap<String, DownloadThread>();
    public static HashMap<String, Boolean> isDownload = new HashMap<String, Boolean>();
}
