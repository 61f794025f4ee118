package com.galnetra.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads bitmaps off the UI thread: memory cache, then the local file the callback names, then
 * its URL (saved to that file). Events given to loadEvent:
 * 20 a load has started (sent at once, from loadBitmap; show a placeholder),
 * 40 no picture could be had (for a minute, or till clean(), the cache answers 40 at once),
 * 0x1000 | 11 delivered after loading (processBitmap was called with 11),
 * 0x1000 delivered at once from memory.
 */
public class BitmapCache {
	public static BitmapCache bitmapCache = new BitmapCache();

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bmp) {
			return bmp.getByteCount();
		}
	};
	private HashSet<String> loading = new HashSet<String>();
	private HashMap<String, Long> failed = new HashMap<String, Long>();
	private ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapCache");
			t.setDaemon(true);
			return t;
		}
	});

	public interface IBitmapCacheCallback {
		String getURLByDummy(String dummy);

		String getLocalPathnameByDummy(String dummy);

		// Returns 1 when the bitmap is no longer needed.
		int loadEvent(Bitmap bmp, String dummy, int id, int event);

		Bitmap processBitmap(Bitmap bmp, int event);
	}

	public void loadBitmap(String dummy, IBitmapCacheCallback cb) {
		loadBitmap(dummy, cb, 0);
	}

	public void loadBitmap(final String dummy, final IBitmapCacheCallback cb, final int id) {
		Bitmap bmp = cache.get(dummy);
		if (bmp != null) {
			cb.loadEvent(bmp, dummy, id, 0x1000);
			return;
		}
		// One request per dummy at a time; a recent failure is not retried
		boolean failedLately;
		synchronized (loading) {
			Long t = failed.get(dummy);
			failedLately = t != null && System.currentTimeMillis() - t < 60000;
			if (!failedLately && !loading.add(dummy))
				return;
		}
		cb.loadEvent(null, dummy, id, failedLately ? 40 : 20);
		if (failedLately)
			return;
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = load(cb.getURLByDummy(dummy), cb.getLocalPathnameByDummy(dummy));
					if (bmp != null) {
						bmp = cb.processBitmap(bmp, 11);
						cache.put(dummy, bmp);
					}
				} catch (Throwable e) {
					PrintUtils.print("BitmapCache: " + e);
				}
				synchronized (loading) {
					loading.remove(dummy);
					if (bmp == null)
						failed.put(dummy, System.currentTimeMillis());
				}
				if (bmp == null)
					cb.loadEvent(null, dummy, id, 40);
				else if (cb.loadEvent(bmp, dummy, id, 0x1000 | 11) == 1)
					cache.remove(dummy);
			}
		});
	}

	private Bitmap load(String url, String path) throws Exception {
		if (path != null && new File(path).isFile()) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (bmp != null)
				return bmp;
		}
		byte[] data = url == null || "".equals(url) ? null : NetUtils.downloadURL(url);
		if (data == null)
			return null;
		if (path != null) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				out.write(data);
				out.close();
			} catch (Exception e) {
				PrintUtils.printError(e);
			}
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// 释放内存缓存
	public void clean() {
		cache.evictAll();
		synchronized (loading) {
			failed.clear();
		}
	}
}
