/*
 * Stand-in for the game engine libmango_d. It is not the engine: it holds no game logic and
 * makes no callbacks. It implements the native methods the Java side calls, records the arguments
 * of each call as text under the method's name (the last call wins; gmainloop keeps the number
 * of calls), and NDKMain.getGlobalValue(key) answers from that record, null where there is none.
 * Its text box holds the text nativeInsertText last gave it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
	char *key;
	char *value;
	struct entry *next;
};

static struct entry *records;
static long loopCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void put(const char *key, const char *value)
{
	struct entry *e;
	pthread_mutex_lock(&lock);
	for (e = records; e != NULL; e = e->next)
		if (strcmp(e->key, key) == 0)
			break;
	if (e == NULL) {
		e = calloc(1, sizeof(*e));
		e->key = strdup(key);
		e->next = records;
		records = e;
	} else {
		free(e->value);
	}
	e->value = strdup(value);
	pthread_mutex_unlock(&lock);
}

/* A growing text buffer the arguments are written into, separated by commas. */
struct text {
	char *buf;
	size_t len, cap;
};

static void add(struct text *t, const char *fmt, ...)
{
	va_list ap;
	int n;
	if (t->cap == 0) {
		t->cap = 256;
		t->buf = calloc(1, t->cap);
	}
	for (;;) {
		va_start(ap, fmt);
		n = vsnprintf(t->buf + t->len, t->cap - t->len, fmt, ap);
		va_end(ap);
		if (n >= 0 && (size_t) n < t->cap - t->len)
			break;
		t->cap = t->cap * 2 + (size_t) n;
		t->buf = realloc(t->buf, t->cap);
	}
	t->len += (size_t) n;
}

static void sep(struct text *t)
{
	if (t->len > 0)
		add(t, ",");
}

static void addInt(struct text *t, jint v)
{
	sep(t);
	add(t, "%d", (int) v);
}

static void addBool(struct text *t, jboolean v)
{
	sep(t);
	add(t, "%s", v ? "true" : "false");
}

