/*
 * Robolectric tests of Setup's rows, each opened from Main's bottom bar through openSetup, and of
 * what Main, LoginAct, FolderBrowser, Feedback and PlayAction then do with the stored values.
 * Values are read back through Value.newValue(key, def).get() and HistoryTool, and dialogs are
 * found among all dialogs shown so far by their text or by a view id. Child screens' results are
 * passed on by hand with receiveResult, from FolderBrowser to Setup and from Setup to Main. Every
 * player started through play() is kept in plays so stop() can pause it. setupCtl holds the
 * controller of the latest Setup, which lets a test pause and resume it to refresh its rows.
 */
package com.galnetra.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.stub.StubServer;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.Value;
import com.galnetra.widget.HistoryTool;
import com.galnetra.widget.HorizontalControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Setup's rows, opened from Main's bottom bar, and what the rest of the program does with them. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	private StubServer server;
	/**
	 * Set by openSetup; pausing and resuming it makes Setup reread the sign-in state after
	 * LoginAct closes.
	 */
	private ActivityController<Setup> setupCtl;
	private final File sd = Environment.getExternalStorageDirectory();
	/**
	 * Filled by play(); stop() pauses each entry.
	 */
	private final List<PlayAction> plays = new ArrayList<PlayAction>();

	@Before
	public void start() {
		server = StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The system's part: each player screen goes to the background, which stops its threads. */
	@After
	public void stop() {
		for (PlayAction play : plays)
			ReflectionHelpers.callInstanceMethod(play, "onPause");
		// Not null-checked: no test in this class clears server.
		server.stop();
	}

	private static void bar(Main main, int item) {
		((HorizontalControl) main.findViewById(R.id.banner_controll_bottom)).getChildAt(item).performClick();
		AppHost.idle(100);
	}

	/** Main's local bar: item 4 opens Setup. */
	private Setup openSetup(Main main) {
		bar(main, 4);
		// Builds Setup from the intent Main started and runs it through its whole start-up with
		// setup().
		setupCtl = Robolectric.buildActivity(Setup.class, shadowOf(main).getNextStartedActivity()).setup();
		return setupCtl.get();
	}

	private static void row(Setup setup, int position) {
		ListView list = setup.getListView();
		// Clicks a fresh row view from the adapter, with the position as id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle(100);
	}

	private static String rowText(Setup setup, int position) {
		ListView list = setup.getListView();
		View v = list.getAdapter().getView(position, null, list);
		// Gives "title|content", for example "Log out|alice is logged in".
		return ((TextView) v.findViewById(R.id.tv_setup_title)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.tv_setup_content)).getText();
	}

	/** Setup's result handed to Main, as the system does when Setup finishes. */
	private static void backTo(Main main, Setup setup) {
		// Setup must already be finishing; its result code goes to Main with no data.
		assertTrue(setup.isFinishing());
		shadowOf(main).receiveResult(setup.getIntent(), shadowOf(setup).getResultCode(), null);
		AppHost.idle(100);
	}

	private static String text(AlertDialog d) {
		// Missing title or message show as "null" in the joined text.
		StringBuilder text = new StringBuilder(shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage());
		// Only list dialogs have a list view; the items follow the title and message.
		for (int k = 0; d.getListView() != null && k < d.getListView().getCount(); k++)
			text.append("|").append(d.getListView().getAdapter().getItem(k));
		return text.toString();
	}

	/** The last dialog shown whose texts hold this text, or whose view has this id (start-up dialogs come at any time). */
	private static AlertDialog dialog(Object key) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back. An Integer key matches a dialog holding a view
		// with that id; any other key is matched as text.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i) instanceof AlertDialog && (key instanceof Integer ? all.get(i).findViewById((Integer) key) != null
					: text((AlertDialog) all.get(i)).contains((String) key)))
				return (AlertDialog) all.get(i);
		return null;
	}

	/** How many dialogs shown so far held this text. */
	private static int shown(String text) {
		return shown(null, text);
	}

	/** The same, of this screen only (when not null): a screen of an earlier test may still get late answers. */
	private static int shown(Activity owner, String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && (owner == null || ((ContextWrapper) d.getContext()).getBaseContext() == owner)
					&& text((AlertDialog) d).contains(text))
				n++;
		return n;
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		AppHost.idle(100);
	}

	/** A drag of the bar to this position, as the user makes it (fromUser true). */
	private static void slide(SeekBar bar, int progress) {
		Bundle b = new Bundle();
		// The accessibility setProgress action takes a float value.
		b.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
		bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, b);
	}

	private static float brightness(android.app.Activity a) {
		return a.getWindow().getAttributes().screenBrightness;
	}

	private static <T> T stored(String key, T def) {
		// The default's type decides the type returned: 0f reads a float, 0 an int, "" a string.
		return Value.newValue(key, def).get();
	}

	private File video(String name) throws Exception {
		File f = new File(sd, "movies/" + name);
		// mkdirs makes any subfolder in the name, such as "sub/b.mp4".
		f.getParentFile().mkdirs();
		// Files.copy throws if the target exists, so each name can be made only once per test.
		Files.copy(new File("stubs/data/video/sample.mp4").toPath(), f.toPath());
		return f;
	}

	/** A local clip recorded in the history as PlayAction records it. */
	private static void played(File clip, String timenow) {
		// The first argument true puts the entry in the history rather than the favourites;
		// timenow is the play position, which hintSwitchesAndPlayPositionObeyed expects the player
		// to resume from.
		HistoryTool.addItem(true, clip.getName(), "4096", timenow, "00:01:00", clip.getPath(), "", "", "", "loc", "video", "");
	}

	/** The history page's row tapped, the player started on its surface. */
	private PlayAction play(Main main, int position) {
		ListView lv = (ListView) main.findViewById(R.id.lv_list_latest);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		PlayAction play = AppHost.next(main, PlayAction.class);
		plays.add(play);
		SurfaceView sv = (SurfaceView) play.findViewById(R.id.surfaceView);
		// Each callback gets surfaceCreated, since the fake surface does not create itself; the
		// player starts only then.
		for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(sv.getHolder());
		// The player must be playing before the test goes on.
		assertTrue(AppHost.until(() -> play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying()));
		return play;
	}

	/** Types a name and password, presses the button and waits for the answer (a text, or the screen closing). */
	private static void signIn(LoginAct login, String name, String password, int button, int answer) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(name);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(button).performClick();
		TextView info = (TextView) login.findViewById(R.id.tv_bottom_info);
		// The wait ends either when the screen closes or when the expected text shows under the
		// form.
		assertTrue(AppHost.until(() -> login.isFinishing() || info.getText().toString().equals(login.getString(answer))));
		// On success the answer comes as a toast instead of the form's text.
		if (login.isFinishing())
			assertEquals(login.getString(answer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInWrongNameOrPasswordSignOutRegisterGuest() {
		Setup setup = openSetup(AppHost.launch("loc"));
		row(setup, 0);
		LoginAct login = AppHost.next(setup, LoginAct.class);
		signIn(login, "alice", "nope", R.id.btn_login, R.string.wrongpwd);
		signIn(login, "nobody", "alice123", R.id.btn_login, R.string.notexistname);
		signIn(login, "alice", "alice123", R.id.btn_login, R.string.loginsuccesshint);
		assertTrue(login.isFinishing());
		// Pausing and resuming Setup makes it reread the sign-in state for row 0.
		setupCtl.pause().resume();
		assertEquals("Log out|alice is logged in", rowText(setup, 0));

		row(setup, 0);// signs out
		assertEquals(setup.getString(R.string.quitsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("Log in|" + setup.getString(R.string.logincnliticontent), rowText(setup, 0));
		assertFalse(LoginAct.isLogin());

		row(setup, 0);
		LoginAct register = AppHost.next(setup, LoginAct.class);
		signIn(register, "alice", "other", R.id.iv_login_regist, R.string.existname);
		signIn(register, "carol", "pw1", R.id.iv_login_regist, R.string.registersuccess);
		assertTrue(register.isFinishing());
		setupCtl.pause().resume();
		assertEquals("Log out|carol is logged in", rowText(setup, 0));

		// The first click signs carol out; the second opens LoginAct again.
		row(setup, 0);
		row(setup, 0);
		LoginAct guest = AppHost.next(setup, LoginAct.class);
		guest.findViewById(R.id.iv_login_guest).performClick();
		AppHost.idle(100);
		assertTrue(guest.isFinishing());
		assertEquals(guest.getString(R.string.guestloginsuccess), ShadowToast.getTextOfLatestToast());
		// A guest sign-in closes the screen but does not count as signed in.
		assertFalse(LoginAct.isLogin());
	}

	@Test
	public void videoSettingsKeptAndApplied() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// A proximity sensor with a range of 5 is registered before Main launches, so the player
		// later finds it.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(sm).addSensor(proximity);
		Main main = AppHost.launch("loc");
		Setup setup = openSetup(main);
		row(setup, 1);
		AlertDialog d = dialog(R.id.seekbar_set_alpha);
		SeekBar alpha = (SeekBar) d.findViewById(R.id.seekbar_set_alpha);
		// The dialog opens at 80.
		assertEquals(80, alpha.getProgress());
		slide(alpha, 50);// applied and kept as it moves
		// Progress 50 gives brightness 0.5, applied to Setup's own window and stored at once.
		assertEquals(0.5f, brightness(setup), 0.001);
		assertEquals(0.5f, stored("setup_brightness", 0f), 0.001);
		slide(alpha, 3);// below the 10 % floor
		assertEquals(10, alpha.getProgress());
		assertEquals("10", ((TextView) d.findViewById(R.id.tv_value_alpha)).getText().toString());
		slide((SeekBar) d.findViewById(R.id.seekbar_set_contrast), 60);
		SeekBar menudur = (SeekBar) d.findViewById(R.id.seekbar_set_menudur);
		assertEquals(1, menudur.getProgress());// the stored 2 s
		slide(menudur, 4);
		// Tapping the row turns the proximity pause off and stores "no" at once, before OK.
		d.findViewById(R.id.filp_mute_layout).performClick();
		assertEquals("no", stored("setup_sensor", ""));
		press(d, DialogInterface.BUTTON_POSITIVE);
		// The stored brightness is the 10 % floor, 0.1, not the 0.5 from the first move.
		assertEquals(0.1f, stored("setup_brightness", 0f), 0.001);
		assertEquals(0.1f, brightness(setup), 0.001);
		// Contrast progress 60 is stored as 0.6.
		assertEquals(0.6f, stored("setup_contrast", 0f), 0.001);
		assertEquals(5, (int) stored("setup_menudur", 0));
		row(setup, 1);// shown again as kept
		assertEquals(4, ((SeekBar) dialog(R.id.seekbar_set_menudur).findViewById(R.id.seekbar_set_menudur)).getProgress());
		assertFalse(((CheckBox) dialog(R.id.filp_mute).findViewById(R.id.filp_mute)).isChecked());

		Main next = AppHost.launch("loc");// Main and the player apply it
		assertEquals(0.1f, brightness(next), 0.001);
		played(video("clip.mp4"), "00:00:00");
		bar(next, 2);// history
		PlayAction play = play(next, 0);
		assertEquals(0.1f, brightness(play), 0.001);
		// A reading of 0, below the range of 5, is sent to every listener.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertTrue(play.mMediaPlayer_3dv.isPlaying());// the pause switch is off
		// Changed in the store while the player runs; the next event pauses it, so the setting is
		// read at each event.
		Value.newValue("setup_sensor", "").set("yes");
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertFalse(play.mMediaPlayer_3dv.isPlaying());
	}

	@Test
	public void scanFolderChosenAndRescanned() throws Exception {
		video("a.mp4");
		video("sub/b.mp4");
		new File(sd, "old").mkdirs();
		DateBase.Init(RuntimeEnvironment.getApplication());
		Value.newValue("scanpath", "").set(new File(sd, "old").getPath());
		Main main = AppHost.launch("loc");
		ListView local = (ListView) main.findViewById(R.id.lv_localvideo);
		// Gives the start-up scan time to finish before the count is read.
		AppHost.idle(1000);
		assertEquals(0, local.getCount());
		Setup setup = openSetup(main);
		row(setup, 2);
		// Setup asks the folder browser to choose folders only.
		assertTrue(shadowOf(setup).peekNextStartedActivity().getBooleanExtra("isJustFolder", false));
		FolderBrowser fb = AppHost.next(setup, FolderBrowser.class);
		fb.findViewById(R.id.Folderbrowser).findViewWithTag("3").performClick();// up to the parent
		ListView folders = (ListView) fb.findViewById(R.id.Folderbrowser).findViewById(android.R.id.list);
		int i = 0;
		// Walks the list until the "movies" entry; it assumes one exists.
		while (!"movies".equals(folders.getAdapter().getItem(i)))
			i++;
		folders.performItemClick(null, i, i);
		fb.findViewById(R.id.layout_chosesubscan).performClick();
		shadowOf(dialog(fb.getString(R.string.choseScanSub))).clickOnItem(1);// without subfolders
		fb.findViewById(R.id.Folderbrowser).findViewWithTag("100000").performClick();// scan this folder
		assertTrue(fb.isFinishing());
		// The chosen folder is stored when the browser finishes.
		assertEquals(new File(sd, "movies").getPath(), stored("scanpath", ""));
		shadowOf(setup).receiveResult(fb.getIntent(), shadowOf(fb).getResultCode(), null);
		// Given FolderBrowser's result, Setup finishes with result code 111, which Main then acts
		// on.
		assertEquals(111, shadowOf(setup).getResultCode());
		backTo(main, setup);
		assertTrue(AppHost.until(() -> local.getCount() > 0));
		// After the first row appears, the count is checked again 500 ms later, so a late second
		// row would be seen.
		AppHost.idle(500);
		// Only a.mp4 counts: sub/b.mp4 lies in a subfolder, which the scan now skips.
		assertEquals(1, local.getCount());
		assertEquals("false", stored("scansub", ""));
	}

	@Test
	public void subtitleDelaySizeAndPositionKeptAndRead() throws Exception {
		Main main = AppHost.launch("loc");
		Setup setup = openSetup(main);
		row(setup, 3);
		// The list dialog is found by its "Subtitle delay" entry; entry 1 opens the delay editor.
		shadowOf(dialog("Subtitle delay")).clickOnItem(1);
		AlertDialog d = dialog(R.id.et_delay);
		EditText delay = (EditText) d.findViewById(R.id.et_delay);
		assertEquals("0", delay.getText().toString());
		d.findViewById(R.id.btn_plus).performClick();
		d.findViewById(R.id.btn_plus).performClick();
		d.findViewById(R.id.btn_mulus).performClick();
		// 0 plus one step, plus one step, minus one step gives 500, so each step is 500.
		assertEquals("500", delay.getText().toString());
		delay.setText(" -");// no number: counts as 0
		d.findViewById(R.id.btn_plus).performClick();
		assertEquals("500", delay.getText().toString());
		delay.setText("1200");// typed, then OK
		press(d, DialogInterface.BUTTON_POSITIVE);
		// The typed text, not the last step result, is what OK stores.
		assertEquals(1200, (int) stored("setup_captionDelay", 0));

		row(setup, 3);
		shadowOf(dialog("Subtitle delay")).clickOnItem(2);
		d = dialog(R.id.seekbar_set_textsize);
		SeekBar size = (SeekBar) d.findViewById(R.id.seekbar_set_textsize), outin = (SeekBar) d.findViewById(R.id.seekbar_set_outin);
		assertEquals(3, size.getProgress());// 32
		assertEquals(13, outin.getProgress());// 4
		slide(size, 4);
		slide(outin, 16);
		// The bars end at 5 and 15, not where they were dragged. By the pairs 3→32 and 5→36 the
		// size is 26 + 2 × progress. By 13→4 and 15→6 the position is progress − 9.
		assertEquals(5, size.getProgress());
		assertEquals(15, outin.getProgress());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(36, (int) stored("setup_textsize", 0));
		assertEquals(6, (int) stored("setup_outin", 0));

		played(video("clip.mp4"), "00:00:00");
		bar(main, 2);
		PlayAction play = play(main, 0);
		// The player reads the stored size into its textSize field, reached here by reflection.
		assertEquals(36, (int) ReflectionHelpers.getField(play, "textSize"));
	}

	@Test
	public void defaultStartPageKeptAndObeyed() {
		Main main = AppHost.launch("loc");
		Setup setup = openSetup(main);
		row(setup, 4);
		// The list dialog is found by its "Online videos" entry; entry 1 stores "net".
		shadowOf(dialog("Online videos")).clickOnItem(1);
		assertEquals("net", stored("setup_inwhich", ""));
		// Main is built directly, so its first page comes from the stored setting alone.
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		// Four seconds let the start-up finish before the pages are checked.
		AppHost.idle(4000);
		assertEquals(View.VISIBLE, next.findViewById(R.id.layout_videolist).getVisibility());
		assertNotEquals(View.VISIBLE, next.findViewById(R.id.layout_localvideo).getVisibility());
	}

	@Test
	public void hintSwitchesAndPlayPositionObeyed() throws Exception {
		Main main = AppHost.launch("loc");
		// Every clip reports 60 s, so a resume at 30 s lies within it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Setup setup = openSetup(main);
		row(setup, 5);
		AlertDialog d = dialog(R.id.tip_choice_click);
		View header = d.findViewById(R.id.tip_choice_click);
		// The header's parent holds the choice's options; its parent in turn holds the dialog's
		// rows, row 1 being the history page guide.
		ViewGroup choice = (ViewGroup) header.getParent(), rows = (ViewGroup) choice.getParent();
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.tip_checkBox)).isChecked());
		rows.getChildAt(1).performClick();// history page guide off
		assertEquals("no", stored("setup_hishint", ""));
		TextView current = (TextView) header.findViewById(R.id.tip_choiceText);
		assertEquals("Ask every time", current.getText().toString());
		header.performClick();
		// Tapping the header shows the options, which the choice below hides again.
		assertEquals(View.VISIBLE, choice.getChildAt(1).getVisibility());
		choice.getChildAt(1).performClick();// "Always resume"
		assertEquals("yes", stored("setup_playPos", ""));
		assertEquals("Always resume", current.getText().toString());
		assertEquals(View.GONE, choice.getChildAt(1).getVisibility());
		press(d, DialogInterface.BUTTON_POSITIVE);

		played(video("clip.mp4"), "00:00:30");
		bar(main, 2);
		// With the guide off, the history page adds nothing to its hint area.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.showhint)).getChildCount());// no guide
		PlayAction play = play(main, 0);
		// The history's position "00:00:30" is resumed at 30 000 ms or later.
		assertTrue(play.mMediaPlayer_3dv.getCurrentPosition() >= 30000);// resumed without asking
		// No dialog with the resume question was shown while playing.
		assertEquals(0, shown(play.getString(R.string.continuelasttime)));
	}

	@Test
	public void downloadRowOpensMainDownloadPage() {
		Main main = AppHost.launch("loc");
		Setup setup = openSetup(main);
		row(setup, 6);
		// Row 6 finishes Setup with result code 222, on which Main opens its download page.
		assertEquals(222, shadowOf(setup).getResultCode());
		backTo(main, setup);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_download).getVisibility());
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.layout_localvideo).getVisibility());
	}

	@Test
	public void clearCacheEmptiesPicturesSubtitlesHistoryAndFavourites() throws Exception {
		File srt = new File(sd, "3dvplayer/srt/a.srt"), pic = new File(sd, "3dvplayer/tmp/p.jpg"), tmp = new File(sd, "3dvplayer/tmp/q.tmp");
		for (File f : new File[] { srt, pic, tmp })
			assertTrue(f.getParentFile().mkdirs() | f.createNewFile());
		Main main = AppHost.launch("loc");
		played(video("clip.mp4"), "00:00:10");
		// The first argument false puts this one among the favourites.
		HistoryTool.addItem(false, "Ocean", "", "", "", "http://v.media.example/ocean.3dv", "", "", "", "net", "trailers", "2");
		Setup setup = openSetup(main);
		row(setup, 7);
		press(dialog(setup.getString(R.string.sureClearCache)), DialogInterface.BUTTON_POSITIVE);
		// The finished notice must be shown exactly once.
		assertTrue(AppHost.until(() -> shown(setup.getString(R.string.clearCacheFinished)) == 1));
		assertFalse(srt.exists() || pic.exists() || tmp.exists());
		// Both a history entry and a favourite are gone after clearing.
		assertTrue(AppHost.until(() -> HistoryTool.findItem(new File(sd, "movies/clip.mp4").getPath(), true) == null
				&& HistoryTool.findItem("http://v.media.example/ocean.3dv", false) == null));
	}

	@Test
	public void updateCheckAtStartAndFromRow() {
		Main main = AppHost.launch("loc");// ver.js has 34, the manifest 33
		// At start Main shows one dialog mentioning "3.4".
		assertTrue(AppHost.until(() -> shown(main, "3.4") == 1));
		Setup setup = openSetup(main);
		assertEquals("Check for updates|Look for a newer version. Version 3.3", rowText(setup, 8));
		row(setup, 8);
		assertTrue(AppHost.until(() -> shown(setup, "3.4") == 1));
		// The check from the row shows a progress dialog of its own, once.
		assertEquals(1, shown(setup, setup.getString(R.string.getingNetData)));// its progress dialog

		// Raising the installed version to 34 makes the versions equal.
		shadowOf(setup.getPackageManager()).getInternalMutablePackageInfo("com.galnetra.player").versionCode = 34;
		String none = setup.getString(R.string.noneedup);
		row(setup, 8);
		assertTrue(AppHost.until(() -> shown(setup, none) == 1));
		Main again = AppHost.launch("loc");// an equal version: nothing at start
		row(setup, 8);
		assertTrue(AppHost.until(() -> shown(setup, none) == 2));
		// The second Main showed neither the update notice nor the no-update notice.
		assertEquals(0, shown(again, "3.4") + shown(again, none));
		// The update notice appeared only twice: once at the first start and once from the row.
		assertEquals(2, shown(main, "3.4") + shown(setup, "3.4"));

		ConnectivityManager cm = (ConnectivityManager) setup.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check answers at once, so the count is read without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(setup, 8);
		assertEquals(1, shown(setup, setup.getString(R.string.nonetnet)));
	}

	@Test
	public void feedbackPostedAndStored() throws Exception {
		Setup setup = openSetup(AppHost.launch("loc"));
		row(setup, 9);
		Feedback fb = AppHost.next(setup, Feedback.class);
		fb.findViewById(R.id.btn_back_send_msg_sure).performClick();
		// Sending with no text shows a toast, and the screen stays open.
		assertEquals(fb.getString(R.string.baksendNoMsg), ShadowToast.getTextOfLatestToast());
		// The stored file is read whole, so a unique text identifies this run's line.
		String text = "subtitles drift " + System.nanoTime();
		((EditText) fb.findViewById(R.id.et_backsendmsg)).setText(text);
		fb.findViewById(R.id.rb_wt).performClick();
		fb.findViewById(R.id.btn_back_send_msg_sure).performClick();
		assertTrue(AppHost.until(fb::isFinishing));
		assertEquals(fb.getString(R.string.baksendSuccess), ShadowToast.getTextOfLatestToast());
		String kept = new String(Files.readAllBytes(new File("target/stub-feedback.txt").toPath()), "UTF-8");
		// The stored line is the chosen kind's label, a tab, the text and a newline.
		assertTrue(kept.contains(fb.getString(R.string.backprob) + "\t" + text + "\n"));
	}

	@Test
	public void about() {
		Setup setup = openSetup(AppHost.launch("loc"));
		row(setup, 10);
		// The about dialog is found by its text and titled with the app's name.
		assertEquals(setup.getString(R.string.app_name), shadowOf(dialog(setup.getString(R.string.aboutStr))).getTitle().toString());
	}

	@Test
	public void historyAndFavouritesShownPlayedAndDeleted() throws Exception {
		Main main = AppHost.launch("loc");
		File clip = video("clip.mp4");
		// Waits past second 45 of a minute. Adding and reading the row then fall in the same
		// minute, which the "Just now" text needs.
		while (System.currentTimeMillis() % 60000 > 45000)// the row is read in the minute it was added
			Thread.sleep(200);
		played(clip, "01:05:10");
		played(video("other.mkv"), "00:00:20");
		HistoryTool.addItem(false, "Ocean", "", "", "", "http://v.media.example/ocean.3dv", "", "", "", "net", "trailers", "2");
		bar(main, 2);
		ListView lv = (ListView) main.findViewById(R.id.lv_list_latest);
		// Only the two history entries show; the favourite is counted on its own page.
		assertEquals(2, lv.getCount());
		HistoryTool.findItem("http://v.media.example/ocean.3dv", false);// as a details page asks
		assertEquals(2, lv.getAdapter().getCount());// the shown history kept
		View v = lv.getAdapter().getView(at(lv, "clip.mp4"), null, lv);
		// "01:05:10" is shown as 1 h 5 min.
		assertEquals("clip.mp4|Local|Just now|Last played at 1 h 5 min", texts(v));

		// Item 1 of the history banner is the favourites and item 0 the history.
		main.findViewById(R.id.banner_controll_history).findViewById(1).performClick();// favourites
		assertEquals(1, lv.getCount());
		v = lv.getAdapter().getView(0, null, lv);
		// The favourite's third text starts with "20", the start of its date.
		assertTrue(texts(v).startsWith("Ocean|Online/Trailers|20"));
		// Favourites hide the last-played text.
		assertEquals(View.GONE, v.findViewById(R.id.lv_item_videoNow).getVisibility());
		lv.performItemClick(v, 0, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		// A favourite from the net starts the player flagged as coming from the net, with its
		// address as the path.
		assertTrue(play.getBooleanExtra("isFromNet", false));
		assertEquals("http://v.media.example/ocean.3dv",
				((List<Map<String, String>>) play.getSerializableExtra("videoInfo")).get(0).get("path"));

		main.findViewById(R.id.banner_controll_history).findViewById(0).performClick();// history
		assertEquals(2, lv.getCount());
		// The same name played from another folder replaces its row; one added at 00:30 keeps hour 00.
		TimeZone zone = TimeZone.getDefault();
		// The zone offset makes local time read 00:30 now. When it is 00:00 UTC, (1 800 000 − 0 +
		// 129 600 000) mod 86 400 000 − 43 200 000 = 1 800 000 ms, +00:30. Adding 1.5 days and
		// subtracting 12 h keeps the offset between −12 h and +12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) ((1800000 - System.currentTimeMillis() % 86400000 + 129600000) % 86400000 - 43200000), "00:30"));
		try {
			played(new File(sd, "copy/other.mkv"), "00:00:30");
			assertTrue(HistoryTool.findItem(new File(sd, "copy/other.mkv").getPath(), true).get("addtime").contains(" 00:30:"));
		} finally {
			// The zone is restored even if the assertion fails, since the default zone is global.
			TimeZone.setDefault(zone);
		}
		longPress(lv, at(lv, "clip.mp4"));
		// A long press must not start the player.
		assertNull(shadowOf(main).getNextStartedActivity());// a long press plays nothing
		press(dialog(main.getString(R.string.istodel)), DialogInterface.BUTTON_POSITIVE);// this one
		assertEquals(1, lv.getCount());
		// Only one row is left: the copy of other.mkv replaced the first other.mkv, and clip.mp4
		// was deleted.
		assertEquals(0, at(lv, "other.mkv"));
		longPress(lv, 0);
		// The neutral button deletes the whole history.
		press(dialog(main.getString(R.string.istodel)), DialogInterface.BUTTON_NEUTRAL);// all
		assertEquals(0, lv.getCount());
		main.findViewById(R.id.banner_controll_history).findViewById(1).performClick();
		assertEquals(1, lv.getCount());// favourites kept
	}

	private static int at(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++)
			if (name.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name")))
				return i;
		// -1 when no row has this name.
		return -1;
	}

	private static String texts(View row) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.lv_item_musicName, R.id.lv_item_musicSize, R.id.lv_item_musicTime, R.id.lv_item_videoNow })
			s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		return s.toString();
	}

	/** A finger held on the row past the long-press time, then lifted. */
	private static void longPress(ListView lv, int position) {
		// Lets the list lay out its rows first, so the child at this position exists.
		AppHost.idle(100);
		// Child views are indexed from the first visible row, not from the adapter's start.
		View child = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays down for one second, long enough for the long-press timeout to pass.
		AppHost.idle(1000);
		// The lift keeps the down event's start time, making both events one gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle(100);
	}
}
