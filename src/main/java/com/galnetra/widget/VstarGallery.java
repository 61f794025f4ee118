/*
 * Draws an adapter's items, read with getItem and cast to Bitmap, as a horizontal carousel with
 * the selected image centred and its neighbours shrinking with distance. Touch events go to a
 * GestureDetector. onScroll shifts the shared offset movex and records the last step in
 * aniStartPos. On ACTION_UP, a tap is hit-tested against rectangles from InitRect; otherwise an
 * UpThread animates movex back to rest. onDraw turns offsets past half a step into changes of
 * selectImg, so the selection moves during a drag. movex, selectImg and aniStartPos are shared
 * between the UI thread and the animation thread, and that thread redraws by posting to mHandler.
 */
package com.galnetra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class VstarGallery extends FrameLayout {

	private BaseAdapter mAdapter;
	private Context mContext;
	/**
	 * Turns on anti-aliasing and bitmap filtering for each draw, since the images are drawn
	 * scaled.
	 */
	private PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private VstarView myview;
	/**
	 * Set when selectImg changes; onDraw then calls the adapter's getItemId once with the new
	 * index and clears it.
	 */
	private Boolean mModified = false;
	/**
	 * Guard that stops a second UpThread from animating at the same time.
	 */
	private Boolean iSRun = false;
	private OnSelectListener selectListener = null;
	private OnClickListener mclickListener = null;

	private GestureDetector mGestureDetector;
	private VstarOnGestureListener mGestureListener;

	/**
	 * Sign of the last scroll or fling step: positive for a rightward drag, and zero when none has
	 * happened since the last animation.
	 */
	private int aniStartPos = 0;
	/**
	 * Horizontal pixel offset of all images from their resting slots; onDraw rebases it so it
	 * stays within about half of posx.
	 */
	private int movex = 0;
	/**
	 * -1 means not yet sized; onDraw then derives vwidth, vheight, posx and nextnum from the
	 * view's size.
	 */
	int vwidth = -1;
	int vheight = -1;
	/**
	 * Pixel distance between neighbouring image slots.
	 */
	int posx = 85;
	/**
	 * Scale is sf + ef at the centre and falls toward sf as the distance approaches selectleft.
	 */
	float sf = 0.5f;
	float ef = 0.5f;

	/**
	 * Number of images drawn on each side of the selection; mRect holds 2 * nextnum + 1 entries.
	 */
	int nextnum = 2;
	private Rect[] mRect;
	/**
	 * Adapter index of the centred image.
	 */
	int selectImg = 2;
	Boolean isRectInit = false;
	int current = 0;

	public int getSelectImg() {
		return selectImg;
	}

	/**
	 * 开始刷新视图
	 */
	public void Update() {
		// The handler runs invalidate on the thread it was created on, so this can be called from
		// the animation thread.
		mHandler.sendMessage(mHandler.obtainMessage());
	}

	/**
	 * 设置索引
	 * @param n
	 */
	public void SetIndex(int n) {
		// Any n of zero or below resets the selection to nextnum rather than to 0.
		if (n > 0) selectImg = n;
		else selectImg = nextnum;
		mModified = true;
	}

	/**
	 * 设置视图大小
	 * @param w the width of image
	 * @param h the heigh of image
	 * @param nexn the picture number on each side
	 */
	public void SetSize(int w, int h, int nexn) {
		vwidth = w;
		vheight = h;
		nextnum = nexn;
		// The array is resized for the new side count and marked stale, so the next tap recomputes
		// the hit rectangles.
		mRect = new Rect[nextnum * 2 + 1];
		isRectInit = false;
	}

	/**
	 * 参数用于控制缩放
	 * @param s the smallest scale of an image
	 * @param e the extra scale added as an image nears the center
	 * @param movx the offset position of each image
	 */
	public void SetMoveSize(float s, float e, int movx) {
		this.sf = s;
		this.ef = e;
		this.posx = movx;
	}

	/**
	 * 刷新视图
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myview.invalidate();
		}
	};

	/**
	 * 手势
	 */
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {

				// This test runs before the detector sees the ACTION_UP, so aniStartPos still
				// holds the last non-zero onScroll delta. Zero counts as a tap; otherwise a snap
				// animation starts.
				if (aniStartPos == 0) {
					GetClickOnRect((int) event.getX(), (int) event.getY());
				} else {
					new Thread(new UpThread()).start();
				}
			}
			// The detector sees every event after the tap-or-animate test; returning false leaves
			// the touch unconsumed here.
			mGestureDetector.onTouchEvent(event);
			return false;
		}
	};

	/**
	 * 结束动画
	 */
	class UpThread implements Runnable {

		@Override
		public void run() {
			if (iSRun) {
				return;
			}
			iSRun = true;
			// This keeps drifting in the gesture direction until onDraw shifts the selection. With
			// posx 85, onDraw turns movex 42 into -43. The loops below then step it back to 0, 1
			// px every 3 ms. Each step holds the view's lock, which onDraw holds while it rebases.
			if (aniStartPos > 0) {
				while (movex > 0) {
					synchronized (myview) { movex++; }
					mHandler.sendMessage(mHandler.obtainMessage());
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (aniStartPos < 0) {
					while (movex < 0) {
						synchronized (myview) { movex--; }
						mHandler.sendMessage(mHandler.obtainMessage());
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Whichever way the drift ended, these two loops bring movex back to exactly 0, one
			// pixel per step, with a redraw after each step.
			while (movex > 0) {
				synchronized (myview) { movex--; }
				mHandler.sendMessage(mHandler.obtainMessage());
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			while (movex < 0) {
				synchronized (myview) { movex++; }
				mHandler.sendMessage(mHandler.obtainMessage());
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The listener gets the final index only once movex is back to 0.
			if (selectListener != null)
				selectListener.onSelected(selectImg);
			// Clearing aniStartPos makes the next ACTION_UP with no scroll count as a tap.
			aniStartPos = 0;
			iSRun = false;
		}
	}

	public interface OnSelectListener {

		/**
		 * when the item selected
		 */
		void onSelected(int position);

	}

	public interface OnClickListener {

		/**
		 * when the item clicked
		 * @param position the index of list
		 */
		void onClicked(int position);

	}

	public VstarGallery(Context context) {
		super(context);
		Init(context);
	}

	public VstarGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public VstarGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	/**
	 * 对象初始化 
	 */
	private void Init(Context context) {
		mContext = context;
		mGestureListener = new VstarOnGestureListener();
		// With long press off, a held finger can still go on to produce scroll events.
		mGestureDetector = new GestureDetector(mGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		myview = new VstarView(mContext);

		this.setOnTouchListener(touchListener);
		this.setLongClickable(true);
		// Matches nextnum's default of 2, giving five slots until SetSize or onDraw resizes it.
		mRect = new Rect[nextnum * 2 + 1];
	}

	/**
	 * @param l the selected listener
	 */
	public void setOnSelectListener(OnSelectListener l) {
		this.selectListener = l;
	}

	/**
	 * @param l the clicked listener
	 */
	public void setOnClickListener(OnClickListener l) {
		this.mclickListener = l;
	}

	/**手势监听
	 */
	private class VstarOnGestureListener implements GestureDetector.OnGestureListener {

		int initX;

		public boolean onDown(MotionEvent e) {
			initX = (int) e.getX();
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling replaces the last per-step delta with the sign of the whole drag, which
			// picks UpThread's drift direction.
			aniStartPos = (int) (e2.getX() - e1.getX());
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// initX follows the finger, so x is the movement since the previous event, not since
			// the down.
			int x = (int) e2.getX() - initX;
			initX = (int) e2.getX();
			if (x > 0) {
				// A step is applied only if it keeps movex below half the view width minus 50. For
				// an 800 px view, that bound is 350 on each side.
				if (movex + x < myview.getWidth() / 2 - 50) {
					movex += x;
					myview.invalidate();
				}
			} else {
				if (x < 0) {
					if (movex + x > -myview.getWidth() / 2 + 50) {
						movex += x;
						myview.invalidate();
					}
				}
			}
			// A zero step leaves the previous direction in place for the ACTION_UP test.
			if (x != 0) aniStartPos = x;
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * @param adp the list data adapter
	 */
	public void setAdapter(BaseAdapter adp) {
		this.mAdapter = adp;
		// The drawing view is attached here and fills the gallery, so setAdapter must be called
		// before anything is drawn.
		myview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		this.addView(myview);
		// Calls getItemId with the starting index and ignores the result, as onDraw does on each
		// selection change.
		mAdapter.getItemId(selectImg);
	}

	public void messagebox(String s) {
		new AlertDialog.Builder(mContext).setTitle("3dv Player 1.0 ").setMessage(s).setPositiveButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}

	/**
	 * when the screen clicked expect sliding
	 * get the clicked img pos
	 */
	private void GetClickOnRect(int x, int y) {
		if (mAdapter == null) {
			return;
		}
		if (!isRectInit) InitRect();
		int n = mRect.length;
		int i = 0;
		while (i < n) {
			// The rectangles sit side by side with 1 px gaps, so at most one matches; ending with
			// i == n means the tap missed every image.
			if (x >= mRect[i].left && x < mRect[i].right)
				if (y < mRect[i].bottom && y >= mRect[i].top) {
					break;
				}
			i++;
		}
		if (i < n) {
			// Maps a slot to an adapter index. With nextnum 2 and selectImg 5, slot 0 is item 3
			// and slot 2 is the centre item 5; slots past either end of the list are ignored.
			int s = selectImg - nextnum + i;
			if (s < 0 || s >= mAdapter.getCount()) return;

			if (this.mclickListener != null) this.mclickListener.onClicked(s);
		}
	}

	private void InitRect() {
		//center 
		int selectleft = (myview.getWidth() - vwidth) / 2;
		int i = 0;
		int s;
		int left;
		int mleft;
		float v;
		int nwidth, nheight;
		for (i = 0; i < mRect.length; i++) {
			mRect[i] = new Rect();
		}

		for (i = 0; i < nextnum; i++) {
			s = i;
			// Left slots run far to near: each sets its own left edge and ends the farther slot 1
			// px before it, so a hit area stops where the nearer image covers it.
			left = selectleft - (nextnum - s) * posx;
			// Example: with an 800 px view and vwidth 200, selectleft is 300. One step away with
			// posx 85, left is 215 and v = 0.5 + 0.5 * (1 - 85/300), about 0.86, so the width is
			// about 171.
			v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft); //获取宽度比
			nwidth = (int) (vwidth * v); //获取当前宽度
			nheight = (int) (vheight * v);//获取当前高度

			mleft = left + (vwidth - nwidth) / 2;
			if (s > 0) {
				mRect[s - 1].right = mleft - 1;
			}
			mRect[s].left = mleft;

			mRect[s].top = (vheight - nheight) * 3 / 5;
			mRect[s].bottom = mRect[s].top + nheight;
		}

		//右边
		for (i = nextnum * 2; i > nextnum; i--) {
			s = i;
			left = selectleft - (nextnum - s) * posx;
			v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft);
			nwidth = (int) (vwidth * v);
			nheight = (int) (vheight * v);

			mleft = left + (vwidth - nwidth) / 2;
			if (s < nextnum * 2) {
				mRect[s + 1].left = mleft + nwidth + 1;
			}
			mRect[s].right = mleft + nwidth;

			mRect[s].top = (vheight - nheight) * 3 / 5;
			mRect[s].bottom = mRect[s].top + nheight;
		}
		//center
		s = nextnum;
		left = selectleft;
		v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft);
		nwidth = (int) (vwidth * v);
		nheight = (int) (vheight * v);

		mleft = left + (vwidth - nwidth) / 2;
		// The centre slot comes last and trims both neighbours at its edges, since it is drawn on
		// top of them.
		mRect[s - 1].right = mleft - 1;
		mRect[s + 1].left = mleft + nwidth + 1;
		mRect[s].left = mleft;
		mRect[s].right = mleft + nwidth;
		mRect[s].top = (vheight - nheight) * 3 / 5;
		mRect[s].bottom = mRect[s].top + nheight;
		isRectInit = true;
	}

	/**
	 *get the pos whether effective
	 * @param pos the index of list 
	 * @return true  or false
	 */
	public boolean isPicNeeded(int pos) {
		// Same window as onDraw uses: selectImg ± nextnum, clamped to the list. For example,
		// selectImg 1 with nextnum 2 and 10 items gives positions 0 to 3.
		int fid = selectImg - nextnum;
		int eid = selectImg + nextnum;
		if (fid < 0) fid = 0;

		if (eid >= mAdapter.getCount()) eid = mAdapter.getCount() - 1;
		if (pos >= fid && pos <= eid) return true;
		return false;
	}

	private class VstarView extends View {

		public VstarView(Context context) {
			super(context);
		}

		@Override
		protected synchronized void onDraw(Canvas canvas) { //获取图像集合
			if (vwidth == -1 || vheight == -1) {
				// Auto-sizing example: height 480 gives vwidth 300 and posx 100. A width of 800
				// then gives nextnum (800 - 300) / 2 / 100 + 1 = 3, seven slots, and a starting
				// selection of 3.
				vheight = getHeight();
				vwidth = vheight * 5 / 8;
				posx = vwidth / 3;
				nextnum = (getWidth() - vwidth) / 2 / posx + 1;
				mRect = new Rect[nextnum * 2 + 1];

				selectImg = nextnum;
				mModified = true;
			}

			canvas.setDrawFilter(pfd);
			if (mAdapter == null) {
				return;
			}
			int num = mAdapter.getCount();
			if (num == 0) {
				Paint p = new Paint();
				p.setAlpha(0);
				p.setAntiAlias(true);
				canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), p);
			}

			int i = 0;
			// center 
			int selectleft = (getWidth() - vwidth) / 2;
			Bitmap vbmp = null;
			int s;
			int left;
			float v;

			// Once the drag passes half a step, the selection shifts by one and movex moves a full
			// step the other way, so the picture stays in place. For example, posx 100 and movex
			// -51 become selectImg + 1 and movex 49.
			if (movex >= posx / 2) {
				selectImg--;
				movex -= posx;
				mModified = true;
			} //其中有一张图片向右偏移了太多
			if (movex < -posx / 2) {
				selectImg++;
				movex += posx;
				mModified = true;
			}
			// The selection is clamped to the list range, but movex is left as it is.
			if (selectImg < 0) {
				selectImg = 0;
				mModified = true;
			}
			if (selectImg >= num) {
				selectImg = num - 1;
				mModified = true;
			}

			if (mModified && mAdapter != null) {
				mAdapter.getItemId(selectImg);
				mModified = false;
			}

			int fid = selectImg - nextnum;
			int eid = selectImg + nextnum;
			if (fid < 0) fid = 0;

			if (eid >= num) eid = num - 1;

			// Left neighbours are drawn far to near, then right neighbours far to near, and the
			// centre last, so nearer images cover farther ones.
			for (i = fid; i < selectImg; i++) {
				try {
					canvas.save();
					vbmp = (Bitmap) mAdapter.getItem(i); //获取指定位置的图片


					if (vbmp == null) {
						continue;
					}

					s = i;
					left = selectleft - (selectImg - s) * posx + movex;
					v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft);//从selecleft向两边平铺到头

					Rect dst_rect = new Rect();
					dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
					dst_rect.right = (int) (dst_rect.left + vwidth * v);
					// The top sits at three fifths of the unused height, so shrunk images rest
					// slightly below centre. For example, vheight 480 and v 0.8 give height 384
					// and top 57.
					dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);
					dst_rect.bottom = (int) (dst_rect.top + vheight * v);

					canvas.drawBitmap(vbmp, null, dst_rect, null);
				} catch (Exception e) {
				}
			}

			for (i = eid; i > selectImg; i--) {
				try {
					canvas.save();
					vbmp = (Bitmap) mAdapter.getItem(i);
					if (vbmp == null) {
						continue;
					}

					s = i;
					left = selectleft - (selectImg - s) * posx + movex;//左偏移量（中心位置）
					v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft);

					Rect dst_rect = new Rect();
					dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
					dst_rect.right = (int) (dst_rect.left + vwidth * v);//图片边缘们

					dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);//顶部边缘
					dst_rect.bottom = (int) (dst_rect.top + vheight * v);

					canvas.drawBitmap(vbmp, null, dst_rect, null);
				} catch (Exception e) {
				}
			}

			try {
				canvas.save();
				vbmp = (Bitmap) mAdapter.getItem(selectImg);
				if (vbmp == null) {
					return;
				}

				s = i;
				left = selectleft - (selectImg - s) * posx + movex;
				v = sf + ef * (1 - (float) Math.abs(selectleft - left) / selectleft);

				Rect dst_rect = new Rect();
				dst_rect.left = (int) (left + (vwidth - vwidth * v) / 2);
				dst_rect.right = (int) (dst_rect.left + vwidth * v);

				dst_rect.top = (int) ((vheight - vheight * v) * 3 / 5);
				dst_rect.bottom = (int) (dst_rect.top + vheight * v);
				canvas.drawBitmap(vbmp, null, dst_rect, null);
			} catch (Exception e) {
			}
		}
	}
}