static void addString(JNIEnv *env, struct text *t, jstring s)
{
	const char *c;
	sep(t);
	if (s == NULL) {
		add(t, "null");
		return;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	add(t, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void addInts(JNIEnv *env, struct text *t, jintArray a)
{
	jsize i, n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	jint *v = a == NULL ? NULL : (*env)->GetIntArrayElements(env, a, NULL);
	sep(t);
	add(t, "[");
	for (i = 0; i < n; i++)
		add(t, i == 0 ? "%d" : " %d", (int) v[i]);
	add(t, "]");
	if (v != NULL)
		(*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
}

static void addFloats(JNIEnv *env, struct text *t, jfloatArray a)
{
	jsize i, n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	jfloat *v = a == NULL ? NULL : (*env)->GetFloatArrayElements(env, a, NULL);
	sep(t);
	add(t, "[");
	for (i = 0; i < n; i++)
		add(t, i == 0 ? "%g" : " %g", (double) v[i]);
	add(t, "]");
	if (v != NULL)
		(*env)->ReleaseFloatArrayElements(env, a, v, JNI_ABORT);
}

/* A pixel buffer is kept as its size and its count of non-zero bytes. */
static void addPixels(JNIEnv *env, struct text *t, jbyteArray a)
{
	jsize i, n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	jbyte *v = a == NULL ? NULL : (*env)->GetByteArrayElements(env, a, NULL);
	long nonZero = 0;
	for (i = 0; i < n; i++)
		if (v[i] != 0)
			nonZero++;
	sep(t);
	add(t, "size=%d nonzero=%ld", (int) n, nonZero);
	if (v != NULL)
		(*env)->ReleaseByteArrayElements(env, a, v, JNI_ABORT);
}

static void addObject(struct text *t, jobject o, const char *what)
{
	sep(t);
	add(t, "%s", o == NULL ? "null" : what);
}

static void record(const char *key, struct text *t)
{
	put(key, t->buf != NULL ? t->buf : "");
	free(t->buf);
}

static void countLoop(void)
{
	char n[32];
	pthread_mutex_lock(&lock);
	snprintf(n, sizeof(n), "%ld", ++loopCount);
	pthread_mutex_unlock(&lock);
	put("gmainloop", n);
}

#define NDK(name) Java_com_tordetix_mango_ndk_NDKMain_##name

JNIEXPORT void JNICALL NDK(gmaincreate)(JNIEnv *env, jclass c, jint w, jint h)
{
	struct text t = {0};
	addInt(&t, w);
	addInt(&t, h);
	record("gmaincreate", &t);
}

JNIEXPORT void JNICALL NDK(gmaindestroy)(JNIEnv *env, jclass c)
{
	put("gmaindestroy", "");
}

JNIEXPORT void JNICALL NDK(gmaininitgl)(JNIEnv *env, jclass c)
{
	put("gmaininitgl", "");
}

JNIEXPORT void JNICALL NDK(gmainloop)(JNIEnv *env, jclass c)
{
	countLoop();
}

JNIEXPORT void JNICALL NDK(gmaininitialization)(JNIEnv *env, jclass c, jint mask, jint week,
		jstring server, jstring partner, jstring deviceId, jstring cooperId, jstring cooperToken,
		jstring modelName, jstring nick)
{
	struct text t = {0};
	addInt(&t, mask);
	addInt(&t, week);
	addString(env, &t, server);
	addString(env, &t, partner);
	addString(env, &t, deviceId);
	addString(env, &t, cooperId);
	addString(env, &t, cooperToken);
	addString(env, &t, modelName);
	addString(env, &t, nick);
	record("gmaininitialization", &t);
}

JNIEXPORT void JNICALL NDK(phonemodel)(JNIEnv *env, jclass c, jstring model)
{
	struct text t = {0};
	addString(env, &t, model);
	record("phonemodel", &t);
}

/* The recorded value of key as a Java string, null where there is none. */
static jstring lookup(JNIEnv *env, const char *key)
{
	struct entry *e;
	jstring result = NULL;
	pthread_mutex_lock(&lock);
	for (e = records; e != NULL; e = e->next)
		if (strcmp(e->key, key) == 0) {
			result = (*env)->NewStringUTF(env, e->value);
			break;
		}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jstring JNICALL NDK(getGlobalValue)(JNIEnv *env, jclass c, jstring key)
{
	jstring result;
	const char *k;
	if (key == NULL)
		return NULL;
	k = (*env)->GetStringUTFChars(env, key, NULL);
	result = lookup(env, k);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return result;
}

JNIEXPORT void JNICALL NDK(WndKeyEventProc)(JNIEnv *env, jclass c, jint keyCode, jint action)
{
	struct text t = {0};
	addInt(&t, keyCode);
	addInt(&t, action);
	record("WndKeyEventProc", &t);
}

JNIEXPORT void JNICALL NDK(WndTouchEventProc)(JNIEnv *env, jclass c, jint x, jint y, jint action)
{
	struct text t = {0};
	addInt(&t, x);
	addInt(&t, y);
	addInt(&t, action);
	record("WndTouchEventProc", &t);
}

JNIEXPORT void JNICALL NDK(MultiWndTouchEventProc)(JNIEnv *env, jclass c, jintArray ids,
		jfloatArray x, jfloatArray y, jint action)
{
	struct text t = {0};
	addInts(env, &t, ids);
	addFloats(env, &t, x);
	addFloats(env, &t, y);
	addInt(&t, action);
	record("MultiWndTouchEventProc", &t);
}

#define XY(name) Java_com_tordetix_android_Activity_XuanYuanActivity_##name

JNIEXPORT void JNICALL XY(addEvent)(JNIEnv *env, jobject o, jint event, jint value, jboolean value2)
{
	struct text t = {0};
	addInt(&t, event);
	addInt(&t, value);
	addBool(&t, value2);
	record("addEvent", &t);
}

JNIEXPORT void JNICALL XY(sendKeyPressed)(JNIEnv *env, jobject o, jint key)
{
	struct text t = {0};
	addInt(&t, key);
	record("sendKeyPressed", &t);
}

JNIEXPORT void JNICALL Java_com_tordetix_android_Activity_FormCallback_NotifyResumeUI(JNIEnv *env,
		jclass c)
{
	put("NotifyResumeUI", "");
}

JNIEXPORT void JNICALL Java_com_tordetix_mango_EditTextProcess_txtfieldFinishInput(JNIEnv *env,
		jclass c)
{
	put("txtfieldFinishInput", "");
}

JNIEXPORT void JNICALL Java_com_tordetix_mango_MessageBoxProcess_showSystemConfirmNotify(
		JNIEnv *env, jclass c, jint button)
{
	struct text t = {0};
	addInt(&t, button);
	record("showSystemConfirmNotify", &t);
}

JNIEXPORT void JNICALL Java_com_tordetix_mango_TextBitmap_nativeInitBitmapDC(JNIEnv *env, jclass c,
		jint w, jint h, jbyteArray pixels)
{
	struct text t = {0};
	addInt(&t, w);
	addInt(&t, h);
	addPixels(env, &t, pixels);
	record("nativeInitBitmapDC", &t);
}

/* GameView and GameSurfaceView draw into a bitmap that the engine fills. */
#define BITMAP_VIEW(cls) \
JNIEXPORT void JNICALL Java_com_tordetix_mango_##cls##_gmaincreate(JNIEnv *env, jobject o, \
		jint w, jint h, jobject bitmap) \
{ \
	struct text t = {0}; \
	addInt(&t, w); \
	addInt(&t, h); \
	addObject(&t, bitmap, "bitmap"); \
	record("gmaincreate", &t); \
} \
JNIEXPORT void JNICALL Java_com_tordetix_mango_##cls##_gmainloop(JNIEnv *env, jobject o) \
{ \
	countLoop(); \
}

BITMAP_VIEW(GameView)
BITMAP_VIEW(GameSurfaceView)

#define GL(name) Java_com_tordetix_mango_GameGLRender_##name

JNIEXPORT void JNICALL GL(gmaincreate)(JNIEnv *env, jobject o, jint w, jint h)
{
	struct text t = {0};
	addInt(&t, w);
	addInt(&t, h);
	record("gmaincreate", &t);
}

JNIEXPORT void JNICALL GL(gmainloop)(JNIEnv *env, jobject o)
{
	countLoop();
}

JNIEXPORT void JNICALL GL(nativeDeleteBackward)(JNIEnv *env, jclass c)
{
	put("nativeDeleteBackward", "");
}

JNIEXPORT void JNICALL GL(nativeInsertText)(JNIEnv *env, jclass c, jstring text)
{
	struct text t = {0};
	addString(env, &t, text);
	record("nativeInsertText", &t);
}

/* The engine's text is the text it was last given. */
JNIEXPORT jstring JNICALL GL(nativeGetContentText)(JNIEnv *env, jclass c)
{
	jstring text = lookup(env, "nativeInsertText");
	put("nativeGetContentText", "");
	return text != NULL ? text : (*env)->NewStringUTF(env, "");
}
