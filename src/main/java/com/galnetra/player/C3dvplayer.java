/*
 * Puts one of two playback backends, an Android MediaPlayer or the native fPlayer, behind a single
 * MediaPlayer-like API and chooses which one plays a given path. The constructor loads the native
 * library, creates the MediaPlayer and settles Brand3d from native detection, device-model
 * substrings and whether an S3DVSurface can be built. IsSupport rewrites the path and then tries
 * Sysplayer or Fplayer. Each of these swaps m_Playobj and calls initmethod. Every later playback
 * call goes through Method fields that initmethod looked up on m_Playobj, so IsSupport should run
 * before setDisplay, prepare or start.
 */
package com.galnetra.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.s3dv.s3dvsurface.S3DVSurface;
import com.galnetra.activity.YouTubeUtility;
import com.galnetra.config.IDatas;
import com.galnetra.player.HttpServer.ServerManager;
import com.galnetra.player.play.PlayAction;
import com.galnetra.tools.MobileMng;
import com.galnetra.tools.PrintUtils;
import com.galnetra.tools.Value;

import java.lang.reflect.Method;

public class C3dvplayer {

	static {
		// Loaded in the static initializer so the native methods resolve before any instance
		// exists; fPlayer and v3dv load the same library.
		System.loadLibrary("3dvPlayer");
	}

	public native int init(Context cls, ClassLoader loader, int versionCode);

	private native Class<?> GetLGPlay(ClassLoader loader);

	private native Object GetShartObject(Object obj);

	private native int Open3D(boolean m_is3D, SurfaceView faceview,
			SurfaceHolder holder, Surface surface, boolean sysplayer,
			boolean is3dv, ClassLoader loader);

	@SuppressWarnings("unused")
	private native boolean IsPLR3dv(String fpath);

	private native int Get3DBrand(ClassLoader loader);

	public native void delobj();

	/**
	 * Other code compares Brand3d with <= and >, so any value at or below Brand3DNo means no 3D
	 * support, and the gaps between values matter less than that order.
	 */
	public static final int Brand3DNo = 0;
	public static final int Brand3DHTC = 1;
	public static final int Brand3DLG = 2;
	public static final int Brand3DSHARP = 3;
	public static final int Brand3D3DV = 4;
	public static final int Brand3DZOP = 5;
	public static final int Brand3DMTK = 6;
	public static final int Brand3D3DV2 = 9;

	private Boolean mIsCanOpen3d = false;

	/**
	 * Non-null only when S3DVSurface construction succeeded, which also forces Brand3d to
	 * Brand3D3DV2; Open3d then sets its display type.
	 */
	S3DVSurface s3dView;

	public int Get3DBrand() {
		return Brand3d;
	}

	/**
	 * The constructor's last step replaces the brand with Brand3D3DV2 whenever S3DVSurface builds,
	 * so this is true only on Brand3DLG devices where that step failed.
	 */
	public boolean canSetS3DDepth() {
		return Brand3d == Brand3DLG;
	}

	private int Brand3d = Brand3DNo;

	private Context m_Context = null;
	/**
	 * Target of every reflected call. It starts as the MediaPlayer and is replaced by an fPlayer
	 * or the cast MediaPlayer once IsSupport picks a backend.
	 */
	private Object m_Playobj = null;
	private Surface mSurface = null;
	private SurfaceView mSurfaceView;
	/**
	 * Set by IsSupport from a case-insensitive ".3dv" extension; passed on to native Open3D and to
	 * Set3DView.
	 */
	private boolean Is3dv = false;
	private MediaPlayer mediaPlayer = null;

	public Boolean getIs3dv() {
		return Is3dv;
	}

	/**
	 * Catches Throwable, so a missing class or a link error leaves the previous s3dView and
	 * Brand3d unchanged.
	 */
	public void resetS3dView(SurfaceHolder holder) {
		try {
			s3dView = new S3DVSurface(holder);
			Brand3d = Brand3D3DV2;
		} catch (Throwable e) {

		}

	}

