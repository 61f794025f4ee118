/*
 * Stand-in for the native library lib3dvPlayer.so (3D renderer and decoder) behind
 * com.galnetra.player.C3dvplayer, fPlayer and v3dv. It decodes and shows nothing. Each answer is
 * the one the Java code gets on a device without a 3D screen, so it takes its ordinary 2D path:
 *  - C3dvplayer: brand 0 (Brand3DNo), no LG or Sharp player class/object, nothing to open or free.
 *  - fPlayer: opens a local file if it can be read, or an http stream from a numeric address (the
 *    app's local server) by reading it to its end as the decoder would fetch it (other http hosts
 *    can't be reached from here and are taken as given), and runs a play clock instead of a
 *    decoder: start/pause/seekTo move it, the position is the time played (CLOCK_MONOTONIC),
 *    capped at a fixed clip length, after which isPlaying is false.
 *  - v3dv: a .3dv file counts as H.264 when its first 64 KB hold an H.264 sequence parameter set
 *    (start code 00 00 01 then a NAL unit of type 7).
 * One fPlayer clock is kept for the process; the app plays one video at a time.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define CLIP_MS 60000 /* length reported for every opened clip: there is no decoder to read it */

static int duration;   /* ms, 0 until Init */
static int playing;    /* 1 while the clock runs */
static long long base; /* position (ms) when the clock last started or stopped */
static long long since;/* monotonic ms when the clock last started */

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static int position(void)
{
	long long p = base + (playing ? now_ms() - since : 0);
	return (int) (p < duration ? p : duration);
}

/* GETs http://a.b.c.d[:port]/path to its end: 1 when the server answers 2xx (or the host isn't numeric). */
static int fetch(const char *url)
{
	char host[64], req[4096], buf[8192];
	int port = 80, s, n, ok;
	const char *p = url + 7, *path = strchr(p, '/');
	struct sockaddr_in a;
	size_t hl = path ? (size_t) (path - p) : strlen(p);
	if (hl >= sizeof host)
		return 1;
	memcpy(host, p, hl);
	host[hl] = 0;
	if (strchr(host, ':')) {
		port = atoi(strchr(host, ':') + 1);
		*strchr(host, ':') = 0;
	}
	memset(&a, 0, sizeof a);
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	if (inet_pton(AF_INET, host, &a.sin_addr) != 1)
		return 1;
	if ((s = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return 0;
	ok = connect(s, (struct sockaddr *) &a, sizeof a) == 0;
	n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path ? path : "/", host);
	ok = ok && n < (int) sizeof req && write(s, req, n) == n && (n = read(s, buf, sizeof buf - 1)) > 12;
	if (ok) {
		buf[n] = 0;
		ok = strncmp(buf, "HTTP/1.", 7) == 0 && buf[9] == '2';
		while (read(s, buf, sizeof buf) > 0)
			;
	}
	close(s);
	return ok;
}

/* C3dvplayer */
JNIEXPORT jint JNICALL Java_com_galnetra_player_C3dvplayer_init(JNIEnv *env, jobject self,
		jobject context, jobject loader, jint versionCode) { return 0; }
JNIEXPORT jclass JNICALL Java_com_galnetra_player_C3dvplayer_GetLGPlay(JNIEnv *env, jobject self,
		jobject loader) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_galnetra_player_C3dvplayer_GetShartObject(JNIEnv *env,
		jobject self, jobject obj) { return NULL; }
JNIEXPORT jint JNICALL Java_com_galnetra_player_C3dvplayer_Open3D(JNIEnv *env, jobject self,
		jboolean is3D, jobject faceview, jobject holder, jobject surface, jboolean sysplayer,
		jboolean is3dv, jobject loader) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_galnetra_player_C3dvplayer_IsPLR3dv(JNIEnv *env, jobject self,
		jstring fpath) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_galnetra_player_C3dvplayer_Get3DBrand(JNIEnv *env, jobject self,
		jobject loader) { return 0; }
JNIEXPORT void JNICALL Java_com_galnetra_player_C3dvplayer_delobj(JNIEnv *env, jobject self) {}

/* fPlayer */
JNIEXPORT jboolean JNICALL Java_com_galnetra_player_fPlayer_Init(JNIEnv *env, jobject self,
		jstring name)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	int http = strncmp(n, "http://", 7) == 0, ok = http && fetch(n);
	if (!http) {
		FILE *f = fopen(n, "rb");
		ok = f != NULL;
		if (f)
			fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, name, n);
	playing = 0;
	base = 0;
	duration = ok ? CLIP_MS : 0;
	return ok ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL Java_com_galnetra_player_fPlayer_SetSurface(JNIEnv *env, jobject self,
		jobject surface, jlong windowW, jlong windowH, jint is3D) { return surface != NULL; }
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_setDataSource(JNIEnv *env, jobject self,
		jstring name) {}
JNIEXPORT jint JNICALL Java_com_galnetra_player_fPlayer_Set3DView(JNIEnv *env, jobject self,
		jint v, jboolean ish264_3dv) { return 0; }
JNIEXPORT jint JNICALL Java_com_galnetra_player_fPlayer_getCurrentPosition(JNIEnv *env,
		jobject self) { return position(); }
JNIEXPORT jint JNICALL Java_com_galnetra_player_fPlayer_getDuration(JNIEnv *env, jobject self)
{
	return duration;
}
JNIEXPORT jboolean JNICALL Java_com_galnetra_player_fPlayer_isPlaying(JNIEnv *env, jobject self)
{
	return playing && position() < duration;
}
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_pause(JNIEnv *env, jobject self)
{
	base = position();
	playing = 0;
}
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_release(JNIEnv *env, jobject self)
{
	playing = 0;
	base = 0;
	duration = 0;
}
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_seekTo(JNIEnv *env, jobject self,
		jint msec)
{
	base = msec < 0 ? 0 : msec > duration ? duration : msec;
	since = now_ms();
}
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_start(JNIEnv *env, jobject self)
{
	int p = position();
	if (playing && p < duration)
		return;
	base = p < duration ? p : 0; /* started again after the end: from the beginning */
	since = now_ms();
	playing = 1;
}
JNIEXPORT void JNICALL Java_com_galnetra_player_fPlayer_stop(JNIEnv *env, jobject self)
{
	playing = 0;
	base = 0;
}

/* v3dv */
JNIEXPORT jboolean JNICALL Java_com_galnetra_player_v3dv_GetH2643dv(JNIEnv *env, jobject self,
		jstring fpath)
{
	static unsigned char buf[65536];
	const char *p = (*env)->GetStringUTFChars(env, fpath, NULL);
	FILE *f = fopen(p, "rb");
	size_t n = f ? fread(buf, 1, sizeof buf, f) : 0, i;
	int found = 0;
	if (f)
		fclose(f);
	(*env)->ReleaseStringUTFChars(env, fpath, p);
	for (i = 0; i + 3 < n && !found; i++)
		found = buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 1 && (buf[i + 3] & 0x1f) == 7;
	return found ? JNI_TRUE : JNI_FALSE;
}
