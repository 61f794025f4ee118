package com.s3dv.s3dvsurface;

import android.view.SurfaceHolder;

/**
 * Stand-in for the vendor SDK class that drives an autostereoscopic (3D) panel for a surface.
 * This host has no such panel, so the constructor fails, as the SDK does on a device without
 * one; C3dvplayer catches that and keeps its 2D brand.
 */
public class S3DVSurface {
	public S3DVSurface(SurfaceHolder holder) {
		throw new UnsupportedOperationException("no autostereoscopic display");
	}

	/**
	 * type 1 for 3D or .3dv content, mode 3 when 3D display is on; never reached here.
	 */
	public void SetV3DType(int type, int mode, int third) {
	}
}
