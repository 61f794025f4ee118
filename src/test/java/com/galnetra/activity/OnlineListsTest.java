/*
 * Robolectric tests that drive Main in its "net" mode against a StubServer: the rank list's tabs
 * and their sort order, search with recommended words and history, downloads that are paused,
 * resumed, deleted and restored after a simulated restart, and the alerts shown when the server is
 * down. Every test launches Main through AppHost and reaches views by id or by their visible text.
 * Background loads are awaited with AppHost.until. The download registers of DownloadEngine, the
 * video folder and IDatas.WebService.SPEED_LIMIT are static and outlive a test, so start() and
 * stop() reset them. The private helpers at the end read the lists' rows, which the assertions
 * then compare.
 */
package com.galnetra.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.config.IDatas;
import com.galnetra.download.DownloadEngine;
import com.galnetra.download.DownloadThread;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.stub.StubServer;
import com.galnetra.widget.HistoryTool;
import com.galnetra.widget.Loc_list;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rank list, search, downloads and load failures, from Main against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest {
	/**
	 * Set to null by loadFailures while the server is down, which is why stop() checks it.
	 */
	private StubServer server;

	@Before
	public void start() {
		server = StubServer.start();
		// Storage mounted before the app's folders (IDatas.FileMsg) are first read: they then go under a temp folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs after the storage is mounted, so it empties the same folder the app will write to.
		clean();
	}

	@After
	public void stop() {
		// Null when loadFailures ended with the server stopped.
		if (server != null)
			server.stop();
		// The download tests lower this static limit to 1; restoring it keeps later tests at full
		// speed.
		IDatas.WebService.SPEED_LIMIT = 300;
		clean();
	}

	/** As in a new process: no download threads, an empty video folder. */
	private static void clean() {
		// Both registers are static maps, so threads registered by an earlier test in the same JVM
		// would otherwise still be listed.
		DownloadEngine.downloadUrl.clear();
		DownloadEngine.isDownload.clear();
		// listFiles gives null when the folder does not exist yet, which the loop guard allows;
		// only the folder's direct entries are deleted.
		File[] old = new File(IDatas.FileMsg.DIRECTORY_VIDEO).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
	}

	@Test
	@Config(qualifiers = "zh")
	public void rankListChinese() {
		Main main = AppHost.launch("net");
		ListView lv = rank(main);
		// Each tab is chosen by its localized label. The wait needs all 8 rows, with the eighth
		// named, and column 2 in descending order. Column 2 is compared as numbers except on the
		// time tab, where it is compared as strings.
		for (int tab : new int[] { R.string.hits, R.string.rating, R.string.time, R.string.effect }) {
			click(main, R.id.banner_controll_ranklist, main.getString(tab));
			// The eight movies, the last two from the second page of six.
			assertTrue(main.getString(tab), AppHost.until(() -> lv.getAdapter().getCount() == 8 && !rows(lv).get(7)[0].isEmpty()
					&& descending(column(lv, 2), tab != R.string.time)));
		}
		// Read after the last tab has been chosen, so the name belongs to that tab's order.
		String name = rows(lv).get(7)[0];
		openRow(main, lv, 7, name);
		// The row's own button starts the player without the details page; played() pops the
		// activity it started.
		row(lv, 7).findViewById(R.id.ib_phblistbtn).performClick();
		assertEquals(name, played(main).get("name"));
	}

	@Test
	public void rankListYoutube() {
		Main main = AppHost.launch("net");
		ListView lv = rank(main);
		// The default locale offers three tabs, one fewer than the Chinese list.
		int[] tabs = { R.string.hits, R.string.rating, R.string.time };
		for (int i = 0; i < 3; i++) {
			// Column 1 is compared as text and column 2 as numbers, since descending() is told
			// numeric only when col is 2.
			final int col = i == 2 ? 1 : 2;// time: the published date line
			click(main, R.id.banner_controll_ranklist, main.getString(tabs[i]));
			// The 46 videos, the last six from the second page of 40.
			assertTrue(main.getString(tabs[i]), AppHost.until(() -> lv.getAdapter().getCount() == 46 && !rows(lv).get(45)[0].isEmpty()
					&& descending(column(lv, col), col == 2)));
		}
		// After the loop, the time tab is the selected one, so row 0 is the first in that order.
		openRow(main, lv, 0, "Ocean Waves in 3D");
		// played from the details page: in the play history, not among the favourites
		tap(main, R.id.iv_detalsplaybtn_high);
		String path = played(main).get("path");
		assertNotNull(HistoryTool.findItem(path, true));
		assertNull(HistoryTool.findItem(path, false));
		row(lv, 0).findViewById(R.id.ib_phblistbtn).performClick();
		assertEquals("youtube://Yt3dOcean01:22", played(main).get("path"));
		// Leaving the rank list on its third tab for the local list and back to the net gallery.
		click(main, R.id.banner_controll_bottom, main.getString(R.string.local));
		click(main, R.id.banner_controll_bottom, main.getString(R.string.netplay));
		// The gallery must show again even though the rank list was left on a tab other than the
		// first.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_videolist).getVisibility());
	}

	@Test
	@Config(qualifiers = "zh")
	public void searchChinese() {
		Main main = AppHost.launch("net");
		// Opens the search page; the next two taps choose which kind of content is searched.
		click(main, R.id.banner_controll_bottom, main.getString(R.string.search));
		tap(main, R.id.tv_fenleisearch);
		click(main, R.id.banner_controll_search, main.getString(R.string.pianh));
		ListView lv = (ListView) main.findViewById(R.id.search_listView);
		search(main, "ocean");
		// Exactly one name is expected, so other matches of the other kind must not appear.
		assertEquals(Arrays.asList("Ocean Depths 3D Trailer"), names(lv));
		// A recommended word (the most played movie) searches the trailers too.
		tap(main, R.id.tv_thirdtop);
		GridView gv = (GridView) main.findViewById(R.id.gv_searchRecommend);
		assertTrue(AppHost.until(() -> gv.getAdapter() != null && "Space Station".equals(gv.getAdapter().getItem(0))));
		tapRow(gv, 0);
		assertTrue(AppHost.until(() -> names(lv).equals(Arrays.asList("Space Station Trailer"))));
		// The history holds the typed word; tapping it searches again.
		tap(main, R.id.tv_fouthtop);
		ListView history = (ListView) main.findViewById(R.id.lv_searchHistory);
		// One entry after two searches: the typed word is kept, but the word tapped in the
		// recommendations is not added.
		assertEquals(1, history.getAdapter().getCount());
		tapRow(history, 0);
		assertTrue(AppHost.until(() -> names(lv).equals(Arrays.asList("Ocean Depths 3D Trailer"))));
		openRow(main, lv, 0, "Ocean Depths 3D Trailer");
		// The back key is sent straight to onKeyDown, which returns from the details page to the
		// search page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(main, R.id.tv_fouthtop);
		tap(main, R.id.btn_searchClear);
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void searchYoutube() {
		Main main = AppHost.launch("net");
		click(main, R.id.banner_controll_bottom, main.getString(R.string.search));
		ListView lv = (ListView) main.findViewById(R.id.search_listView);
		// Results after a search that found none, typed or from the history.
		search(main, "zzz");
		// names() returns nothing when the list is hidden or has no adapter, so an empty search
		// may hide the list rather than empty it.
		assertEquals(0, names(lv).size());
		search(main, "night");
		assertEquals(Arrays.asList("Fireworks 3D", "City at Night 3D"), names(lv));
		search(main, "zzz");
		tap(main, R.id.tv_fouthtop);
		ListView history = (ListView) main.findViewById(R.id.lv_searchHistory);
		// After the searches zzz, night and zzz, the expected entry at position 1 is "night".
		assertEquals("night", history.getAdapter().getItem(1));
		tapRow(history, 1);
		assertTrue(AppHost.until(() -> names(lv).equals(Arrays.asList("Fireworks 3D", "City at Night 3D"))));
		// Choosing a history entry closes the history list over the results.
		assertNotEquals(View.VISIBLE, history.getVisibility());
		openRow(main, lv, 1, "City at Night 3D");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(main, R.id.tv_thirdtop);
		GridView gv = (GridView) main.findViewById(R.id.gv_searchRecommend);
		// The recommended words come from the server; the test only requires that searching for
		// the first word finds a name equal to it.
		assertTrue(AppHost.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0));
		String word = (String) gv.getAdapter().getItem(0);
		tapRow(gv, 0);
		assertTrue(word, AppHost.until(() -> names(lv).contains(word)));
	}

	@Test
	@Config(qualifiers = "zh")
	public void downloadsChinese() throws Exception {
		Main main = AppHost.launch("net");
		ListView lv = rank(main), dl = (ListView) main.findViewById(R.id.lv_download);
		IDatas.WebService.SPEED_LIMIT = 1;// a guest's download slowed to 1 KB/s, to be watched and paused
		download(main, lv, 2, "Ocean Depths 3D");
		assertTrue(AppHost.until(() -> percent(dl, 0) > 0));
		row(dl, 0).findViewById(R.id.ib_downloadbtn).performClick();// pause
		// Bytes already in flight may still land after the pause, so the first reading is taken
		// only after 1.5 s. The second reading, 2 s later, must match it exactly (delta 0).
		pause(1500);
		float paused = percent(dl, 0);
		pause(2000);
		assertEquals(paused, percent(dl, 0), 0);
		row(dl, 0).findViewById(R.id.ib_downloadbtn).performClick();// continue
		assertTrue(AppHost.until(() -> main.getString(R.string.downloadsuccess).equals(ShadowToast.getTextOfLatestToast())));
		// A finished download leaves the download list.
		assertEquals(0, dl.getAdapter().getCount());
		// The saved file is named after the title plus ".3dv". The restart test shows the same
		// naming even when the served file is an mp4.
		assertWhole("sample.3dv", "Ocean Depths 3D.3dv");
		// A second one (no high definition: the normal one), paused, then deleted with its file.
		click(main, R.id.banner_controll_bottom, main.getString(R.string.top));
		download(main, lv, 1, "Forest Walk");
		assertTrue(AppHost.until(() -> percent(dl, 0) > 0));
		row(dl, 0).findViewById(R.id.ib_downloadbtn).performClick();
		File forest = new File(IDatas.FileMsg.DIRECTORY_VIDEO, "Forest Walk.3dv");
		assertTrue(forest.exists());
		// BUTTON_NEUTRAL removes both the record and the partly written file. BUTTON_POSITIVE, in
		// the restart test, removes only the record.
		longPress(dl, 0, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, dl.getAdapter().getCount());
		assertFalse(forest.exists());
		// The finished one in the local list's downloads.
		click(main, R.id.banner_controll_bottom, main.getString(R.string.local));
		// Switches the local list to its downloads view, which holds only the finished file.
		main.findViewById(R.id.cb_localvideo_download).performClick();
		Loc_list loc = (Loc_list) main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> loc.getList().size() == 1 && "Ocean Depths 3D.3dv".equals(loc.getList().get(0).get("name"))));
	}

	@Test
	public void downloadsAfterRestart() throws Exception {
		Main main = AppHost.launch("net");
		ListView lv = rank(main), dl = (ListView) main.findViewById(R.id.lv_download);
		IDatas.WebService.SPEED_LIMIT = 1;
		download(main, lv, 0, "Fireworks 3D");
		assertTrue(AppHost.until(() -> percent(dl, 0) > 0));
		row(dl, 0).findViewById(R.id.ib_downloadbtn).performClick();
		click(main, R.id.banner_controll_bottom, main.getString(R.string.top));
		download(main, lv, 1, "Robot Dance 3D");
		assertTrue(AppHost.until(() -> percent(dl, 1) > 0));
		row(dl, 1).findViewById(R.id.ib_downloadbtn).performClick();
		// After this the list again holds one row, so the repeated download of the same title is
		// once more row 1.
		longPress(dl, 1, DialogInterface.BUTTON_POSITIVE);// the record only
		assertTrue(new File(IDatas.FileMsg.DIRECTORY_VIDEO, "Robot Dance 3D.3dv").exists());
		click(main, R.id.banner_controll_bottom, main.getString(R.string.top));
		download(main, lv, 1, "Robot Dance 3D");// again, then deleted with its file
		assertTrue(AppHost.until(() -> percent(dl, 1) > 0));
		row(dl, 1).findViewById(R.id.ib_downloadbtn).performClick();
		longPress(dl, 1, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(new File(IDatas.FileMsg.DIRECTORY_VIDEO, "Robot Dance 3D.3dv").exists());
		pause(1500);
		// The paused percent of Fireworks is read once its thread has settled, to be compared
		// after the restart.
		float paused = percent(dl, 0);
		// The process ends: its threads stop and the registers empty; the table stays.
		for (DownloadThread t : DownloadEngine.downloadUrl.values())
			if (t != null)
				t.stopDownload();
		// Gives the stopped threads time to end before the registers are cleared.
		pause(1500);
		DownloadEngine.downloadUrl.clear();
		DownloadEngine.isDownload.clear();

		Main again = AppHost.launch("net");
		click(again, R.id.banner_controll_bottom, again.getString(R.string.setup));
		Setup setup = AppHost.next(again, Setup.class);
		ListView rows = setup.getListView();
		// Setup's row 6 sets the result that makes Main open its download page, as
		// downloadRowOpensMainDownloadPage checks.
		tapRow(rows, 6);
		// The result is handed to Main by hand, since the finished Setup does not deliver it here.
		shadowOf(again).receiveResult(setup.getIntent(), shadowOf(setup).getResultCode(), null);
		AppHost.idle(100);
		ListView dl2 = (ListView) again.findViewById(R.id.lv_download);
		// Only the paused Fireworks record survives; both Robot Dance records were removed before
		// the restart.
		assertEquals(1, dl2.getAdapter().getCount());
		assertEquals("Fireworks 3D", text(row(dl2, 0), R.id.tv_download_title));
		// The percent comes back from what was stored, not from a running thread.
		assertEquals(paused, percent(dl2, 0), 0);
		row(dl2, 0).findViewById(R.id.ib_downloadbtn).performClick();
		assertTrue(AppHost.until(() -> again.getString(R.string.downloadsuccess).equals(ShadowToast.getTextOfLatestToast())));
		// Equal bytes show that resuming appended to the part already saved instead of starting
		// over or leaving a gap.
		assertWhole("sample.mp4", "Fireworks 3D.3dv");
	}

	@Test
	@Config(qualifiers = "zh")
	public void loadFailures() {
		// The server is stopped before Main starts, so the gallery's first load fails.
		server.stop();
		// Nulled so stop() skips it unless the test starts the server again.
		server = null;
		Main main = AppHost.launch("net");
		AlertDialog gallery = nextAlert(null, main.getString(R.string.nodatainser));
		gallery.dismiss();
		click(main, R.id.banner_controll_bottom, main.getString(R.string.top));
		// The previous alert is excluded, so this must be a second alert, raised by the rank
		// page's own load.
		AlertDialog rank = nextAlert(gallery, main.getString(R.string.nodatainser));
		// Try again with the server back.
		server = StubServer.start();
		// The alert's positive button retries the rank load, now against the restarted server.
		rank.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView lv = (ListView) main.findViewById(R.id.listView_ranklist);
		assertTrue(AppHost.until(() -> lv.getAdapter().getCount() == 8));
		server.stop();
		server = null;
		tapRow(lv, 0);
		nextAlert(rank, main.getString(R.string.nodatainser));
		// A failed details load leaves the details page hidden.
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.layout_content).getVisibility());
		click(main, R.id.banner_controll_bottom, main.getString(R.string.search));
		// Remembered so that the search failure must raise a new alert, not match this one.
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		search(main, "ocean");
		nextAlert(details, main.getString(R.string.nodatesearched));
	}

	/** The rank page, its first tab loaded. */
	private static ListView rank(Main main) {
		click(main, R.id.banner_controll_bottom, main.getString(R.string.top));
		ListView lv = (ListView) main.findViewById(R.id.listView_ranklist);
		// Waits for the first row's name as well as the row count, so callers start with filled
		// rows.
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && !rows(lv).get(0)[0].isEmpty()));
		return lv;
	}

	/** Taps a row; its details page shows with the row's name as title. */
	private static void openRow(Main main, ListView lv, int i, String name) {
		tapRow(lv, i);
		assertTrue(AppHost.until(() -> main.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE));
		// find() searches the details banner for a TextView whose text is exactly the row's name.
		assertNotNull(find(main.findViewById(R.id.banner_controll_content), name));
	}

	/** Opens a rank row's details and taps "download": the download page lists it last. */
	private static void download(Main main, ListView lv, int i, String name) {
		openRow(main, lv, i, name);
		main.findViewById(R.id.iv_detalsplaybtn_download).performClick();
		AppHost.idle(100);
		ListView dl = (ListView) main.findViewById(R.id.lv_download);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_download).getVisibility());
		// The new download is expected as the last row, after any earlier ones.
		assertEquals(name, text(row(dl, dl.getAdapter().getCount() - 1), R.id.tv_download_title));
	}

	private static void longPress(ListView lv, int i, int button) {
		// Calls the long-click listener directly, with the position as id, instead of simulating a
		// touch.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppHost.idle(100);
	}

	/** Types the word and searches, until the progress box closes. */
	private static void search(Main main, String word) {
		// Recording the last progress box first makes the wait require a new one. Otherwise an
		// older box that has already closed would end the wait at once.
		Dialog before = progress();
		((TextView) main.findViewById(R.id.et_search)).setText(word);
		main.findViewById(R.id.btn_search).performClick();
		assertTrue(AppHost.until(() -> progress() != before && !progress().isShowing()));
	}

	private static Dialog progress() {
		Dialog last = null;
		// Keeps the last ProgressDialog in the order shown; null if none was shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				last = d;
		return last;
	}

	/** The item PlayAction was started with. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> played(Main main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), intent.getComponent().getClassName());
		return ((List<Map<String, String>>) intent.getSerializableExtra("videoInfo")).get(0);
	}

	/** A showing alert other than previous (and no progress box), with this message (a Main's late update notice may come meanwhile). */
	private static AlertDialog nextAlert(AlertDialog previous, String message) {
		// A one-slot array, because a lambda can only assign through an effectively final
		// reference.
		AlertDialog[] found = new AlertDialog[1];
		assertTrue(AppHost.until(() -> {
			// Every poll rescans all dialogs shown so far and keeps the last match. The "" +
			// prefix turns a null message into the text "null" instead of throwing.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d != previous && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& message.equals("" + shadowOf((AlertDialog) d).getMessage()))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		}));
		return found[0];
	}

	private static void assertWhole(String served, String saved) throws Exception {
		// The served file is read from stubs/data/video, relative to the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/video", served).toPath()),
				Files.readAllBytes(new File(IDatas.FileMsg.DIRECTORY_VIDEO, saved).toPath()));
	}

	/** Lets the background run for this long, the looper with it. */
	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Polling through AppHost.until runs the looper while real time passes, so background
		// threads progress; its return value does not matter here.
		AppHost.until(() -> System.currentTimeMillis() >= end);
	}

	private static float percent(ListView dl, int i) {
		// A text such as "12.5%" becomes 12.5.
		return Float.parseFloat(text(row(dl, i), R.id.tv_download_sp).replace("%", ""));
	}

	private static void tap(Main main, int id) {
		main.findViewById(id).performClick();
		AppHost.idle(100);
	}

	private static void click(Main main, int root, String text) {
		View v = find(main.findViewById(root), text);
		// The missing text is the failure message, naming which label was not found.
		assertNotNull(text, v);
		v.performClick();
		AppHost.idle(100);
	}

	private static View find(View v, String text) {
		// Depth-first, in child order: the first TextView whose whole text equals the argument
		// wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The loop runs only for a ViewGroup; other views end the search at themselves.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private static void tapRow(AdapterView<?> v, int i) {
		// The row view comes fresh from the adapter, not from the screen, and the position doubles
		// as the id.
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
		AppHost.idle(100);
	}

	private static View row(ListView lv, int i) {
		// With no view to reuse, each call builds a new row from the adapter's current data.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Each row: name, its third line (year or date, or rating) and fourth (order value). */
	private static List<String[]> rows(ListView lv) {
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = row(lv, i);
			rows.add(new String[] { text(row, R.id.lv_search_musicName), text(row, R.id.lv_search_musicTime), text(row, R.id.lv_search_details) });
		}
		return rows;
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// A list without an adapter or not visible counts as empty, so results hidden after a
		// failed search are not read.
		for (int i = 0; lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++)
			names.add(text(row(lv, i), R.id.lv_search_musicName));
		return names;
	}

	/** A column's values, without a "label : " in front. */
	private static List<String> column(ListView lv, int col) {
		List<String> values = new ArrayList<String>();
		for (String[] r : rows(lv))
			values.add(r[col].substring(r[col].indexOf(" : ") < 0 ? 0 : r[col].indexOf(" : ") + 3));
		return values;
	}

	private static boolean descending(List<String> values, boolean numeric) {
		// Equal neighbours pass, an empty value fails, and the first value is never checked for
		// emptiness. As numbers ["10","9"] passes and ["9","10"] fails. As strings ["9","10"]
		// passes, because "9" sorts after "10".
		for (int i = 1; i < values.size(); i++)
			if (values.get(i).isEmpty() || (numeric ? Double.parseDouble(values.get(i - 1)) < Double.parseDouble(values.get(i))
					: values.get(i - 1).compareTo(values.get(i)) < 0))
				return false;
		return true;
	}

	private static String text(View row, int id) {
		// Throws if the row has no TextView with this id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
