/*
 * Drives PlayAction under Robolectric through subtitles, local .3dv playback and network videos.
 * Each test starts from the server, mounted external storage and settings database set up in up.
 * It then writes files under that storage, or builds an intent from the server's info answer, and
 * opens the player with start, which makes the surface and answers the mobile-data tip. at
 * advances playback while refreshing the screen, and cue reads the subtitle text being shown.
 * Every opened player is kept in plays so that down can pause each one before the server stops.
 */
package com.galnetra.player.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.activity.Main;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.player.play.subtitles3d.BmpUtils;
import com.galnetra.stub.StubServer;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.GetJson;
import com.galnetra.tools.NetUtils;
import com.galnetra.tools.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Subtitles (the folder's .srt, delay, add, online search), .3dv files through the app's local
 * server, and network videos from the details page, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleStreamTest {
	private StubServer server;
	private File sdcard;
	/**
	 * Each PlayAction that start or the YouTube test opens is added here, so down can pause it; a
	 * player left out would keep its threads running after the test.
	 */
	private final ArrayList<PlayAction> plays = new ArrayList<PlayAction>();

	@Before
	public void up() {
		// This has to run before any screen makes a request, because starting the server is what
		// sets the http.proxyHost and http.proxyPort properties that route every request to it.
		server = StubServer.start();
		// Storage is reported as mounted before any screen starts; sdcard becomes the root against
		// which write resolves every file name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdcard = Environment.getExternalStorageDirectory();
		// The Value settings written below (scanpath, setup_tohint) live in this database, so it
		// is opened before any of them is set.
		DateBase.Init(RuntimeEnvironment.getApplication());
	}

	/** The system's part: each player screen goes to the background, which stops its threads. */
	@After
	public void down() {
		for (PlayAction play : plays)
			play.onPause();
		// Stopping the server also clears the proxy properties, so the next test's server gets a
		// fresh port and empty in-memory counters.
		server.stop();
	}

	@Test
	public void folderSubtitleShowsItsCuesAndTheDelayMovesThem() throws Exception {
		// The file holds cues at 1–2 s and 5–6 s (see srt) and shares its base name with
		// movies/Ocean.mp4, which the local list plays.
		write("3dvplayer/srt/Ocean.srt", srt("First cue", "Second cue"));
		// from Main's local list, whose rows name no kind (the history page's say "video")
		PlayAction play = oceanFromTheLocalList();

		// 1200 ms is inside the first cue; 2200 ms is past its 2000 ms end, so nothing is shown.
		at(play, 1200);
		assertEquals("First cue", cue(play));
		at(play, 2200);
		assertEquals("", cue(play));
		// Menu item 0 opens the delay dialog.
		menu(play, 0);
		AlertDialog delay = (AlertDialog) latest(play);
		// Minus on a field counted as 0 gives -500 (below), so one step is 500; two pluses and one
		// minus from an opening value of 0 therefore leave 500.
		delay.findViewById(R.id.btn_plus).performClick();
		delay.findViewById(R.id.btn_plus).performClick();
		delay.findViewById(R.id.btn_mulus).performClick();
		assertEquals("500", ((TextView) delay.findViewById(R.id.et_delay)).getText().toString());
		TextView field = delay.findViewById(R.id.et_delay);
		field.setText(" -"); // no number yet: counts as 0
		delay.findViewById(R.id.btn_mulus).performClick();
		assertEquals("-500", field.getText().toString());
		field.setText("500"); // typed, then OK
		// With a 500 ms delay the second cue moves from 5000–6000 to 5500–6500, so it is absent at
		// 5200 and shown at 5600.
		delay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		at(play, 5200);
		assertEquals("", cue(play));
		at(play, 5600);
		assertEquals("Second cue", cue(play));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCueOfSeveralLinesFitsItsPicture() {
		// "WWWW" is wider than "iiiiiii", which has more bytes; "gjpqy" reaches below its baseline
		Bitmap bmp = BmpUtils.getBitmapByString("WWWW\niiiiiii\ngjpqy", 35, Typeface.DEFAULT);
		// The same 35-unit size measures the widest line in pixels. "iiiiiii" has more characters,
		// so a width taken from character count would be too narrow.
		Paint paint = new Paint();
		paint.setTextSize(35);
		assertTrue(bmp.getWidth() >= paint.measureText("WWWW"));
		// A fully transparent bottom row means the descenders of "gjpqy" end inside the picture
		// rather than being cut off at its edge.
		for (int x = 0; x < bmp.getWidth(); x++)
			assertEquals(0, Color.alpha(bmp.getPixel(x, bmp.getHeight() - 1)));
	}

	@Test
	public void addsABrowsedSubtitleAndOneFoundOnline() throws Exception {
		// This file lies outside the scan folder and does not share Ocean's name, so it can only
		// be reached through the browse list.
		File mine = write("Subs/Mine.srt", srt("Mine first", "Mine second"));
		PlayAction play = oceanFromTheLocalList();

		// Menu item 1 is the add-subtitle dialog; its browse list is walked folder by folder until
		// the file's full path fills et_subtitle.
		menu(play, 1);
		AlertDialog add = (AlertDialog) latest(play);
		add.findViewById(R.id.btn_broswersub).performClick();
		ListView files = add.findViewById(R.id.lv_subtitle);
		click(files, "Subs");
		click(files, "Mine.srt");
		assertEquals(mine.getPath(), ((TextView) add.findViewById(R.id.et_subtitle)).getText().toString());
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		at(play, 1200);
		assertEquals("Mine first", cue(play));

		// Menu item 2 searches online, and its list dialog appears only after the server answers,
		// so the test waits for a dialog that contains lv_load_subtitles.
		menu(play, 2);
		assertTrue(AppHost.until(() -> latest(play) != null && latest(play).findViewById(R.id.lv_load_subtitles) != null));
		Dialog found = latest(play);
		ListView names = found.findViewById(R.id.lv_load_subtitles);
		// The server's subtitle answer for "Ocean.mp4" is searched as "ocean" and holds two names
		// here; the second is the English file.
		assertEquals(2, names.getAdapter().getCount());
		String second = ((TextView) names.getAdapter().getView(1, null, names).findViewById(R.id.tv_name)).getText().toString();
		assertTrue(second, second.endsWith("ocean_en.srt"));
		// Loading a row asks for confirmation; OK on that dialog starts the download.
		names.getAdapter().getView(1, null, names).findViewById(R.id.btn_load).performClick();
		((AlertDialog) latest(play)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download finishes asynchronously, so the screen is refreshed on each poll until the
		// downloaded cue appears.
		assertTrue(AppHost.until(() -> {
			play.updateUI();
			return "Light fades below thirty metres.".equals(cue(play));
		}));
	}

	@Test
	public void h264ThreeDvPlaysThroughTheLocalServer() throws Exception {
		// A zeroed clip with the sps bytes at offset 100 carries the H.264 header the player looks
		// for; Flat.3dv, written all zeros, has none.
		byte[] clip = new byte[3000];
		byte[] sps = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e };
		System.arraycopy(sps, 0, clip, 100, sps.length);
		File file = write("movies/Clip.3dv", clip);
		write("movies/Flat.3dv", new byte[5000]);
		// Pointing the scan path at movies makes Main list both files; item 0 is Clip, as the
		// 3000-byte counts below confirm.
		Value.newValue("scanpath", "/mnt").set(file.getParent());
		Main main = AppHost.launch("loc");
		ListView lv = main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getCount() > 0));
		shadowOf(lv).performItemClick(0);
		PlayAction play = start(null, main);

		assertFalse(play.mMediaPlayer_3dv.IsSysPlayer());
		// serverManager is static. Head and download counts equal to the clip's 3000 bytes show
		// that the local server read the whole file.
		assertEquals(clip.length, PlayAction.serverManager.HeadByte());
		assertEquals(clip.length, PlayAction.serverManager.DownloadByte());
		assertTrue(play.is3D);
		at(play, 1500);
		// At 1500 ms the clock shows whole seconds, so 1.5 s reads 00:00:01.
		assertEquals("00:00:01", ((TextView) play.findViewById(R.id.tv_videoTimeNow)).getText().toString());
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// without an H.264 header the file goes to the native player by its path, not through the server
		shadowOf(lv).performItemClick(1);
		PlayAction flat = start(null, main);
		assertFalse(flat.mMediaPlayer_3dv.IsSysPlayer());
		// The static counts still hold Clip's 3000 rather than Flat's 5000, which shows that Flat
		// never went through the server.
		assertEquals(clip.length, PlayAction.serverManager.HeadByte());
	}

	@Test
	public void netVideoFromTheDetailsPage() throws Exception {
		// A one-element array lets details hand back the item's playtimes.
		String[] playtimes = new String[1];
		Intent normal = details("101", 1, playtimes);
		String url = IDatas.WebService.VIDEO_PATH + "sample.mp4";
		// Only the normal-quality URL gets a 60 s duration; any other source gets no media info.
		ShadowMediaPlayer.setMediaInfoProvider(s -> s.equals(DataSource.toDataSource(url)) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
		PlayAction play = start(normal, null);
		assertTrue(play.mMediaPlayer_3dv.IsSysPlayer());
		assertEquals(play.getString(R.string.definitionNormal), ((TextView) play.findViewById(R.id.iv_definition)).getText().toString());
		int before = Integer.parseInt(playtimes[0]);
		// Starting playback sends a click that the server adds to playtimes. The info answer is
		// polled until the count has risen by one, because the click may arrive after the player
		// starts.
		assertTrue(AppHost.until(() -> {
			details("101", 1, playtimes);
			return Integer.parseInt(playtimes[0]) == before + 1;
		}));
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// 102 is "sample.3dv|NULL|sample.mp4", started on low; high, chosen in the player, is
		// sample.3dv: relayed by the app's local server from the video host
		PlayAction high = start(details("102", 2, playtimes), null);
		high.findViewById(R.id.iv_definition).performClick();
		// The definition popup's view with id 0 chooses high quality, which switches the player to
		// sample.3dv.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(0).performClick();
		assertTrue(AppHost.until(() -> high.mMediaPlayer_3dv != null && !high.mMediaPlayer_3dv.IsSysPlayer() && high.mMediaPlayer_3dv.isPlaying()));
		assertEquals(high.getString(R.string.definitionHigh), ((TextView) high.findViewById(R.id.iv_definition)).getText().toString());
		assertFalse(high.mMediaPlayer_3dv.IsSysPlayer());
		// The path is relative to the working directory, the same root the server's data folder
		// uses.
		long size = new File("stubs/data/video/sample.3dv").length();
		assertEquals(size, PlayAction.serverManager.HeadByte());
		assertEquals(size, PlayAction.serverManager.DownloadByte());
		ProgressBar loading = high.findViewById(R.id.loading_pro);
		// Progress reaches 100 only once the local server has relayed the whole file.
		assertTrue(AppHost.until(() -> loading.getProgress() == 100));
		TextView speed = high.findViewById(R.id.tv_videodownload);
		assertTrue(speed.getText().toString(), speed.getText().toString().matches("\\d+kb/s"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void netVideoLoadsItsChineseCaptionInChinese() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With wifi connected, start shows no mobile-data tip, which the null dialog then
		// confirms.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// on wifi: no mobile-data tip
		PlayAction play = start(details("101", 1, new String[1]), null);
		assertEquals(null, latest(play));
		// net cues are shown 6 s late
		at(play, 7200);
		assertEquals("我们离开海面。", cue(play));
	}

	@Test
	public void youtubeVideoTheServerDoesNotKnowFailsAfterThreeRetries() {
		// as the details page (ContentPage.playYoutube) starts a feed entry that YouTube no longer has
		HashMap<String, String> hm = new HashMap<String, String>();
		// The server's stream map knows no such video id, so every attempt to play it fails.
		hm.put("id", "Yt3dGone99");
		hm.put("path", "youtube://Yt3dGone99:22");
		hm.put("kind", "youtube");
		hm.put("name", "Gone 3D");
		hm.put("size", "");
		ArrayList<HashMap<String, String>> videoInfo = new ArrayList<HashMap<String, String>>();
		videoInfo.add(hm);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAction.class);
		intent.putExtra("videoInfo", (Serializable) videoInfo);
		intent.putExtra("position", 0);
		intent.putExtra("isFromNet", true);
		// This is stored before the screen is built. start is not used here, because it waits for
		// playback that never begins.
		Value.newValue("setup_tohint", "yes").set("no");
		PlayAction play = Robolectric.buildActivity(PlayAction.class, intent).setup().get();
		plays.add(play);
		surface(play);
		assertTrue(AppHost.until(() -> play.getString(R.string.retry_to_play).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.until(() -> play.isFinishing()));
		assertEquals(play.getString(R.string.failuretoplay), ShadowToast.getTextOfLatestToast());
		// Three retry toasts and the final failure toast make four.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(sdcard, name);
		// Parent folders are created so that nested names such as movies/Clip.3dv can be written
		// on the fresh storage.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private static byte[] srt(String first, String second) {
		// Two cues separated by CRLF: the first from 1 s to 2 s, the second from 5 s to 6 s.
		return ("1\r\n00:00:01,000 --> 00:00:02,000\r\n" + first + "\r\n\r\n2\r\n00:00:05,000 --> 00:00:06,000\r\n" + second + "\r\n")
				.getBytes();
	}

	/** The intent as the details page (ContentPage.play) builds it from the stand-in's mod=info answer. */
	private static Intent details(String mid, int which, String[] playtimes) {
		GetJson getjson = new GetJson();
		// The info answer must arrive; otherwise the test fails here before building an intent.
		assertTrue(getjson.getNetData(IDatas.WebService.API_ROOT_PATH + "mod=info&mid=" + mid + "&mark=video"));
		playtimes[0] = getjson.getStr(0, "playtimes");
		String address = getjson.getStr(0, "address");
		// The address holds |-separated paths; which indexes them, and relative entries are
		// prefixed with DUMMY_VIDEO_PATH.
		String path = address.split("\\|")[which];
		if (!path.startsWith("http://"))
			path = IDatas.WebService.DUMMY_VIDEO_PATH + path;
		HashMap<String, String> hm = getjson.getItem(0);
		hm.put("id", mid);
		hm.put("path", path);
		hm.put("address", address);
		hm.put("kind", "video");
		ArrayList<HashMap<String, String>> videoInfo = new ArrayList<HashMap<String, String>>();
		videoInfo.add(hm);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAction.class);
		intent.putExtra("videoInfo", (Serializable) videoInfo);
		intent.putExtra("position", 0);
		intent.putExtra("which", which);
		intent.putExtra("isFromNet", true);
		return intent;
	}

	/** movies/Ocean.mp4 (a minute long) in the scan folder, played from Main's local list. */
	private PlayAction oceanFromTheLocalList() throws Exception {
		// The file's content does not matter: the media info provider set below gives every source
		// 60 s.
		write("movies/Ocean.mp4", new byte[1024]);
		Value.newValue("scanpath", "/mnt").set(new File(sdcard, "movies").getPath());
		Main main = AppHost.launch("loc");
		// The provider is set after Main launches but before the row is clicked, so it is in place
		// when the player opens the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ListView lv = main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getCount() > 0));
		shadowOf(lv).performItemClick(0);
		return start(null, main);
	}

	/** PlayAction from the intent (or the one main started), its surface made; the mobile-data tip answered. */
	private PlayAction start(Intent intent, Main main) {
		// When Main is given, the player it started is taken instead of a new one being built from
		// the intent.
		PlayAction play = main != null ? AppHost.next(main, PlayAction.class) : Robolectric.buildActivity(PlayAction.class, intent).setup().get();
		plays.add(play);
		surface(play);
		// The mobile-data tip appears only for network videos when wifi is not available; it must
		// be accepted before playback starts.
		if (play.isFromNet && !NetUtils.isWifiAvailable(play)) {
			assertTrue(AppHost.until(() -> latest(play) != null));
			AlertDialog tip = (AlertDialog) latest(play);
			assertTrue(tip.findViewById(R.id.cb_flowtip) != null);
			tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Every caller relies on playback already running when start returns.
		assertTrue(AppHost.until(() -> play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying()));
		return play;
	}

	/** The host makes the video surface (as a device does once the window shows). */
	private static void surface(PlayAction play) {
		SurfaceView sv = play.findViewById(R.id.surfaceView);
		// Every callback registered on the fake holder is called, because nothing else here
		// creates the surface.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(sv.getHolder());
	}

	/** Lets playback run to ms (the screen brought up to date at each step, as the app's 100 ms timer does). */
	private static void at(PlayAction play, int ms) {
		// The seek bar's progress is compared directly with ms, so it counts milliseconds. The
		// test keeps refreshing the screen until progress reaches the target.
		assertTrue(AppHost.until(() -> {
			play.updateUI();
			return play.seekBar_video.getProgress() >= ms;
		}));
	}

	/** The subtitle text PlayAction draws into tv_srt_3d. */
	private static String cue(PlayAction play) {
		try {
			// preSub is private, so it is read by reflection; renaming it turns every cue check
			// into a RuntimeException.
			Field f = PlayAction.class.getDeclaredField("preSub");
			f.setAccessible(true);
			return (String) f.get(play);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A long press in the middle of the picture, then the subtitle menu's item. */
	private static void menu(PlayAction play, int item) {
		// A press held 600 ms at the screen's horizontal middle, 100 px down, counts as a long
		// press and opens the subtitle menu, which is the latest dialog when clicked.
		View v = play.findViewById(R.id.layout_surfaceview);
		float x = play.getWindowManager().getDefaultDisplay().getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		AppHost.idle(600);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 100, 0));
		shadowOf((AlertDialog) latest(play)).clickOnItem(item);
	}

	/** The last dialog this screen showed (a Main of this or an earlier test may show its update notice meanwhile). */
	private static Dialog latest(Activity screen) {
		// Dialogs are matched by their base context because another screen's dialogs can show in
		// between; the last match wins, and null means none.
		Dialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (((ContextWrapper) d.getContext()).getBaseContext() == screen)
				last = d;
		return last;
	}

	private static void click(ListView lv, String name) {
		// Items are compared with equals against the name, so the adapter must hold Strings. A
		// name that is not listed fails the test with an AssertionError.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(name + " not listed");
	}
}
