/*
 * Drives Main end to end under Robolectric. Each test launches it through AppHost with a stored
 * start page, acts through its dialogs, bottom bar, lists and file browser, then checks visible
 * layouts, stored Values, started intents and files on disk. Videos are written into a per-test
 * temporary folder that scanpath and lastopen point at. tearDown stops StubServer, which only some
 * tests start, and clears the proxy properties the error test sets, so neither reaches later
 * tests.
 */
package com.galnetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.business.FileBrowserHelper;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.stub.StubServer;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.Value;
import com.galnetra.widget.Loc_list;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main's first start, local list, manual open, bottom bars and net error dialog, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MainLocalTest {
	/**
	 * A fresh folder for each test, so scans see only the files that test wrote.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private StubServer server;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Initialised here as well as in AppHost.launch because tests store Values before
		// launching.
		DateBase.Init(RuntimeEnvironment.getApplication());
		root = tmp.getRoot();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void firstStartAsksOnceAndSavesTheChoice() {
		server = StubServer.start();
		Value.newValue("scanpath", "/mnt").set(root.getPath());
		// With "first" stored, Main asks where to begin; the dialog is found by the text of its
		// positive button.
		Main main = AppHost.launch("first");
		press(dialog(main.getString(R.string.local)), DialogInterface.BUTTON_POSITIVE);
		assertEquals("loc", Value.newValue("setup_inwhich", "first").get());
		assertTrue(shown(main, R.id.layout_localvideo));
		// The welcome is over: the empty folder says so in this session already.
		String none = main.getString(R.string.noDataFoundInThePaht);
		assertTrue(AppHost.until(() -> message(none)));
		// The offered upgrade is fetched over https.
		String upgrade = main.getString(R.string.upgradenow);
		// The upgrade offer comes from a background check, so it is polled for.
		assertTrue(AppHost.until(() -> dialog(upgrade) != null));
		press(dialog(upgrade), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
		// restart keeps the stored values, so the saved "loc" must open the local list and ask
		// nothing.
		Main next = restart();
		assertTrue(shown(next, R.id.layout_localvideo));
		assertFalse(shown(next, R.id.layout_videolist));
		// dialog() scans every dialog shown so far, so this also proves the first choice dialog
		// closed.
		assertNull(dialog(main.getString(R.string.local)));

		// Storing "first" again brings the question back; negative saves "net" and opens the
		// gallery.
		main = AppHost.launch("first");
		press(dialog(main.getString(R.string.local)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("net", Value.newValue("setup_inwhich", "first").get());
		assertTrue(shown(main, R.id.layout_videolist));
		assertTrue(shown(restart(), R.id.layout_videolist));

		main = AppHost.launch("first");
		// Cancelling with no button finishes Main; the short idle lets that take effect.
		dialog(main.getString(R.string.local)).cancel();
		AppHost.idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void localListScansRefreshesDeletesAndShowsDownloads() throws IOException {
		// Sizes feed the size column: 2048 bytes read 2.0KB and 100 bytes read 100B; notes.txt is
		// never listed.
		video("a.mp4", 2048);
		video("sub/b.avi", 100);
		video("notes.txt", 10);
		File done = video("dl/d.3dv", 10);
		Value.newValue("scanpath", "/mnt").set(root.getPath());
		// Lets the scan go into sub and dl.
		Value.newValue("scansub", "true").set("true");
		Main main = AppHost.launch("loc");
		Loc_list list = (Loc_list) main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> rows(list).size() == 3));
		assertEquals("[a 2.0KB 00:00:00/--:--:--, b 100B 00:00:00/--:--:--, d 10B 00:00:00/--:--:--]", rows(list).toString());

		video("sub/c.mkv", 5);
		// A file added after the scan appears only on refresh, here third, between b and d.
		main.findViewById(R.id.tv_localvide_refresh).performClick();
		assertTrue(AppHost.until(() -> rows(list).size() == 4));
		assertEquals("c 5B 00:00:00/--:--:--", rows(list).get(2));

		// A real long press: the confirm dialog, and no playback started underneath it.
		AppHost.idle(500);
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The press lands 5 pixels into the first row, and the idle outlasts the long-press
		// timeout by 200 ms, so the long click fires before ACTION_UP.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		AppHost.idle(ViewConfiguration.getLongPressTimeout() + 200);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
		AppHost.idle(500);
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.istodelloc), shadowOf(ask).getMessage());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Confirming deletes a.mp4 on disk and removes its row: four rows become three, with b
		// first.
		assertFalse(new File(root, "a.mp4").exists());
		assertEquals("b", rows(list).get(0).split(" ")[0]);
		assertEquals(3, rows(list).size());

		// Download rows go straight into the table: d finished with 3072 bytes, b still loading.
		DateBase.getDb().execSQL("insert into download values(?,?,?,?,?,?)", new Object[] { "success", 3072, 3072, "http://v.media.example/d", done.getPath(), "" });
		DateBase.getDb().execSQL("insert into download values(?,?,?,?,?,?)", new Object[] { "loading", 10, 1, "http://v.media.example/b", new File(root, "sub/b.avi").getPath(), "" });
		// Only d is listed, sized 3.0KB from the table's 3072 bytes rather than the 10 bytes on
		// disk.
		main.findViewById(R.id.cb_localvideo_download).performClick();
		assertTrue(AppHost.until(() -> rows(list).size() == 1));
		assertEquals("d 3.0KB 00:00:00/--:--:--", rows(list).get(0));
	}

	@Test
	public void manualOpenBrowsesPlaysAndScans() throws IOException {
		video("a.mp4", 10);
		video("notes.txt", 10);
		video("movies/b.avi", 10);
		video("other/x.mp4", 10);
		// The browser opens in the temp root, while the local list scans only other and starts
		// with x alone.
		Value.newValue("lastopen", "/mnt").set(root.getPath());
		Value.newValue("scanpath", "/mnt").set(new File(root, "other").getPath());
		Main main = AppHost.launch("loc");
		Loc_list local = (Loc_list) main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> rows(local).size() == 1));
		bar(main, 1);
		assertTrue(shown(main, R.id.layout_openmanual));
		ListView files = (ListView) main.findViewById(R.id.filebrowser).findViewById(android.R.id.list);
		// Folders come first, then files; notes.txt is left out.
		assertEquals("[movies, other, a.mp4]", names(files).toString());
		assertTrue(FileBrowserHelper.getFileformatByPath(new File(root, "none").getPath(), "mp4").isEmpty());

		// Position 2 is a.mp4: a file tap starts PlayAction with its path and full name in the
		// first videoInfo entry, and position 0.
		files.performItemClick(null, 2, 2);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		List<?> info = (List<?>) play.getSerializableExtra("videoInfo");
		assertEquals(new File(root, "a.mp4").getPath(), ((Map<?, ?>) info.get(0)).get("path"));
		assertEquals("a.mp4", ((Map<?, ?>) info.get(0)).get("name"));
		assertEquals(0, play.getIntExtra("position", -1));

		File movies = new File(root, "movies");
		// Position 0 enters movies, which becomes lastopen.
		files.performItemClick(null, 0, 0);
		assertEquals("[b.avi]", names(files).toString());
		assertEquals(movies.getPath(), Value.newValue("lastopen", "").get());
		// The control tagged "3" goes up one folder, as the listing and lastopen show.
		main.findViewById(R.id.filebrowser).findViewWithTag("3").performClick();
		assertEquals("[movies, other, a.mp4]", names(files).toString());
		assertEquals(root.getPath(), Value.newValue("lastopen", "").get());

		files.performItemClick(null, 0, 0);
		// The control tagged "100000" makes movies the scan path and switches to the local list,
		// which rescans and shows b.
		main.findViewById(R.id.filebrowser).findViewWithTag("100000").performClick();
		assertEquals(movies.getPath(), Value.newValue("scanpath", "").get());
		assertTrue(shown(main, R.id.layout_localvideo));
		assertTrue(AppHost.until(() -> rows(local).toString().startsWith("[b ")));
	}

	@Test
	public void bottomBarsOpenTheirPagesAndBackAsksToExit() {
		server = StubServer.start();
		Main main = AppHost.launch("loc");
		// On the local page, items 0 to 4 open the local list, manual open, history, the gallery
		// and Setup.
		bar(main, 1);
		assertTrue(shown(main, R.id.layout_openmanual));
		bar(main, 2);
		assertTrue(shown(main, R.id.history));
		bar(main, 0);
		assertTrue(shown(main, R.id.layout_localvideo));
		bar(main, 4);
		assertEquals(Setup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		bar(main, 3);
		assertTrue(shown(main, R.id.layout_videolist));
		// The net page brings its own bar: 0 gallery, 1 ranks (reading top), 2 search, 3 history,
		// 4 local list, 5 Setup.
		assertEquals(main.getString(R.string.top), ((TextView) bottom(main).getChildAt(1)).getText());

		bar(main, 1);
		assertTrue(shown(main, R.id.layout_ranklist));
		// The rank tab "time" must not be taken for a gallery category later on.
		((ViewGroup) main.findViewById(R.id.banner_controll_ranklist)).getChildAt(3).performClick();
		AppHost.idle(500);
		bar(main, 2);
		assertTrue(shown(main, R.id.layout_search));
		bar(main, 3);
		assertTrue(shown(main, R.id.history));
		bar(main, 0);
		assertTrue(shown(main, R.id.layout_videolist));
		bar(main, 5);
		assertEquals(Setup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		bar(main, 4);
		assertTrue(shown(main, R.id.layout_localvideo));
		assertEquals(main.getString(R.string.manualopen), ((TextView) bottom(main).getChildAt(1)).getText());
		bar(main, 3);
		assertTrue(shown(main, R.id.layout_videolist));

		// The first back press only shows the to_exit toast; the page stays.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.to_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main, R.id.layout_videolist));
	}

	@Test
	public void netErrorOffersTheLocalListAndTryAgain() throws IOException {
		// Port 0 gives a free port, which is closed again at once, so the proxy points where
		// nothing listens and requests through it fail.
		try (ServerSocket dead = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + dead.getLocalPort());
		}
		Main main = AppHost.launch("loc");
		// The gallery's fetch fails and brings up the tryagain dialog; neutral returns to the
		// local list.
		bar(main, 3);
		press(netError(main), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shown(main, R.id.layout_localvideo));
		assertFalse(shown(main, R.id.layout_videolist));

		// The gallery is tried again, not the rank tab picked last ("time").
		bar(main, 3);
		// Negative stays on the net page, so later indices are the net ones: 1 opens the ranks.
		press(netError(main), DialogInterface.BUTTON_NEGATIVE);
		bar(main, 1);
		press(netError(main), DialogInterface.BUTTON_NEGATIVE);
		((ViewGroup) main.findViewById(R.id.banner_controll_ranklist)).getChildAt(3).performClick();
		press(netError(main), DialogInterface.BUTTON_NEGATIVE);
		// Item 0 returns to the gallery, whose second category fails in turn.
		bar(main, 0);
		((ViewGroup) main.findViewById(R.id.banner_controll)).getChildAt(1).performClick();
		AlertDialog error = netError(main);
		// The server starts only now, so only the positive retry gets answers.
		server = StubServer.start();
		press(error, DialogInterface.BUTTON_POSITIVE);
		// Drawn as the screen would be: the info box then names the centre item, the last of two.
		View gallery = main.findViewById(R.id.netView);
		// The assertion message lists the gallery's texts, which shows what was there on failure.
		assertTrue(texts(gallery).toString(), AppHost.until(() -> {
			gallery.draw(new Canvas(Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888)));
			return texts(gallery).contains("Fireworks 3D");
		}));
	}

	private static AlertDialog netError(Main main) {
		// Waits up to 10 s, as the dialog follows a fetch off the main thread.
		assertTrue(AppHost.until(() -> dialog(main.getString(R.string.tryagain)) != null));
		return dialog(main.getString(R.string.tryagain));
	}

	/** The showing alert whose first button says positive. */
	private static AlertDialog dialog(String positive) {
		// Closed dialogs stay in the list, hence the isShowing check; "" + text turns the button's
		// CharSequence into a String for the comparison.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog
					&& positive.contentEquals("" + ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText()))
				return (AlertDialog) d;
		return null;
	}

	private static boolean message(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && message.contentEquals("" + shadowOf((AlertDialog) d).getMessage()))
				return true;
		return false;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets work posted by the click run before the caller checks.
		AppHost.idle(100);
	}

	private File video(String name, int size) throws IOException {
		// The path is relative to the temp root; the file holds size zero bytes.
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	private static Main restart() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AppHost.idle(4000);
		return main;
	}

	private static boolean shown(Main main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ViewGroup bottom(Main main) {
		return (ViewGroup) main.findViewById(R.id.banner_controll_bottom);
	}

	private static void bar(Main main, int item) {
		bottom(main).getChildAt(item).performClick();
		AppHost.idle(100);
	}

	/** Each row of the local list as "name size times", as the row shows it. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// The list stays empty while no adapter is set, so until() can poll this before the first
		// scan ends.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView builds each row fresh, whether or not it is laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.lv_item_musicName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.lv_item_musicSize)).getText() + " "
					+ ((TextView) row.findViewById(R.id.lv_item_musicTime)).getText());
		}
		return rows;
	}

	private static List<String> names(ListView files) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			names.add("" + files.getAdapter().getItem(i));
		return names;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Keeps empty texts too, unlike OnlineDetailsTest's helper of that name.
		if (view instanceof TextView)
			texts.add("" + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
