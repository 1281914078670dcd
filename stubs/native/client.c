/*
 * Stand-in for libClient, the game's native engine behind com.melmemex.sagaclient.ClientJNI, which
 * is not rebuilt: every ClientJNI method, keeping the state the app reads back, and a plain updater
 * for the update screen. A patch is offered when the environment sets SAGA_PATCH_SIZE (bytes).
 * Each call that is not made per frame is logged through android.util.Log, tag "Saga", as
 * "engine: <call> <args>". See README.md.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_melmemex_sagaclient_ClientJNI_##name

static int g_inited;
static int g_serverList;
static char g_imeText[4096];
static char g_dataPath[4096];
/* the updater: the state CheckUpdated answers next, the patch offered and what is downloaded */
static int g_state;
static double g_patch;
static double g_downloaded;
static int g_confirmed;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char buf[4352];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Saga"), (*env)->NewStringUTF(env, buf));
}

/* a Java string as UTF-8 in buf */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

JNI(void, init)(JNIEnv *env, jclass c) { g_inited = 1; say(env, "engine: init"); }
JNI(void, destroy)(JNIEnv *env, jclass c) { g_inited = 0; say(env, "engine: destroy"); }
JNI(void, setRect)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "engine: setRect %d %d", w, h); }
JNI(void, render)(JNIEnv *env, jclass c) { }
JNI(void, update)(JNIEnv *env, jclass c) { }
JNI(void, touchBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say(env, "engine: touchBegin %d %.0f %.0f", id, x, y); }
JNI(void, touchMove)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say(env, "engine: touchMove %d %.0f %.0f", id, x, y); }
JNI(void, touchEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say(env, "engine: touchEnd %d %.0f %.0f", id, x, y); }
JNI(void, onPause)(JNIEnv *env, jclass c) { say(env, "engine: onPause"); }
JNI(void, onResume)(JNIEnv *env, jclass c) { say(env, "engine: onResume"); }
JNI(jstring, getIMEText)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, g_imeText); }

JNI(void, setIMEText)(JNIEnv *env, jclass c, jstring s)
{
	text(env, s, g_imeText, sizeof g_imeText);
	say(env, "engine: setIMEText %s", g_imeText);
}

JNI(void, onSDKMessage)(JNIEnv *env, jclass c, jstring s)
{
	char buf[1024];
	say(env, "engine: onSDKMessage %s", text(env, s, buf, sizeof buf));
}

JNI(void, inputVoice)(JNIEnv *env, jclass c, jstring a, jstring b)
{
	char x[1024], y[1024];
	say(env, "engine: inputVoice %s %s", text(env, a, x, sizeof x), text(env, b, y, sizeof y));
}

JNI(void, inputVoiceResult)(JNIEnv *env, jclass c, jint r) { say(env, "engine: inputVoiceResult %d", r); }
JNI(void, inputVoiceVolumeChanged)(JNIEnv *env, jclass c, jint v) { say(env, "engine: inputVoiceVolumeChanged %d", v); }
JNI(jboolean, IsEngineInited)(JNIEnv *env, jclass c) { return g_inited; }
JNI(jboolean, IsServerListDownload)(JNIEnv *env, jclass c) { return g_serverList; }

/* 1, 2, 3, then 0 with no patch; with one 4, 5 until confirmed, 6 until downloaded, 7, then 8 */
JNI(jint, CheckUpdated)(JNIEnv *env, jclass c)
{
	int state = g_state;
	if (state == 5 && g_confirmed)
		state = 6;
	if (state == 6 && g_downloaded >= g_patch)
		state = 7;
	if (state == 3)
		g_state = g_patch > 0 ? 4 : 0;
	else if (state == 1 || state == 2 || state == 4 || state == 7)
		g_state = state + 1;
	else
		g_state = state;
	say(env, "engine: CheckUpdated %d", state);
	return state;
}

JNI(jint, GetCurVersion)(JNIEnv *env, jclass c)
{
	char path[4200];
	int version = 0;
	snprintf(path, sizeof path, "%sversion.xml", g_dataPath);
	FILE *f = fopen(path, "r");
	if (f != NULL) {
		if (fscanf(f, "%d", &version) != 1)
			version = 0;
		fclose(f);
	}
	say(env, "engine: GetCurVersion %d", version);
	return version;
}

JNI(jint, GetUpdateVersion)(JNIEnv *env, jclass c)
{
	return Java_com_melmemex_sagaclient_ClientJNI_GetCurVersion(env, c) + (g_patch > 0 ? 1 : 0);
}

JNI(jdouble, GetTotalSize)(JNIEnv *env, jclass c) { return g_patch; }
JNI(jdouble, GetPatchSize)(JNIEnv *env, jclass c) { return g_patch; }
JNI(void, ComfirmDownload)(JNIEnv *env, jclass c) { g_confirmed = 1; say(env, "engine: ComfirmDownload"); }

/* a quarter of the patch more on each call once the download is confirmed */
JNI(jdouble, GetDownloaded)(JNIEnv *env, jclass c)
{
	if (g_confirmed && g_downloaded < g_patch)
		g_downloaded += g_patch / 4;
	say(env, "engine: GetDownloaded %.0f", g_downloaded);
	return g_downloaded;
}

JNI(void, SetCPUABI)(JNIEnv *env, jclass c, jstring s)
{
	char buf[256];
	say(env, "engine: SetCPUABI %s", text(env, s, buf, sizeof buf));
}

/* a new update check for the data path; the patch offered comes from SAGA_PATCH_SIZE */
JNI(void, initAssetsManager)(JNIEnv *env, jclass c, jint platformType, jstring diskName, jstring hostVer)
{
	const char *patch = getenv("SAGA_PATCH_SIZE");
	text(env, diskName, g_dataPath, sizeof g_dataPath);
	g_patch = patch != NULL ? atof(patch) : 0;
	g_downloaded = 0;
	g_confirmed = 0;
	g_state = 1;
	say(env, "engine: initAssetsManager %d %s", platformType, g_dataPath);
}

JNI(void, fetchServerList)(JNIEnv *env, jclass c) { g_serverList = 1; say(env, "engine: fetchServerList"); }
JNI(void, setNativeContext)(JNIEnv *env, jclass c, jobject context) { say(env, "engine: setNativeContext"); }
JNI(void, setAssetMgr)(JNIEnv *env, jclass c, jobject assets) { say(env, "engine: setAssetMgr"); }

JNI(void, setRootPath)(JNIEnv *env, jclass c, jstring s)
{
	char buf[4096];
	say(env, "engine: setRootPath %s", text(env, s, buf, sizeof buf));
}

JNI(void, setWriteablePath)(JNIEnv *env, jclass c, jstring s)
{
	char buf[4096];
	say(env, "engine: setWriteablePath %s", text(env, s, buf, sizeof buf));
}

JNI(void, setPlayVideoCancel)(JNIEnv *env, jclass c) { say(env, "engine: setPlayVideoCancel"); }
JNI(void, fetchAnnouncement)(JNIEnv *env, jclass c) { say(env, "engine: fetchAnnouncement"); }
