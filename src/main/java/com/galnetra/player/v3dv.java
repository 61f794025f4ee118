/*
 * Natively checks whether a local .3dv file is h264 3dv; IsSupport relies on it.
 */
package com.galnetra.player;

public class v3dv {
	static {
		System.loadLibrary("3dvPlayer");
	}
	
	public native  boolean GetH2643dv(String fpath);

		public boolean IsSys3dv(String fpath){
			
			
			return GetH2643dv(fpath);
		}
}
