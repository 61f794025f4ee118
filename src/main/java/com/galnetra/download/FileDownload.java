/*
 * Starts or resumes a download for a URL. The constructor looks up the URL in the download table
 * to recover a saved path and offset, or inserts a new row when none is found. It then starts a
 * DownloadThread and registers it in DownloadEngine.downloadUrl. Because construction already
 * starts the transfer, download() only observes it: it polls the thread once a second and reports
 * the size to a listener.
 */
package com.galnetra.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnetra.tools.DateBase;

import java.io.File;
import java.io.Serializable;

public class FileDownload implements Serializable {

    protected long downloadSize;

    DownloadThread download;

    public FileDownload(String urlstr, String localfile, boolean isPlay) {
        Cursor cs = null;
        long startPos = 0;
        try {
            // If the query throws, cs stays null, and the code falls through to inserting a new
            // row below.
            cs = DateBase.getDb().rawQuery(
                    "select savePath, downloadSize from download where url = ?",
                    new String[] { urlstr });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String theLocalFile = null;
        if (cs != null && cs.moveToNext()) {
            // Resume case: the saved path replaces the localfile argument, and the stored
            // downloadSize becomes the start offset.
            startPos = cs.getLong(1);
            theLocalFile = cs.getString(0);
        } else {
            theLocalFile = localfile;
            ContentValues values = new ContentValues();
            values.put("url", urlstr);
            values.put("savePath", localfile);
            DateBase.getDb().insert("download", null, values);
        }
        if (cs != null)
            cs.close();

        String fileDir = null;
        String fileName = theLocalFile;

        // Splits on the last separator, e.g. a/b/c.mp4 gives directory a/b and name c.mp4. A path
        // without a separator leaves fileDir null and uses the whole string as the name.
        if (theLocalFile != null && theLocalFile.contains(File.separator)) {

            fileDir = theLocalFile.substring(0,
                    theLocalFile.lastIndexOf(File.separator));
            fileName = theLocalFile.substring(theLocalFile
                    .lastIndexOf(File.separator) + 1);
        }

        download = new DownloadThread(urlstr, fileDir, fileName, startPos,
                isPlay);
        download.start();
        // HashMap.put replaces any earlier thread stored under the same urlstr.
        DownloadEngine.downloadUrl.put(urlstr, download);
    }

    public void download(DownloadProgressListener listener) {

        boolean keepPolling = true;
        // Runs at least once and checks every second, continuing while the state is ok or pause. A
        // paused download therefore holds the calling thread here, and an interrupt is swallowed.
        // The listener still receives one final size after polling stops.
        while (keepPolling) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            keepPolling = false;
            if ("ok".equals(download.getDownloadState())
                    || "pause".equals(download.getDownloadState())) {
                keepPolling = true;
            }
            if (listener != null) {
                listener.onDownloadSize(download.getDownloadSize());
            }
        }

    }

    public long getFileSize() {
        return download.getFileSize();
    }

}