	public C3dvplayer(Context ctx, SurfaceView faceview) {
		// If init or getPackageInfo throws, mediaPlayer stays null, m_Playobj stays null and
		// Sysplayer later returns false; the fields below are still set.
		try {
			init(ctx, this.getClass().getClassLoader(), ctx.getPackageManager()
					.getPackageInfo("com.galnetra.player", 0).versionCode);
			mediaPlayer = new MediaPlayer();
			this.m_Playobj = mediaPlayer;

			initmethod();
		} catch (Exception e) {

		}

		m_Context = ctx;
		mSurfaceView = faceview;
		// Native detection comes first; the model checks below may override it.
		Brand3d = Get3DBrand(this.getClass().getClassLoader());
		// 检测
		MobileMng mobileMng = new MobileMng(m_Context);
		String devicemodel = mobileMng.getModel().toLowerCase();
		PrintUtils.print("get model in C3dvplayer----------------------" + devicemodel);
		// These model substrings force Brand3DHTC. The next check works the other way: a native
		// Brand3DHTC on any other model drops to Brand3DNo, so native 1 on model "abc" ends as 0.
		if (devicemodel.contains("86100")
				|| devicemodel.contains("x515m")
				|| devicemodel.contains("x515d")) {
			Brand3d = Brand3DHTC;
		}
		if (Brand3d == Brand3DHTC
				&& (!devicemodel.contains("86100")
						&& !devicemodel.contains("x515m") && !devicemodel
							.contains("x515d")))
			Brand3d = Brand3DNo;
		if (Brand3d == Brand3DLG)// LG机型如果可以读取LG-3d管理器
		{
			// The class returned here is used by Sysplayer to cast the MediaPlayer. It stays set
			// even if a later step changes the brand.
			LGMplayclass = GetLGPlay(this.getClass().getClassLoader());
		}
		if (Brand3d == Brand3D3DV) {

			LGMplayclass = GetLGPlay(this.getClass().getClassLoader());
		}
		// Overrides every earlier brand result for these models.
		if (devicemodel.contains("gfive g3d")
				|| devicemodel.contains("zp200")) {// G5平台兼容3dv
			Brand3d = Brand3DMTK;
		}

		// Runs last, so a successful S3DVSurface outranks native and model detection alike.
		try {
			s3dView = new S3DVSurface(faceview.getHolder());
			Brand3d = Brand3D3DV2;
		} catch (Throwable e) {

		}
	}

