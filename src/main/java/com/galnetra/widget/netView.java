/*
 * A RelativeLayout that shows a page's items in a VstarGallery with a clip information box,
 * loading each item's picture through BitmapCache and using a reflected icon as the placeholder.
 * SetJsonPage builds the child views on its first call, attaches the adapter, restores the
 * selected index and resets one soft-referenced BitmapHolder slot per item. The adapter's getItem
 * asks the cache for missing pictures, and the callback's loadEvent stores results back into those
 * slots and asks the gallery to redraw. getItemId also acts as the selection hook, and gallery
 * clicks are passed on as the item's map to the registered listener.
 */
package com.galnetra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.galnetra.business.PageHandler;
import com.galnetra.config.IDatas;
import com.galnetra.player.R;
import com.galnetra.tools.BitmapCache;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.SdcardHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

public class netView extends RelativeLayout {
	private ClipInformationBox mClipInfoBox;
	private ListAdaptNet mAdapter;
	private VstarGallery mGallery;
	private BitmapCache.IBitmapCacheCallback cb;

	private PageHandler mJsonpage;
	private Boolean mSetAdaptered = false;
	private Bitmap mNoPic = null;
	private Boolean mInited = false;

	private GalleryOnClickListener callback_gallery = null;

	private int frontPosition = 0;
	/**
	 * One slot per page item, indexed by position; once a soft reference is cleared under memory
	 * pressure, getItem sees null and requests the picture again.
	 */
	private Vector<SoftReference<BitmapHolder>> bmps = new Vector<SoftReference<BitmapHolder>>();

	public netView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public netView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public netView(Context context) {
		super(context);
	}

	/**
	 * Init must run first because mGallery and mAdapter are created there; the adapter is attached
	 * only on the first call.
	 */
	public void SetJsonPage(PageHandler jsonpage) {
		Init();
		mJsonpage = jsonpage;
		if (!mSetAdaptered)
			mGallery.setAdapter(mAdapter);
		mSetAdaptered = true;

		if (mJsonpage != null)
			mGallery.SetIndex(mJsonpage.getSelectid());

		mGallery.Update();
		bmps.clear();
		// Refills the slots with empty references for the new page so that bmps.get(position) in
		// getItem and loadEvent stays within the item count.
		for (int i = 0; i < jsonpage.getItemCount(); i++) {
			bmps.add(new SoftReference<BitmapHolder>(null));
		}
	}

	/**
	 * Makes the layout listener size the info box on the first layout pass only.
	 */
	private boolean once = false;

	/**
	 * Guarded by mInited, so repeated calls add no duplicate children; it starts with an empty
	 * PageHandler and keeps the info box hidden until the first layout sets its size.
	 */
	private void Init() {
		if (!mInited) {
			PrintUtils.print("---width:height   " + this.getWidth() + ":" + this.getHeight());
			cb = new thisCallback();
			mGallery = new VstarGallery(this.getContext());
			LayoutParams galleryParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			galleryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mGallery.setLayoutParams(galleryParams);
			this.addView(mGallery);
			mGallery.setOnClickListener(listener);

			mNoPic = createReflectionBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.movie_icon));

			mAdapter = new ListAdaptNet();
			mJsonpage = new PageHandler();

			mClipInfoBox = new ClipInformationBox(this.getContext());
			mClipInfoBox.setVisibility(View.GONE);

