/*
 * Native player that C3dvplayer drives through reflection when the system player is not used. The
 * constructor records the 3D brand. fSet3DView stores the 3D mode that a later setDisplay passes,
 * with the surface frame size, to native SetSurface.
 */
package com.galnetra.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.galnetra.tools.PrintUtils;

public class fPlayer {

	static {
		System.loadLibrary("3dvPlayer");
	}

	public native boolean Init(String name);

	public native boolean SetSurface(Surface surface, long windowW, long windowH,
			int m_is3D);

	public native void setDataSource(String name);

	public native int Set3DView(int v, boolean ish264_3dv);

	public native int getCurrentPosition();

	public native int getDuration();

	public native boolean isPlaying();

	public native void pause();

	public native void release();

	public native void seekTo(int msec);

	public native void start();

	public native void stop();

	private Context m_Context = null;

	private int m_Brand3d = C3dvplayer.Brand3DNo;

	public fPlayer(Context ctx, int brand3d) {
		m_Context = ctx;
		m_Brand3d = brand3d;
	}

	public void setDisplay(SurfaceHolder holder) {
		Rect fs = holder.getSurfaceFrame();// 兼容新的模式

		long windowW = fs.width();
		long windowH = fs.height();
		// Only 3D brands pass the stored mode; others always pass 0.
		if (m_Brand3d > C3dvplayer.Brand3DNo) {
			PrintUtils.print("SetSurface(" + m_is3D);
			SetSurface(holder.getSurface(), windowW, windowH, m_is3D);// 原3d播放逻辑3d=1
		} else
			SetSurface(holder.getSurface(), windowW, windowH, 0);
	}

	/**
	 * Defaults to 1 until fSet3DView changes it.
	 */
	private int m_is3D = 1;

	public void fSet3DView(int v, boolean ish264_3dv) {
		// On Brand3DHTC, 1 becomes 2 and any other value becomes 1, so v=0 is sent as 1.
		if (m_Brand3d == C3dvplayer.Brand3DHTC) {
			if (v == 1)
				v = 2;
			else
				v = 1;
		}
		m_is3D = v;
		Set3DView(v, ish264_3dv);
	}

}