	/**
	 * Does nothing on devices without a 3D brand. The is3dv argument only affects the S3DVSurface
	 * type; native Open3D receives the Is3dv field instead.
	 */
	public void Open3d(SurfaceView faceview, SurfaceHolder holder,
			Boolean is3d, Boolean is3dv) {
		if (Brand3d <= Brand3DNo)
			return;
		if (s3dView != null) {
			// First argument is 1 if any 3D flag is set; second is 3 only for is3d. For example,
			// is3d=false and is3dv=true gives (1, 0, 0).
			s3dView.SetV3DType(Is3dv || is3dv || is3d ? 1 : 0,
					is3d ? 3 : 0, 0);
		}

		// 开启3d操作调用
		Method ms[] = faceview.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			// Looked up by name on the view's runtime class, so views without these methods are
			// left alone; invocation failures are printed, not thrown.
			if (ms[i].getName().equals("setFlagsEx")) {
				try {
					ms[i].invoke(faceview,
							0x00280000, /* SurfaceView flag */
							0x00FF0000 /* SurfaceView value */);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// 调整3d模式
			if (ms[i].getName().equals("set3DLayout")) {
				try {
					ms[i].invoke(faceview, is3d ? 32 : 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Native Open3D also gets m_issysplayer, so its result depends on which backend IsSupport
		// chose (true before any choice).
		mSurface = holder.getSurface();
		Open3D(is3d, faceview, holder, mSurface, m_issysplayer, Is3dv,
				this.getClass().getClassLoader());
		// Lets the current backend re-apply 3D settings if it has notifyS3DChanged.
		notifyS3DChanged();
	}

	public void setDataSource(String path) {
		try {
			if (m_Playobj != null)
				if (m_setDataSource != null) {
					// Failures, including a backend without setDataSource, are swallowed, so a bad
					// path shows up only on later calls.
					m_setDataSource.invoke(m_Playobj, new Object[] { path });
				}
		} catch (Exception e) {

		}

	}

	public Boolean IsSysPlayer() {
		return m_issysplayer;
	}

	private Boolean Fplayer(String name) {
		PrintUtils.print("Fplayer(" + name + ")");

		// The surface type is switched before the native player is created. On Init failure
		// m_Playobj and the Method bindings keep their previous values.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		fPlayer obj = new fPlayer(m_Context, Brand3d);
		if (obj.Init(name)) {
			m_Playobj = obj;
			m_issysplayer = false;
			initmethod();
			return true;
		}
		return false;
	}

	private Boolean Sysplayer(String name) {
		// Without the MediaPlayer (the constructor's init failed) the system player can't be used.
		if (mediaPlayer == null)
			return false;
		// Returns the MediaPlayer to its idle state, which setDataSource requires. If
		// setDataSource then fails, the player stays reset and m_Playobj is untouched.
		mediaPlayer.reset();
		try {
			mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mediaPlayer.setDataSource(name);
		} catch (Exception e) {
			return false;
		}
		// A listener stored earlier is attached only here; a null buffering listener clears any
		// previous one.
		mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		if (mOnInfoListener != null)
			mediaPlayer.setOnInfoListener(mOnInfoListener);
		if (LGMplayclass != null)
			m_Playobj = LGMplayclass.cast(mediaPlayer);
		else
			m_Playobj = mediaPlayer;
		initmethod();
		m_issysplayer = true;
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return true;
	}

	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;

	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	MediaPlayer.OnInfoListener mOnInfoListener = null;

	/**
	 * Applied at once when the MediaPlayer exists; otherwise stored for Sysplayer to attach.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		if (mediaPlayer != null) {
			mediaPlayer.setOnInfoListener(listener);
		} else {
			mOnInfoListener = listener;
		}
	}

	/**
	 * Returns true when either backend accepted the path. As side effects it sets Is3dv, m_Playobj
	 * and m_issysplayer.
	 */
	public Boolean IsSupport(String name) {
		ServerManager serverManager = PlayAction.serverManager;
		
		// 强制开启HTTP服务
		if (serverManager.Port() <= 0 ) {
			serverManager.ReStart();
		}
		
		// 强制去掉DUMMY_VIDEO_PATH标头
		if (name.startsWith(IDatas.WebService.DUMMY_VIDEO_PATH)) {
			// replaceAll treats DUMMY_VIDEO_PATH as a regular expression and replaces every match,
			// not only the prefix.
			name = name.replaceAll(IDatas.WebService.DUMMY_VIDEO_PATH, IDatas.WebService.VIDEO_PATH);
		}
		
		try {
			String schemeYouTube = "youtube://";
			if (name.startsWith(schemeYouTube)) {
				String ytb = name;
				int schemeLen = schemeYouTube.length();
				
				String youtubeId = name.substring(schemeLen);
				String quality = "18";
				try {
					String[] strs = youtubeId.split(":");
					youtubeId = strs[0];
					quality = strs[1];
				} catch (Exception e) {
					
				}
				
				String url = YouTubeUtility.calculateYouTubeUrl(quality, true, youtubeId);
				if (url == null)// no stream for this id: unsupported (a null name would fail below)
					return false;
				name = Uri.decode(url);
				
				PrintUtils.print(String.format("youtube handle:%s, id=%s, quality=%s, path=%s", ytb, youtubeId, quality, name));
			}
		} catch (Exception e) {
			PrintUtils.print(String.format("youtube handle:%s failed", name));
			PrintUtils.printError(e);
		}
		
		// 系统播放器优先设置
		Value<Integer> setup_sysPlayPri = Value.newValue("setup_sysPlayPri", IDatas.SysPlayPri.TRUE);
		
		// 支持3dv, 且是h264_3dv视频
		Is3dv = name.toLowerCase().endsWith(".3dv");
		boolean is_h2643dv = true;
		if (Is3dv && !name.toLowerCase().startsWith("http://")) {
			v3dv mv3dv = new v3dv();
			is_h2643dv = mv3dv.IsSys3dv(name);
		}
		
		// 启动HTTP服务，转为http访问
		String newname = "http://127.0.0.1:" + serverManager.Port() + "/"
				+ Uri.encode(name);
		// With this build flag, .3dv files are played from their own path rather than through the
		// local server.
		if (com.galnetra.config.BuildConfig.HAS_3DV_OMP_SUPPORT()) {
			newname = name;
		}
		
		// 支持广泛硬解时强制使用系统播放器
		boolean hwDecode = false
				|| com.galnetra.config.BuildConfig.HAS_WIDE_HARDWARE_DECODING_SUPPORT();
		String m_MobileId = android.os.Build.MODEL;

		// Wide hardware decoding forces the system player. Otherwise the saved preference decides,
		// except that .rmvb files never use it.
		boolean useSysPlayer = hwDecode
				|| ((setup_sysPlayPri.get() == IDatas.SysPlayPri.TRUE)
						&& !name.toLowerCase().endsWith(".rmvb"));
		
		Boolean supported = false;
		// Given Brand3d <= Brand3DNo, the inner test reduces to "Is3dv or a negative brand".
		// Sysplayer is tried only when every earlier clause is false. For example, "movie.rmvb"
		// with default settings and no hwDecode fails useSysPlayer and goes straight to Fplayer;
		// "/sdcard/a.3dv" on a Brand3DNo device without hwDecode goes to Fplayer with the proxied
		// URL.
		if ((Brand3d <= Brand3DNo
				&& ((Is3dv && Brand3d != Brand3D3DV && Brand3d != Brand3D3DV2) || Brand3d != Brand3DNo) && !hwDecode)
				|| !useSysPlayer || (Is3dv && !is_h2643dv) || !Sysplayer(Is3dv && is_h2643dv ? newname : name)) {

			if (Is3dv && is_h2643dv)
				name = newname;
			if (Fplayer(name))
				supported = true;

		} else
			supported = true;

		return supported;
	}

	// 通过反射调用类成员
	private Method m_getDuration = null;
	/**
	 * Filled by initmethod from m_Playobj's public methods. They stay null until a name matches,
	 * and every wrapper checks for null before invoking.
	 */
	private Method m_getCurrentPosition = null;
	private Method m_getVideoHeight = null;
	private Method m_getVideoWidth = null;
	private Method m_isPlaying = null;
	private Method m_pause = null;
	private Method m_prepare = null;
	private Method m_release = null;
	private Method m_reset = null;
	private Method m_seekTo = null;
	private Method m_setAudioStreamType = null;
	private Method m_setDisplay = null;
	private Method m_start = null;
	private Method m_stop = null;
	private Method m_Set3DView = null;
	/**
	 * True until a backend is chosen; Fplayer clears it and Sysplayer sets it.
	 */
	private Boolean m_issysplayer = true;

	private Method m_setOnPreparedListener = null;
	private Method m_prepareAsync = null;
	private Method m_setOnBufferingUpdateListener = null;
	private Method m_setOnErrorListener = null;
	private Method m_notifyS3DChanged = null;
	private Method m_setS3DDepth = null;
	private Method m_setDataSource = null;
	private Method m_setOutputDimensionType = null;

	private Class<?> LGMplayclass = null;

	/**
	 * Binds by name only, except seekTo, whose one-argument form is taken. For overloads such as
	 * setDataSource, the last one in getMethods order wins, and that order is unspecified. Fields
	 * are never cleared, so a method absent on the new object keeps the old Method. Calls through
	 * such a Method throw, and the wrapper swallows the exception.
	 */
	public void initmethod() {
		if (m_Playobj == null)
			return;
		Method ms[] = m_Playobj.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals("getDuration"))
				m_getDuration = ms[i];
			else if (ms[i].getName().equals("getCurrentPosition"))
				m_getCurrentPosition = ms[i];
			else if (ms[i].getName().equals("getVideoHeight"))
				m_getVideoHeight = ms[i];
			else if (ms[i].getName().equals("getVideoWidth"))
				m_getVideoWidth = ms[i];
			else if (ms[i].getName().equals("isLooping"))
				continue;
			else if (ms[i].getName().equals("isPlaying"))
				m_isPlaying = ms[i];
			else if (ms[i].getName().equals("pause"))
				m_pause = ms[i];
			else if (ms[i].getName().equals("release"))
				m_release = ms[i];
			else if (ms[i].getName().equals("prepare"))
				m_prepare = ms[i];
			else if (ms[i].getName().equals("prepareAsync"))
				m_prepareAsync = ms[i];
			else if (ms[i].getName().equals("setOnBufferingUpdateListener"))
				m_setOnBufferingUpdateListener = ms[i];
			else if (ms[i].getName().equals("reset"))
				m_reset = ms[i];
			else if (ms[i].getName().equals("seekTo") && ms[i].getParameterTypes().length == 1)
				m_seekTo = ms[i];
			else if (ms[i].getName().equals("setAudioStreamType"))
				m_setAudioStreamType = ms[i];
			else if (ms[i].getName().equals("setDisplay"))
				m_setDisplay = ms[i];
			else if (ms[i].getName().equals("setVolume"))
				continue;
			else if (ms[i].getName().equals("stop"))
				m_stop = ms[i];
			else if (ms[i].getName().equals("start"))
				m_start = ms[i];

			else if (ms[i].getName().equals("setDataSource"))
				m_setDataSource = ms[i];
			else if (ms[i].getName().equals("fSet3DView"))
				m_Set3DView = ms[i];
			else if (ms[i].getName().equals("setOnPreparedListener"))
				m_setOnPreparedListener = ms[i];
			else if (ms[i].getName().equals("setOnErrorListener"))
				m_setOnErrorListener = ms[i];
			else if (ms[i].getName().equals("notifyS3DChanged"))
				m_notifyS3DChanged = ms[i];
			else if (ms[i].getName().equals("setS3DDepth"))
				m_setS3DDepth = ms[i];
			else if (ms[i].getName().equals("setOutputDimensionType"))
				m_setOutputDimensionType = ms[i];

		}
	}

	/**
	 * Returns -1 when there is no backend or binding, or when the call fails, unlike
	 * getCurrentPosition, which falls back to 0.
	 */
	public int getDuration() {
		try {
			if (m_Playobj != null)
				if (m_getDuration != null)
					return (Integer) m_getDuration.invoke(m_Playobj);
		} catch (Exception e) {
		}
		return -1;
	}

	public void reset() {
		try {
			if (m_Playobj != null)
				if (m_reset != null)
					m_reset.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	/**
	 * Once the first release call sets this flag, later calls return early; nothing in this class
	 * clears it.
	 */
	Boolean m_released = false;

	public void release() {
		synchronized (m_released) {
			if (m_released)
				return;
			m_released = true;
		}

		try {
			if (m_Playobj != null)
				if (m_release != null)
					m_release.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void setAudioStreamType(int streamType) {

		try {
			if (m_Playobj != null)
				if (m_setAudioStreamType != null)
					m_setAudioStreamType.invoke(m_Playobj, new Object[] { streamType });
		} catch (Exception e) {
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onp) {
		try {
			if (m_Playobj != null)
				if (m_setOnPreparedListener != null) {
					PrintUtils.print("setOnPreparedListener in C3dvplayer------------------------------");
					m_setOnPreparedListener.invoke(m_Playobj, new Object[] { onp });
				}
		} catch (Exception e) {
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener oel) {
		try {
			if (m_Playobj != null)
				if (m_setOnErrorListener != null)
					m_setOnErrorListener.invoke(m_Playobj, new Object[] { oel });
		} catch (Exception e) {
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		try {
			if (m_Playobj != null)
				if (m_setDisplay != null) {
					m_setDisplay.invoke(m_Playobj, new Object[] { holder });
				}
		} catch (Exception e) {

		}
	}

	public void prepare() {
		try {
			if (m_Playobj != null)
				if (m_prepare != null)
					m_prepare.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void prepareAsync() {
		try {
			if (m_Playobj != null)
				if (m_prepareAsync != null)
					m_prepareAsync.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void start() {
		try {
			if (m_Playobj != null)
				if (m_start != null)
					m_start.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public boolean isPlaying() {
		try {
			if (m_Playobj != null) {
				if (m_isPlaying != null)
					return (Boolean) m_isPlaying.invoke(m_Playobj);
			}
		} catch (Exception e) {
		}

		return false;
	}

	public int getCurrentPosition() {
		try {
			if (m_Playobj != null)
				if (m_getCurrentPosition != null)
					return (Integer) m_getCurrentPosition.invoke(m_Playobj);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Binds to fPlayer.fSet3DView, which returns void. invoke therefore yields null, the Integer
	 * unboxing throws inside the try, and 0 is returned after the call has run.
	 */
	public int Set3DView(int v) {
		try {
			if (m_Playobj != null)
				if (m_Set3DView != null)
					return (Integer) m_Set3DView.invoke(m_Playobj, v, Is3dv);
		} catch (Exception e) {
		}
		return 0;
	}

	public int getVideoHeight() {
		try {
			if (m_Playobj != null)
				if (m_getVideoHeight != null)
					return (Integer) m_getVideoHeight.invoke(m_Playobj);
		} catch (Exception e) {
		}
		return 0;
	}

	public int getVideoWidth() {
		try {
			if (m_Playobj != null)
				if (m_getVideoWidth != null)
					return (Integer) m_getVideoWidth.invoke(m_Playobj);
		} catch (Exception e) {
		}
		return 0;
	}

	public void pause() {
		try {
			if (m_Playobj != null)
				if (m_pause != null)
					m_pause.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			if (m_Playobj != null)
				if (m_stop != null)
					m_stop.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void notifyS3DChanged() {
		try {
			if (m_Playobj != null)
				if (m_notifyS3DChanged != null)
					m_notifyS3DChanged.invoke(m_Playobj);
		} catch (Exception e) {
		}
	}

	public void seekTo(int msec) {
		try {
			if (m_Playobj != null)
				if (m_seekTo != null) {

					// msec is boxed for invoke and unboxed again to the int parameter of the
					// one-argument seekTo.
					m_seekTo.invoke(m_Playobj, msec);
				}
		} catch (Exception e) {
		}
	}

	public int setS3DDepth(int v) {
		PrintUtils.print("v---------------:" + v);
		try {
			if (m_Playobj != null)
				if (m_setS3DDepth != null) {
					// Depth is set before the notify so the backend re-applies 3D with the new
					// value; the result is 0 either way.
					m_setS3DDepth.invoke(m_Playobj, v);
					notifyS3DChanged();
				}
		} catch (Exception e) {
		}
		return 0;
	}

}