			this.addView(mClipInfoBox);
			ViewTreeObserver t = this.getViewTreeObserver();
			// Size the info box once the view has been laid out
			t.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if( !once ){
						// For an 800x480 view, the width of 400 is raised to 520, the height stays
						// 120 and the bottom margin is 48.
						int width= netView.this.getWidth()/2;
						int height= netView.this.getHeight()/4;
						if(width<520)width=520;
						if(height<100)height=100;
						mClipInfoBox.SetSize(width,height);
						mClipInfoBox.SetbottomMargin(netView.this.getHeight()/10);
						mClipInfoBox.setVisibility(View.VISIBLE);
						once=true;
					}
				}
			});

			mInited = true;
		}
	}

	/**
	 * Returns the image with its bottom quarter flipped beneath it, so a 100x100 icon becomes
	 * 100x125; the strip starts at y=104, so its last 4 rows fall outside the bitmap.
	 */
	private Bitmap createReflectionBitmap(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Bitmap reflectionImage;

		// This will not scale but will flip on the Y axis
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		reflectionImage = Bitmap.createBitmap(originalImage, 0, height * 3 / 4,
				width, height / 4, matrix, false);
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height
				+ height / 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint deafaultPaint = new Paint();
		deafaultPaint.setAntiAlias(false);
		canvas.drawBitmap(reflectionImage, 0, height + 4, null);
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(), 0,
				bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// DST_IN keeps the pixels already drawn and scales their alpha by the gradient, so the
		// reflection fades from about 44% opacity to transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4,
				paint);
		return bitmapWithReflection;
	}

	public void setOnGalleryClickListener(GalleryOnClickListener l) {
		callback_gallery = l;
	}

	/**
	 * isRetry true makes getItem ask the cache again the next time this position is read.
	 */
	private class BitmapHolder {
		private Bitmap bitmap;
		private boolean isRetry = true;
	}

	private class ListAdaptNet extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mJsonpage.getItemCount();
		}

		@Override
		public Object getItem(int item) {
			
			BitmapHolder holder = bmps.get(item).get();
			// A load is requested when the slot was never filled, has been reclaimed, or holds the
			// error placeholder; the key puts the position before the first comma, which
			// getURLByDummy parses back.
			if (holder == null || (holder != null && holder.isRetry)) {
				String dummy = item + "," + mJsonpage.toString();
				BitmapCache.bitmapCache.loadBitmap(dummy, cb, item);
			}
			// Read again because loadEvent stores a new SoftReference instead of changing the old
			// one. Null while the load is still under way.
			holder = bmps.get(item).get();
			return holder == null ? null : holder.bitmap;
		}

		/**
		 * Called with the position being selected, it records that position, updates the page's
		 * selected id and fills the info box; it always returns 0.
		 */
		@Override
		public long getItemId(int position) {
			if (mJsonpage != null) {
				frontPosition = position;
				mJsonpage.setSelectId(position);
				mClipInfoBox.SetMap(mJsonpage.getItem(position));
			}
			return 0;
		}
	}

	private class thisCallback implements BitmapCache.IBitmapCacheCallback {

		@Override
		public String getLocalPathnameByDummy(String dummy) {
			return SdcardHelper.GetTmpPicName(getURLByDummy(dummy), false);
		}

		@Override
		public synchronized String getURLByDummy(String dummy) {
			String url = "";
			try {
				url = IDatas.WebService.PIC_PATH
						+ mJsonpage.getItemData(Integer.parseInt(dummy.split(",")[0]), "picaddr");
			} catch (Exception e) {
			}
			return url;
		}

		@Override
		public int loadEvent(Bitmap bmp, String dummy, int position, int event) {
			// Skip images the gallery no longer needs
			boolean notNeeded = true;
			// The loop runs once, so notNeeded is simply the negation of isPicNeeded(position); in
			// that case nothing is stored and 1 is returned.
			for (int lastpos = position; lastpos <= position; lastpos++) {
				notNeeded = notNeeded
						&& !mGallery.isPicNeeded(lastpos);
			}
			if (notNeeded)
				return 1;

			BitmapHolder holder = bmps.get(position).get();
			// The placeholder is shown but isRetry stays true, so a later getItem requests the
			// picture again.
			if (event == 20) {// 错误重试
				if (holder == null) {
					holder = new BitmapHolder();
				}
				holder.bitmap = mNoPic;
				holder.isRetry = true; 
				bmps.set(position, new SoftReference<BitmapHolder>(holder));
				mGallery.Update();
			}

			// No source: show the placeholder without retrying
			if (event == 40) {
				if (holder == null) {
					holder = new BitmapHolder();
				}
				holder.bitmap = mNoPic;
				holder.isRetry = false;
				bmps.set(position, new SoftReference<BitmapHolder>(holder));
			}

			// Loaded image delivered asynchronously
			if ((event & 0x1000) > 0) {
				if (holder == null) {
					holder = new BitmapHolder();
				}
				holder.bitmap = bmp;
				holder.isRetry = false;
				bmps.set(position, new SoftReference<BitmapHolder>(holder));
				mGallery.Update();
			}
			return 0;
		}

		@Override
		public Bitmap processBitmap(Bitmap bmp, int event) {
			// Only event 11 gets the reflection; every other event returns the bitmap as it was
			// passed in.
			if (event == 11) {
				return createReflectionBitmap(bmp);
			} else {
				return bmp;
			}
		}
	}

	/**
	 * Attached to the gallery in Init.
	 */
	private SimpleListener listener = new SimpleListener();

	private class SimpleListener implements VstarGallery.OnClickListener {
		public void onClicked(int nIndex) {
			if (mJsonpage != null) {
				// setOnGalleryClickListener must be called before the first click, since
				// callback_gallery starts out null.
				callback_gallery.onClick(mJsonpage.getItem(nIndex));
			}
		}
	}

	/**
	 * Receives the key/value map of the clicked item from the current page.
	 */
	public interface GalleryOnClickListener {
		public void onClick(HashMap<String, String> params);
	}
}
