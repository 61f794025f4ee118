/*
 * Runs Main's net side against a fresh StubServer for each test: the gallery's categories, taps
 * and drags, and the details page's fields, play buttons, favourites, rating and comments. Tests
 * with the zh qualifier get the server's four categories; without it, the first tab is Youtube.
 * The helpers chain together. showsCentred draws the gallery until the centre pixel has the
 * expected cover colour, openCentred then taps that centre and waits for the details layout, and
 * details() does both for the first category, which most tests start from.
 */
package com.galnetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnetra.AppHost;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.player.play.PlayAction;
import com.galnetra.stub.StubServer;
import com.galnetra.tools.GetJson;
import com.galnetra.widget.VstarGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The net gallery and the details page (ContentPage) through Main, against the server stand-in.
 * On Robolectric's default screen the gallery centres each category's second item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineDetailsTest {
	private StubServer server;

	@Before
	public void up() {
		server = StubServer.start();
	}

	@After
	public void down() {
		server.stop();
	}

	@Test
	@Config(qualifiers = "zh")
	public void galleryShowsTheFourServerCategories() {
		Main main = AppHost.launch("net");
		// For each tab in order, the centred item's name and its cover colour as RGB hex.
		String[][] centred = { { "Canyon Flight", "c0642a" }, { "Space Station Trailer", "1b1b3a" },
				{ "Falling Leaves", "2e8b3d" }, { "Stereo Calibration", "c0642a" } };
		List<TextView> tabs = texts(main.findViewById(R.id.banner_controll));
		// texts keeps only views with text, so these are the four category tabs.
		assertEquals(4, tabs.size());
		for (int i = 0; i < 4; i++) {
			tabs.get(i).performClick();
			showsCentred(main, centred[i][0], centred[i][1]);
		}
		// The last tab is still selected, so its centred item opens.
		openCentred(main, "Stereo Calibration");
	}

	@Test
	public void galleryShowsYoutubeOtherwise() {
		Main main = AppHost.launch("net");
		assertEquals("Youtube", texts(main.findViewById(R.id.banner_controll)).get(0).getText().toString());
		showsCentred(main, "Fireworks 3D", "b22222");
		openCentred(main, "Fireworks 3D");
		// a youtube:// address has one segment: normal and low are greyed
		assertTrue(main.findViewById(R.id.iv_detalsplaybtn_high).isClickable());
		assertFalse(main.findViewById(R.id.iv_detalsplaybtn).isClickable());
		assertFalse(main.findViewById(R.id.iv_detalsplaybtn_low).isClickable());
	}

	@Test
	@Config(qualifiers = "zh")
	public void galleryTapsAndDrags() {
		Main main = AppHost.launch("net");
		showsCentred(main, "Canyon Flight", "c0642a");
		VstarGallery gallery = (VstarGallery) ((ViewGroup) main.findViewById(R.id.netView)).getChildAt(0);
		// One-element arrays let the lambdas store what the listeners report.
		int[] clicked = { -1 }, selected = { -1 };
		// The explicit int parameter picks the gallery's own listener over
		// View.setOnClickListener, whose callback takes a View.
		gallery.setOnClickListener((int p) -> clicked[0] = p);
		gallery.setOnSelectListener(p -> selected[0] = p);
		// A third of the way down, where showsCentred reads the cover.
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 3f;
		touch(gallery, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// Index 1 is the centred second item.
		assertEquals(1, clicked[0]);
		// sized anew after a tap, it taps on the new size
		gallery.SetSize(gallery.getHeight() * 5 / 8, gallery.getHeight(), 1);
		touch(gallery, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(1, clicked[0]);
		// dragged left, the finger last moving only up and down: it snaps to a later item, no tap
		clicked[0] = -1;
		touch(gallery, x, y, MotionEvent.ACTION_DOWN);
		touch(gallery, x - 60, y, MotionEvent.ACTION_MOVE);
		touch(gallery, x - 60, y + 4, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		Bitmap b = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawn on each poll, as on screen, until the select listener reports an index.
		assertTrue(AppHost.until(() -> {
			gallery.draw(new Canvas(b));
			return selected[0] != -1;
		}));
		assertEquals(gallery.getSelectImg(), selected[0]);
		assertTrue(selected[0] > 1);
		// Still -1: the drag was not taken as a tap.
		assertEquals(-1, clicked[0]);
	}

	@Test
	@Config(qualifiers = "zh")
	public void detailsShowPlayAndMore() {
		Main main = details();
		// The cover is set as the view's background bitmap; its pixel at (1,1) is the same opaque
		// colour the gallery showed for this item.
		Bitmap cover = ((BitmapDrawable) main.findViewById(R.id.iv_details).getBackground()).getBitmap();
		assertEquals(0xffc0642a, cover.getPixel(1, 1));
		String shown = "";
		for (int id : new int[] { R.id.tv_detailsdirector, R.id.tv_detailsplayactor, R.id.tv_detailssynopsis,
				R.id.tv_detailsvideoarea, R.id.tv_detailsvideokind, R.id.tv_detailsvideoyear, R.id.tv_detailsvideotimes })
			shown += ((TextView) main.findViewById(id)).getText() + "\n";
		// The seven fields are joined first, so each expected value may sit in any of them, with
		// or without a label.
		for (String s : new String[] { "Mark Olin", "Ava Brandt", "A glider pilot crosses the great canyons.", "USA",
				"Adventure", "2010", "980" })
			assertTrue(shown, shown.contains(s));
		String scores = "";
		for (TextView t : texts(main.findViewById(R.id.layout_detail_rating_box)))
			scores += t.getText() + " ";
		// RatingBox formats a float, so a whole score such as 4 reads 4.0.
		assertTrue(scores, scores.contains("7.9") && scores.contains("4.0"));
		// "sample.3dv|NULL|sample.mp4": normal is greyed
		assertFalse(main.findViewById(R.id.iv_detalsplaybtn).isClickable());
		assertTrue(main.findViewById(R.id.iv_detalsplaybtn_low).isClickable());

		// Low plays the third segment: which is 2, and the path is sample.mp4 after
		// DUMMY_VIDEO_PATH.
		main.findViewById(R.id.iv_detalsplaybtn_low).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayAction.class.getName(), play.getComponent().getClassName());
		assertEquals(2, play.getIntExtra("which", -1));
		assertTrue(play.getBooleanExtra("isFromNet", false));
		@SuppressWarnings("unchecked")
		HashMap<String, String> video = ((List<HashMap<String, String>>) play.getSerializableExtra("videoInfo")).get(0);
		assertEquals(IDatas.WebService.DUMMY_VIDEO_PATH + "sample.mp4", video.get("path"));
		assertEquals("Canyon Flight", video.get("name"));

		// More details opens a view intent on WEB_DETAILS followed by the item id, 102.
		main.findViewById(R.id.tv_moredetails).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(IDatas.WebService.WEB_DETAILS + "102", web.getDataString());
	}

	@Test
	@Config(qualifiers = "zh")
	public void favouriteAddsAndRemoves() {
		Main main = details();
		// The store icon's tag, "true" or "false", is set asynchronously after a tap, hence the
		// polls.
		View collect = main.findViewById(R.id.iv_detalsplaybtn_collect);
		collect.performClick();
		assertTrue(AppHost.until(() -> "true".equals(main.findViewById(R.id.tiv_detalsplaybtn_store).getTag())));
		assertEquals(main.getString(R.string.videoStoreSuccess), ShadowToast.getTextOfLatestToast());
		// Each row reads name, newline, source; favourites() switches to the history page, and
		// bottom item 0 then brings the gallery back.
		assertEquals("Canyon Flight\nOnline/Movies", favourites(main));
		// opened again, the page knows it is a favourite; a tap removes it
		texts(main.findViewById(R.id.banner_controll_bottom)).get(0).performClick();
		openCentred(main, "Canyon Flight");
		assertEquals("true", main.findViewById(R.id.tiv_detalsplaybtn_store).getTag());
		collect.performClick();
		assertTrue(AppHost.until(() -> "false".equals(main.findViewById(R.id.tiv_detalsplaybtn_store).getTag())));
		assertEquals(main.getString(R.string.videoUnStoreSuccess), ShadowToast.getTextOfLatestToast());
		// With no rows, favourites() returns an empty string.
		assertEquals("", favourites(main));
	}

	@Test
	@Config(qualifiers = "zh")
	public void rateSendsAScore() throws Exception {
		Main main = details();
		main.findViewById(R.id.layout_detail_rating_box).performClick();
		// Positive with no stars set shows scorenotfull.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertEquals(main.getString(R.string.scorenotfull), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.layout_detail_rating_box).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// find takes the dialog's first RatingBar, depth first.
		find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The score is sent off the main thread, so the success toast is awaited.
		assertTrue(AppHost.until(() -> main.getString(R.string.pingfens).equals(ShadowToast.getTextOfLatestToast())));
		// one star is grade 2, which the stand-in averages into the 7.9 it had
		GetJson later = new GetJson();
		assertTrue(later.getNetData(IDatas.WebService.API_ROOT_PATH + "mod=info&mid=102&mark=video"));
		// (7.9 + 2) / 2 is 4.95; the 0.06 margin accepts a grade from 4.89 to 5.01, such as 4.9 or
		// 5.0.
		assertEquals((7.9 + 2) / 2, Float.parseFloat(later.getStr(0, "moviegrade")), 0.06);
	}

	@Test
	@Config(qualifiers = "zh")
	public void commentsAsGuestAndAfterSignIn() {
		Main main = details();
		main.findViewById(R.id.btn_content_comment).performClick();
		// The comment button first opens LoginAct.
		LoginAct guest = AppHost.next(main, LoginAct.class);
		guest.findViewById(R.id.iv_login_guest).performClick();
		// The guest choice finishes LoginAct and starts the comments page from it.
		assertTrue(AppHost.until(guest::isFinishing));
		Stereoscopic comments = AppHost.next(guest, Stereoscopic.class);
		ListView list = (ListView) comments.findViewById(R.id.lv_stere);
		assertTrue(AppHost.until(() -> list.getAdapter() != null));
		// The item has no comments yet.
		assertEquals(0, list.getAdapter().getCount());
		comments.findViewById(R.id.bottom_tx).performClick();
		// Sending with an empty box is refused with inputcofirst.
		assertEquals(comments.getString(R.string.inputcofirst), ShadowToast.getTextOfLatestToast());
		// A guest's comment is stored with an empty username.
		assertEquals("", send(comments, "Seen as a guest.", 1).get("username"));

		// Each comment tap goes through LoginAct again, this time with a name and password.
		main.findViewById(R.id.btn_content_comment).performClick();
		LoginAct login = AppHost.next(main, LoginAct.class);
		((EditText) login.findViewById(R.id.et_login_username)).setText("bob");
		((EditText) login.findViewById(R.id.et_login_password)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHost.until(login::isFinishing));
		// Two rows now: the guest's and this one, filed under the signed-in name.
		HashMap<String, String> row = send(AppHost.next(login, Stereoscopic.class), "Deep canyons, great depth.", 2);
		assertEquals("bob", row.get("username"));
		assertEquals("Deep canyons, great depth.", row.get("content"));
	}

	/** Posts a comment; the list, reloaded, then holds count rows. Returns the row that has it. */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> send(Stereoscopic comments, String text, int count) {
		ListView list = (ListView) comments.findViewById(R.id.lv_stere);
		((EditText) comments.findViewById(R.id.bottom_edit)).setText(text);
		comments.findViewById(R.id.bottom_tx).performClick();
		// Polled until the reloaded adapter has exactly count rows; the row is then found by its
		// content.
		assertTrue(AppHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		for (int i = 0; i < count; i++)
			if (text.equals(((HashMap<String, String>) list.getAdapter().getItem(i)).get("content")))
				return (HashMap<String, String>) list.getAdapter().getItem(i);
		// Reached when no row carries the text.
		throw new AssertionError(text + " not listed");
	}

	/** Main on the net gallery with the first category's centred item's details open. */
	private static Main details() {
		Main main = AppHost.launch("net");
		showsCentred(main, "Canyon Flight", "c0642a");
		openCentred(main, "Canyon Flight");
		return main;
	}

	/** The gallery's centre shows the cover's colour and the info box the item's name. */
	private static void showsCentred(Main main, String name, String colour) {
		View gallery = main.findViewById(R.id.netView);
		assertTrue(AppHost.until(() -> {
			Bitmap b = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
			gallery.draw(new Canvas(b));
			// Pixels come back as ARGB, so the RGB hex gets full alpha: "c0642a" becomes
			// 0xffc0642a.
			return b.getPixel(gallery.getWidth() / 2, gallery.getHeight() / 3) == (0xff000000 | Integer.parseInt(colour, 16));
		}));
		// The gallery's first text is the info box naming the centred item.
		assertEquals(name, texts(gallery).get(0).getText().toString());
	}

	/** Taps the gallery's centre: the details page shows with the item's title. */
	private static void openCentred(Main main, String name) {
		View gallery = main.findViewById(R.id.netView);
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 3f;
		// Down and up 50 ms apart at the same point make a short tap.
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		View content = main.findViewById(R.id.layout_content);
		// The details layout shows asynchronously, so it is polled.
		assertTrue(AppHost.until(() -> content.getVisibility() == View.VISIBLE));
		assertEquals(name, texts(main.findViewById(R.id.banner_controll_content)).get(0).getText().toString());
	}

	/**
	 * Every event gets down and event time 0; only the action and the point change.
	 */
	private static void touch(View v, float x, float y, int... actions) {
		for (int action : actions)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** History page, "my favourites" tab: each row's name and source. */
	private static String favourites(Main main) {
		// On the net page, bottom item 3 is history, and history tab 1 holds the favourites.
		texts(main.findViewById(R.id.banner_controll_bottom)).get(3).performClick();
		texts(main.findViewById(R.id.banner_controll_history)).get(1).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_list_latest);
		Adapter a = list.getAdapter();
		String rows = "";
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Rows are joined with no separator between them.
			rows += ((TextView) row.findViewById(R.id.lv_item_musicName)).getText() + "\n"
					+ ((TextView) row.findViewById(R.id.lv_item_musicSize)).getText();
		}
		return rows;
	}

	private static List<TextView> texts(View v) {
		List<TextView> found = new ArrayList<TextView>();
		// Only views with non-empty text are kept, so indices count labelled views alone.
		if (v instanceof TextView && ((TextView) v).length() > 0)
			found.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	private static <T> T find(View v, Class<T> type) {
		// Searches depth first; the first match wins, and the result is null when there is none.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}
}
