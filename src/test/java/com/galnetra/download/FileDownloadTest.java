/*
 * Checks that a download recorded as partly done carries on from its stored size and ends with the
 * whole file. The test writes the first 1500 bytes of sample.mp4 into the app's files and inserts
 * a matching "loading" row into the download table. It then builds Main's download list and
 * presses the first row's button. Finally it polls the row until its state starts with "success"
 * and compares the saved file with the source bytes.
 */
package com.galnetra.download;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.galnetra.AppHost;
import com.galnetra.activity.Main;
import com.galnetra.player.R;
import com.galnetra.stub.StubServer;
import com.galnetra.tools.DateBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	/** A YouTube download left half done in an earlier run goes on from its row's size (format 18: sample.mp4) when its button is pressed. */
	@Test
	public void downloadLeftHalfDoneResumesFromItsRow() throws Exception {
		StubServer server = StubServer.start();
		try {
			Main main = AppHost.launch("loc");
			byte[] whole = Files.readAllBytes(new File("stubs/data/video/sample.mp4").toPath());
			File saved = new File(main.getFilesDir(), "Half.mp4");
			// Only 1500 bytes are written, the same as the row's downloadSize, so the file matches
			// the source only if the rest is appended from that point.
			Files.write(saved.toPath(), Arrays.copyOf(whole, 1500));
			String url = "youtube://Yt3dOcean01";
			DateBase.getDb().execSQL("insert into download(taskState,fileSize,downloadSize,url,savePath,date) values(?,?,?,?,?,?)",
					new Object[] { "loading", whole.length, 1500, url, saved.getPath(), "2012-06-01 10:00:00" });
			main.initDownload(null, null, false);
			// The pause gives the list time to show the inserted row before button looks up its
			// first child.
			AppHost.idle(500);
			button(main).performClick();
			assertTrue(AppHost.until(() -> row(url).startsWith("success")));
			assertArrayEquals(whole, Files.readAllBytes(saved.toPath()));
		} finally {
			server.stop();
		}
	}

	private static View button(Main main) {
		AppHost.idle(100);
		return ((ListView) main.findViewById(R.id.lv_download)).getChildAt(0).findViewById(R.id.ib_downloadbtn);
	}

	private static String row(String url) {
		try (Cursor c = DateBase.getDb().rawQuery("select taskState, downloadSize from download where url=?", new String[] { url })) {
			// Gives "state size", such as "loading 1500" for the inserted row, or "" when no row
			// has that url, so the wait keeps polling instead of failing.
			return c.moveToFirst() ? c.getString(0) + " " + c.getLong(1) : "";
		}
	}
}
