/*
 * Polls the download server on a background thread every 50 ms and publishes three figures: the
 * share of the file downloaded, a buffering percentage counted from the last bufferingStart()
 * call, and a smoothed download speed in KiB/s that is refreshed about once a second. run() reads
 * its ServerManager from PlayAction.serverManager when the thread begins. bufferingStart() and
 * bufferingEnd() only set a status under lock, and the polling loop acts on that status on its
 * next pass. start() reuses the current thread or creates one, and stop() clears running and drops
 * the thread reference.
 */
package com.galnetra.player.play;

import com.galnetra.player.HttpServer.ServerManager;
import com.galnetra.tools.PrintUtils;

public class ThreadDownloadPercent implements Runnable {

	private boolean running = true;

	private ServerManager serverManager;
	private Thread download;
	private int speed = 0;
	private int bufferPercent = 0;
	private int bufferingPercent = -1;

	public ThreadDownloadPercent() {
		super();
	}

	public int getSpeed() {
		return speed;
	}

	public int getBufferPercent() {
		return bufferPercent;
	}

	/**
	 * Whether download.stop() returns or throws, download ends up null, so the loop in run()
	 * leaves at its identity check.
	 */
	public void stop() {
		this.running = false;
		if (download != null)
			try {
				download.stop();
				download = null;
			} catch (Exception e) {
				download = null;
			}
	}

	private synchronized Thread getThread() {
		if (download == null) {
			download = new Thread(this);
			download.setPriority(Thread.MAX_PRIORITY - 1);
		}
		return download;
	}

	public void start() {
		PrintUtils.print("ThreadDownloadPercent.start()");
		running = true;
		// Reads as -1 until the first poll writes a real value.
		bufferPercent = -1;
		if (!getThread().isAlive())
			getThread().start();
	}

	private static final int BUFFERING_START = 1;
	private static final int BUFFERING = 2;
	private static final int BUFFERING_END = 3;
	private int buffering_status = BUFFERING_END;
	private byte[] lock = new byte[0];

	public void bufferingStart() {
		synchronized (lock) {
			buffering_status = BUFFERING_START;
		}
	}

	public void bufferingEnd() {
		synchronized (lock) {
			buffering_status = BUFFERING_END;
		}
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	@Override
	public void run() {
		this.serverManager = PlayAction.serverManager;
		speed = 0;
		long baselineBytes = -1;
		long baselineTime = System.currentTimeMillis();
		float v = -1;

		long bufferingByte = 0;
		long last_speed_time = System.currentTimeMillis();
		// A thread stop() let go (Android refuses Thread.stop) ends here once start() has made a new
		// one, even though start() set running again.
		while (running && Thread.currentThread() == download) {
			try {
				Thread.sleep(50);
				// The first pass fixes the byte baseline used by the first speed sample.
				if (baselineBytes < 0)
					baselineBytes = serverManager.DownloadByte();
				long n = serverManager.DownloadByte();
				long total = serverManager.HeadByte();
				// Example: 5,000,000 of 20,000,000 bytes gives 25. A zero total makes the float
				// quotient infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
				bufferPercent = (int) (n / (float) total * 100);

				synchronized (lock) {
					switch (buffering_status) {
					case BUFFERING_START:
						bufferingByte = n;
						buffering_status = BUFFERING;
						break;
					case BUFFERING:

						// Counts against a fixed 100,000 bytes since buffering began, so 40,000
						// new bytes gives 40; the value is capped at 99.
						bufferingPercent = (int) ((n - bufferingByte) / 100000.0f * 100);
						if (bufferingPercent >= 100)
							bufferingPercent = 99;
						break;
					default:

						// This branch also runs on every pass while not buffering, so
						// bufferingPercent stays -1 and bufferingByte stays 0.
						if (bufferingByte != 0)
							PrintUtils.print("buffering byte  " + (n - bufferingByte));
						buffering_status = BUFFERING_END;
						bufferingPercent = -1;
						bufferingByte = 0;
						break;
					}
				}

				// The percentages update every 50 ms, but the speed is recomputed at most once per
				// second.
				if (System.currentTimeMillis() - last_speed_time < 1000) {
					continue;
				}

				n = serverManager.DownloadByte();
				long ds = n - baselineBytes;
				long dt = System.currentTimeMillis() - baselineTime;

				// If the byte count falls, the average is dropped, the next pass takes a new byte
				// baseline and the next sample is timed from now.
				if (ds < 0) {
					v = -1;
					baselineBytes = -1;
					baselineTime = last_speed_time = System.currentTimeMillis();
					continue;
				}

				if (ds >= 0 && dt > 0) {
					// dv is the gap between the latest rate in KiB/s and the running average:
					// 204,800 bytes over 1000 ms is 200 KiB/s.
					float dv = (ds * 1000.0f / (1024 * dt)) - v;
					if (v < 0) {
						v = dv;
					} else {
						// Exponential average with weight 0.028: with v at 100 and a new rate of
						// 200, v becomes 102.8.
						v = (float) (v + 0.028 * dv);
					}
					baselineTime = System.currentTimeMillis();
					baselineBytes = n;
				}

				speed = Math.max(0, (int) v);
				last_speed_time = System.currentTimeMillis();
			} catch (Exception e) {
				// Failures such as a null serverManager are logged, and the loop keeps polling.
				PrintUtils.printError(e);
			}
		}
	}

}
