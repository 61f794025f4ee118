/*
 * Drives the player activity as a user would from Main's local list. start writes zero-filled
 * video files into a movies folder, points the stored scan path at it and launches Main. play taps
 * a row, takes the PlayAction that opens and fires the surface callbacks itself, so that playback
 * begins. With long clips each shadow media player reports 600000 ms. The tests then send
 * synthetic taps, drags and keys, and read state back from views, the media player and the
 * database. Every player opened is kept in plays so that pause can stop it afterwards.
 */
package com.galnetra.player.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.activity.Main;
import com.galnetra.player.R;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.TimeString;
import com.galnetra.tools.Value;
import com.galnetra.widget.HistoryTool;
import com.galnetra.widget.Loc_list;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Local playback started from Main's local list, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Set by start, which each test calls first; play and the Loc_list lookups read it.
	 */
	private Main main;
	/**
	 * The folder start fills; tests build from it the file paths that the player stores in its
	 * history.
	 */
	private File dir;
	/**
	 * Every PlayAction a test opens, through play or directly, so pause can reach each one.
	 */
	private final List<PlayAction> plays = new ArrayList<PlayAction>();

	/** The system's part: each player screen goes to the background, which stops its threads. */
	@After
	public void pause() {
		for (PlayAction play : plays)
			play.onPause();
	}

	@Test
	public void localVideoStartsShowsPausesAndResumes() {
		start(true, "a.mp4");
		PlayAction play = play(0);
		// A plain .mp4 is played by the system MediaPlayer here, unlike c.rmvb in a later test.
		assertTrue(play.mMediaPlayer_3dv.IsSysPlayer());
		// With the 600000 ms clip the total reads 00:10:00; the wait also needs a second played,
		// so the clock is seen advancing before the pause.
		assertTrue(AppHost.until(() -> text(play, R.id.tv_videoTimeAll).equals("00:10:00") && text(play, R.id.tv_videoTimeNow).compareTo("00:00:01") >= 0));
		assertEquals("a.mp4", text(play, R.id.tv_videoName));
		assertTrue(text(play, R.id.tv_time).matches("\\d\\d:\\d\\d"));

		play.findViewById(R.id.btn_pause_start).performClick();
		// Read right after the click; two idle seconds later the position must be unchanged.
		int paused = pos(play);
		AppHost.idle(2000);
		assertEquals(paused, pos(play));
		// While paused, the window no longer keeps the screen on, so the masked flag is 0.
		assertEquals(0, play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(AppHost.until(() -> play.findViewById(R.id.ib_bigplaybutton).getVisibility() == View.VISIBLE));
		play.findViewById(R.id.ib_bigplaybutton).performClick();
		AppHost.idle(1000);
		// One idle second after resuming must add at least 1000 ms to the paused position.
		assertTrue(pos(play) >= paused + 1000);
	}

	@Test
	public void seeksAndSetsVolumeAndBrightnessByBarsKeysAndDrags() {
		start(true, "a.mp4");
		PlayAction play = play(0);
		View video = play.findViewById(R.id.layout_surfaceview);
		// Start and end are the same point, so drag sends no move events.
		drag(video, 160, 235, 160, 235); // a tap shows the bars
		AppHost.idle(400);
		assertEquals(View.VISIBLE, play.findViewById(R.id.layout_voice).getVisibility());

		touch((SeekBar) play.findViewById(R.id.seekbar_video), 0.5f);
		AppHost.idle(50);
		// Half of 600000 ms is 300000; the 10000 ms of slack allows for the thumb landing slightly
		// off the middle.
		assertTrue(Math.abs(pos(play) - 300000) < 10000);
		drag(video, 40, 235, 280, 235); // right: forward, a screen width is 10 min
		AppHost.idle(50);
		// The drag starts near 300000 ms, so passing 500000 shows that a horizontal drag seeks by
		// minutes.
		assertTrue(pos(play) > 500000);

		AudioManager audio = play.audioManager;
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A touch at the far right of the volume bar sets the music stream to its maximum.
		touch((SeekBar) play.findViewById(R.id.seekbar_voice), 1f);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		int key = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// One volume-down key press lowers the level and shows the volume overlay.
		assertTrue(key < max);
		assertEquals(View.VISIBLE, play.findViewById(R.id.show_volume).getVisibility());
		drag(video, 300, 400, 300, 100); // right edge, up
		// Starting below max after the key press, an upward drag on the right edge brings the
		// volume back to max.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		drag(video, 300, 400, 300, 150, 300, 250); // up past the top, then back down
		// The level must end below max, so it follows the finger back down instead of staying at
		// the top.
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < max);

		drag(video, 20, 400, 20, 200); // left edge, up
		float bright = play.getWindow().getAttributes().screenBrightness;
		// The left edge sets brightness; an upward drag of 200 px must take it above 0.8.
		assertTrue(bright > 0.8f);
		// The window value is also stored as text in t_value under setup_brightness.
		assertEquals(bright, Float.parseFloat(stored("setup_brightness")), 0.001f);
	}

	@Test
	public void playsTheChosenNextItemThenLocksSwitches3DAndExits() {
		start(false, "a.mp4", "b.mp4", "c.rmvb"); // clips of 3 s
		// Opened by hand rather than through play, so the list choice is made before created
		// starts playback.
		shadowOf((Loc_list) main.findViewById(R.id.lv_localvideo)).performItemClick(0);
		PlayAction play = AppHost.next(main, PlayAction.class);
		plays.add(play);
		play.findViewById(R.id.layout_videolist_closed).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.layout_videolist_opened).getVisibility());
		ListView list = (ListView) play.findViewById(R.id.lv_player_list);
		AppHost.idle(10);
		// The player's list shows the three files of the folder.
		assertEquals(3, list.getCount());
		// Long-pressing c.rmvb opens a choice dialog; its third entry confirmed with OK is what
		// makes c.rmvb follow a.mp4.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose.getListView()).performItemClick(2);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closes the opened list before the surface comes up.
		play.findViewById(R.id.layout_videolist_inopened).performClick();
		created(play);
		// at the end of a.mp4 the chosen c.rmvb follows, on the native player
		assertTrue(AppHost.until(() -> text(play, R.id.tv_videoName).equals("c.rmvb") && play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying()));
		// c.rmvb runs on the native player, so IsSysPlayer is false.
		assertFalse(play.mMediaPlayer_3dv.IsSysPlayer());

		play.findViewById(R.id.btn_lock).performClick();
		// Locking hides the 3D switch.
		assertEquals(View.INVISIBLE, play.findViewById(R.id.btn_switch).getVisibility());
		AudioManager audio = play.audioManager;
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		drag(play.findViewById(R.id.layout_surfaceview), 300, 400, 300, 100);
		// While locked, an upward drag on the right edge must leave the volume at 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(play.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
		// Back while locked only shows the locked toast, and the activity stays open.
		assertFalse(play.isFinishing());
		play.findViewById(R.id.btn_lock).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.btn_switch).getVisibility());

		boolean was3D = play.is3D;
		play.findViewById(R.id.btn_switch).performClick();
		// The switch flips is3D whatever its starting value.
		assertEquals(!was3D, play.is3D);
		play.findViewById(R.id.btn_voice).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void leavingSavesThePositionAndPlayingAgainResumes() {
		start(true, "a.mp4", "b.mp4");
		String path = new File(dir, "b.mp4").getPath();
		int at = 0;
		// Each row is played, seeked to about a third and left; row 1 runs last, so at holds
		// b.mp4's seek bar value.
		for (int row = 0; row < 2; row++) {
			PlayAction play = play(row);
			drag(play.findViewById(R.id.layout_surfaceview), 160, 235, 160, 235);
			AppHost.idle(400);
			touch((SeekBar) play.findViewById(R.id.seekbar_video), 0.33f);
			AppHost.idle(500);
			at = seekbar(play);
			// A third of 600000 ms is about 200000; the check only needs more than 100000.
			assertTrue(at > 100000);
			play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(play.isFinishing());
		}
		// The history keeps times as text, so at is turned into the same string form.
		String now = TimeString.getTimeByDuration(at);
		Map<String, String> saved = HistoryTool.findItem(path, true);
		assertEquals(now, saved.get("timenow"));
		assertEquals("00:10:00", saved.get("timeall"));
		Cursor row = DateBase.getDb().rawQuery("select timenow, timeall from t_video_msg where path=?", new String[] { path });
		assertTrue(row.moveToFirst());
		// The t_video_msg row for the path holds the same pair of strings.
		assertEquals(now + "/00:10:00", row.getString(0) + "/" + row.getString(1));
		row.close();
		// Parsed back from the stored string instead of using at, so the bound matches what was
		// saved.
		int resume = (int) TimeString.getDurationByTimeStr(now);

		// "tip" asks for each video the player starts; Cancel plays from the start
		PlayAction again = play(0);
		// a.mp4 also has a saved position, so the continue question comes up.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.continuelasttime), shadowOf(first).getMessage());
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(50);
		// Cancel leaves playback within the first 10 s.
		assertTrue(pos(again) < 10000);
		again.findViewById(R.id.layout_videolist_closed).performClick();
		AppHost.idle(10);
		shadowOf((ListView) again.findViewById(R.id.lv_player_list)).performItemClick(1);
		// Picking b.mp4 in the player's list starts it; the wait needs a new dialog, not the one
		// already answered.
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// OK with "don't show again" resumes and stores "yes"
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.continuelasttime), shadowOf(ask).getMessage());
		((CheckBox) shadowOf(ask).getView()).setChecked(true);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(50);
		// OK resumes at or past the stored time.
		assertTrue(pos(again) >= resume);
		// The checked box replaces tip with yes under setup_playPos.
		assertEquals("yes", Value.newValue("setup_playPos", "tip").get());
		again.findViewById(R.id.btn_voice).performClick();

		PlayAction third = play(1); // "yes": resumed without asking
		AppHost.idle(50);
		assertTrue(pos(third) >= resume);
		// No new dialog was made; the latest is still the earlier one.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		third.findViewById(R.id.btn_voice).performClick();

		Value.newValue("setup_playPos", "tip").set("no");
		PlayAction fourth = play(1); // "no": from the start
		AppHost.idle(50);
		// With no, playback starts within the first 10 s and no dialog is shown.
		assertTrue(pos(fourth) < 10000);
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFileOpenedByItsUriKeepsItsPositionInTheHistory() {
		start(true, "v.mp4");
		File file = new File(dir, "v.mp4");
		// Opened by an ACTION_VIEW intent with a file Uri instead of through Main's list.
		PlayAction play = Robolectric.buildActivity(PlayAction.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		plays.add(play);
		created(play);
		// Plays for more than a second before back, so there is a position to save.
		assertTrue(AppHost.until(() -> play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying() && seekbar(play) > 1000));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Map<String, String> saved = HistoryTool.findItem(file.getPath(), true);
		// The history entry is found by the file's path and carries its file name and full length.
		assertEquals("v.mp4 00:10:00", saved.get("name") + " " + saved.get("timeall"));
	}

	@Test
	public void withoutTheSystemPlayerTheNativeOnePlays() {
		start(true, "a.mp4");
		Loc_list lv = (Loc_list) main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		shadowOf(lv).performItemClick(0);
		PlayAction play = AppHost.next(main, PlayAction.class);
		plays.add(play);
		// the player's package lookup before its native init fails, so it has no MediaPlayer
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.galnetra.player");
		// The package is removed before the surface comes up, so the player sets up without it.
		created(play);
		assertTrue(AppHost.until(() -> play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying()));
		assertFalse(play.mMediaPlayer_3dv.IsSysPlayer());
	}

	@Test
	public void aListedFileThatIsGoneShowsTheLocalErrorAndCloses() {
		start(true, "gone.rmvb");
		Loc_list lv = (Loc_list) main.findViewById(R.id.lv_localvideo);
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		// Deleted after the list shows it, so the row is still there to tap.
		new File(dir, "gone.rmvb").delete();
		shadowOf(lv).performItemClick(0);
		PlayAction play = AppHost.next(main, PlayAction.class);
		plays.add(play);
		created(play);
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.failuretoplayloc), shadowOf(error).getMessage());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(10);
		// OK on the error dialog closes the player.
		assertTrue(play.isFinishing());
	}

	/** Video files in the scan folder, Main on its local list; clips of 10 min, or the host's 3 s. */
	private void start(boolean long_clips, String... names) {
		// Mounted storage lets the external storage directory be used for the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "movies");
		dir.mkdirs();
		for (String name : names)
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				// 2048 zero bytes are enough: only the names and the files' presence matter, since
				// the shadow player supplies the length.
				out.write(new byte[2048]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		// The database is set up before Value writes to it.
		DateBase.Init(RuntimeEnvironment.getApplication());
		// Points the scan at dir so Main's local list shows these files.
		Value.newValue("scanpath", "/mnt").set(dir.getPath());
		main = AppHost.launch("loc");
		// Set after launch, so it only affects players made later; 600000 ms reads as 00:10:00.
		if (long_clips)
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Taps the row of the local list and lets the player start. */
	private PlayAction play(int row) {
		Loc_list lv = (Loc_list) main.findViewById(R.id.lv_localvideo);
		// Waits for more rows than the index, since the list fills after launch.
		assertTrue(AppHost.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row));
		shadowOf(lv).performItemClick(row);
		PlayAction play = AppHost.next(main, PlayAction.class);
		plays.add(play);
		created(play);
		// Playing alone is not enough; the total time text must also be filled, because tests read
		// it.
		assertTrue(AppHost.until(() -> play.mMediaPlayer_3dv != null && play.mMediaPlayer_3dv.isPlaying() && text(play, R.id.tv_videoTimeAll).length() > 0));
		return play;
	}

	/** The device's part: the video surface comes up. */
	private static void created(PlayAction play) {
		SurfaceView view = (SurfaceView) play.findViewById(R.id.surfaceView);
		// Robolectric has no real surface, so each callback registered on the fake holder gets
		// surfaceCreated here, which starts playback.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(view.getHolder());
	}

	private static int pos(PlayAction play) {
		// Current position in ms, read from the media player rather than from the seek bar.
		return play.mMediaPlayer_3dv.getCurrentPosition();
	}

	private static int seekbar(PlayAction play) {
		// The seek bar's progress, which the history must match.
		return ((SeekBar) play.findViewById(R.id.seekbar_video)).getProgress();
	}

	private static String text(PlayAction play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private static String stored(String name) {
		Cursor c = DateBase.getDb().rawQuery("select value from t_value where name=?", new String[] { name });
		// null when no row has that name.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	private static void touch(SeekBar bar, float at) {
		long t = SystemClock.uptimeMillis();
		// Maps at onto the track between the paddings; for example, with width 300 and paddings of
		// 20, at 0.5 gives 20 + 0.5 × 260 = 150.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// Down and up at the same spot, 10 ms apart, with no move in between, so it acts as a tap
		// there.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	/** One finger from point to point (x, y pairs), ten moves between each two. */
	private static void drag(View v, float... p) {
		// at keeps counting across segments, so event times keep rising while all events share the
		// down time t.
		long t = SystemClock.uptimeMillis(), at = t;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		// Each segment from (p[k-2], p[k-1]) to (p[k], p[k+1]) is cut into ten equal steps; from
		// 300,400 to 300,100, y drops by 30 per event.
		for (int k = 2; k < p.length; k += 2)
			for (int i = 1; i <= 10; i++)
				v.dispatchTouchEvent(MotionEvent.obtain(t, at += 10, MotionEvent.ACTION_MOVE, p[k - 2] + (p[k] - p[k - 2]) * i / 10, p[k - 1] + (p[k + 1] - p[k - 1]) * i / 10, 0));
		// Up is sent at the last pair; with a single pair no moves are sent and the gesture is a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, at + 10, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
	}
}
