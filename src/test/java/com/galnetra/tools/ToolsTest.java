package com.galnetra.tools;

import static org.junit.Assert.*;

import com.galnetra.AppHost;
import com.galnetra.activity.Main;
import com.galnetra.widget.Loc_list;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** One key is one setting for every instance of it, and it outlives the database being opened again. */
	@Test
	public void settingReachesEveryInstanceOfItsKeyAndOutlivesReopening() {
		Main main = AppHost.launch("loc");
		// Main's file browser stores the folder to scan; Loc_list's refresh scans what it reads.
		Value<String> mainScanpath = ReflectionHelpers.getField(main, "scanpath");
		mainScanpath.set("/sdcard/movies 3D");
		assertEquals("/sdcard/movies 3D", Loc_list.scanpath.get());
		// Setup's bar stores the brightness that Main and the player read; a drag only sets it for now.
		Value<Float> mainBrightness = ReflectionHelpers.getField(main, "setup_brightness");
		Value.newValue("setup_brightness", 0.8f).set(0.3f);
		Value.newValue("setup_textsize", 32).set(40);
		assertEquals(0.3f, mainBrightness.get(), 0);
		Value.newValue("setup_brightness", 0.8f).setTemp(0.5f);
		assertEquals(0.5f, mainBrightness.get(), 0);

		DateBase.getDb().close();
		DateBase.Init(RuntimeEnvironment.getApplication());
		assertEquals("/sdcard/movies 3D", Loc_list.scanpath.get());
		assertEquals(0.3f, mainBrightness.get(), 0);
		assertEquals(40, (int) Value.newValue("setup_textsize", 32).get());
		assertEquals("yes", Value.newValue("setup_never_set", "yes").get());
	}

	/** The player shows positions with getTimeByDuration and the history reads them back with getDurationByTimeStr. */
	@Test
	public void timeStringDirectionsAgreeOverAnHour() {
		assertEquals("01:02:03", TimeString.getTimeByDuration(3723000));
		assertEquals(3723000, TimeString.getDurationByTimeStr("01:02:03"));
		long tenHours = 36000000 + 59 * 60000 + 58000;
		assertEquals(tenHours, TimeString.getDurationByTimeStr(TimeString.getTimeByDuration(tenHours + 999)));
		assertEquals("00:59:59", TimeString.getTimeBySecond(3599));
	}

	/** filterScript cuts a script out and escapes the brackets; filterString gives the rest back. */
	@Test
	public void scriptIsCutAndTheTextComesBack() {
		String sent = StringFilter.filterScript("Great film! <script>alert(1)</script> 5/5 <3");
		assertFalse(sent, sent.contains("alert") || sent.contains("<"));
		assertEquals("Great film! </script> 5/5 <3", StringFilter.filterString(sent));
	}
}
