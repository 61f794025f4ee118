package com.galnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.galnetra.activity.Main;
import com.galnetra.tools.DateBase;
import com.galnetra.tools.SdcardHelper;
import com.galnetra.tools.Value;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests, as Start does it: media sources known, Main launched, time let run. */
public final class AppHost {

	private AppHost() {
	}

	/** Main started with the given stored start page ("first", "loc" or "net"), its welcome over. */
	public static Main launch(String inwhich) {
		// The picture cache of a device's /sdcard goes under the host's storage folder (a temp one).
		SdcardHelper.SDCARD_DIR = Environment.getExternalStorageDirectory() + "/3dvplayer/tmp/";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		DateBase.Init(RuntimeEnvironment.getApplication());
		Value.newValue("setup_inwhich", "first").set(inwhich);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(4000);
		return main;
	}

	/** Runs the main looper for this many milliseconds of the host's clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets background threads and the main looper run until the condition holds (10 s at most). */
	public static boolean until(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			idle(100);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** The activity the last startActivity asked for, built and started. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
