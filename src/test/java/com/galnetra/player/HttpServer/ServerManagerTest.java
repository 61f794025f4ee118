package com.galnetra.player.HttpServer;

import static org.junit.Assert.*;

import android.net.Uri;

import com.galnetra.AppHost;
import com.galnetra.config.IDatas;
import com.galnetra.player.play.PlayAction;
import com.galnetra.stub.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

	/** The server Main starts hands the player a local file over http, as C3dvplayer names it, and counts what it sent. */
	@Test
	public void servesALocalFileAndCountsItsBytes() throws Exception {
		AppHost.launch("loc");
		ServerManager server = PlayAction.serverManager;
		byte[] whole = Files.readAllBytes(new File("stubs/data/video/sample.3dv").toPath());
		File file = new File(Files.createTempDirectory("ab").toFile(), "海 Ocean #1.3dv");
		Files.write(file.toPath(), whole);
		String url = "http://127.0.0.1:" + server.Port() + "/" + Uri.encode(file.getPath());

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertArrayEquals(whole, conn.getInputStream().readAllBytes());
		assertTrue(AppHost.until(() -> server.DownloadByte() == whole.length));
		assertEquals(whole.length, server.HeadByte());

		// A seek: the player asks for the rest from a byte on.
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Range", "bytes=1000-");
		assertEquals(206, conn.getResponseCode());
		assertEquals("bytes 1000-" + (whole.length - 1) + "/" + whole.length, conn.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), conn.getInputStream().readAllBytes());
		assertEquals(whole.length, server.HeadByte());

		// An online .3dv is relayed from its server with the player's Range; the count starts again.
		StubServer stub = StubServer.start();
		try {
			conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.Port() + "/"
					+ Uri.encode(IDatas.WebService.VIDEO_PATH + "sample.3dv")).openConnection();
			conn.setRequestProperty("Range", "bytes=1000-");
			assertEquals(206, conn.getResponseCode());
			assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), conn.getInputStream().readAllBytes());
			assertTrue(AppHost.until(() -> server.DownloadByte() == whole.length - 1000));
			assertEquals(whole.length, server.HeadByte());
		} finally {
			stub.stop();
		}
	}
}
