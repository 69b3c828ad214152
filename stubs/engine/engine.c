/*
 * Stand-in for the game's native engine (libengine). It holds no game: each native method of the
 * project logs one line "Class.method args" through android.util.Log.i with the tag "engine".
 * Strings are logged as text, null as "null", arrays by their length, other objects by toString().
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logLine(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Appends " value" for an object: null, an array's length, or String.valueOf(object). */
static void addObject(JNIEnv *env, char *line, size_t size, jobject value)
{
	size_t used = strlen(line);
	if (value == NULL) {
		snprintf(line + used, size - used, " null");
		return;
	}
	jclass type = (*env)->GetObjectClass(env, value);
	jclass classType = (*env)->GetObjectClass(env, type);
	jmethodID isArray = (*env)->GetMethodID(env, classType, "isArray", "()Z");
	if ((*env)->CallBooleanMethod(env, type, isArray)) {
		snprintf(line + used, size - used, " %d", (int) (*env)->GetArrayLength(env, (jarray) value));
	} else {
		jclass string = (*env)->FindClass(env, "java/lang/String");
		jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
		jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
		const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
		snprintf(line + used, size - used, " %s", chars);
		(*env)->ReleaseStringUTFChars(env, text, chars);
		(*env)->DeleteLocalRef(env, text);
		(*env)->DeleteLocalRef(env, string);
	}
	(*env)->DeleteLocalRef(env, classType);
	(*env)->DeleteLocalRef(env, type);
}

static void addInt(char *line, size_t size, long long value)
{
	size_t used = strlen(line);
	snprintf(line + used, size - used, " %lld", value);
}

static void addBool(char *line, size_t size, jboolean value)
{
	size_t used = strlen(line);
	snprintf(line + used, size - used, value ? " true" : " false");
}

#define LINE_SIZE 4096
#define FN(cls, name) Java_com_garbevel_pioneers_full_##cls##_##name
#define BEGIN(cls, name) char line[LINE_SIZE]; snprintf(line, LINE_SIZE, "%s.%s", #cls, #name)
#define END logLine(env, line)

#define NATIVE_0(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c) { BEGIN(cls, name); END; }
#define NATIVE_I(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jint a) { BEGIN(cls, name); addInt(line, LINE_SIZE, a); END; }
#define NATIVE_II(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jint a, jint b) { \
		BEGIN(cls, name); addInt(line, LINE_SIZE, a); addInt(line, LINE_SIZE, b); END; }
#define NATIVE_III(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jint a, jint b, jint d) { \
		BEGIN(cls, name); addInt(line, LINE_SIZE, a); addInt(line, LINE_SIZE, b); addInt(line, LINE_SIZE, d); END; }
#define NATIVE_Z(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jboolean a) { BEGIN(cls, name); addBool(line, LINE_SIZE, a); END; }
#define NATIVE_L(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jobject a) { BEGIN(cls, name); addObject(env, line, LINE_SIZE, a); END; }
#define NATIVE_LL(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jobject a, jobject b) { \
		BEGIN(cls, name); addObject(env, line, LINE_SIZE, a); addObject(env, line, LINE_SIZE, b); END; }
#define NATIVE_LLL(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jobject a, jobject b, jobject d) { \
		BEGIN(cls, name); addObject(env, line, LINE_SIZE, a); addObject(env, line, LINE_SIZE, b); addObject(env, line, LINE_SIZE, d); END; }
#define NATIVE_LII(cls, name) \
	JNIEXPORT void JNICALL FN(cls, name)(JNIEnv *env, jclass c, jobject a, jint b, jint d) { \
		BEGIN(cls, name); addObject(env, line, LINE_SIZE, a); addInt(line, LINE_SIZE, b); addInt(line, LINE_SIZE, d); END; }

NATIVE_LL(MainEntity, initSystem)
NATIVE_LL(MainEntity, initAssets)
NATIVE_LLL(MainEntity, initFolder)
NATIVE_Z(MainEntity, nativeGainFocus)
NATIVE_Z(MainEntity, nativeSetActive)
NATIVE_I(MainEntity, purchaseFinished)
NATIVE_L(MainEntity, purchaseRestored)
NATIVE_L(MainEntity, queryProductInfo)

NATIVE_III(MainWindow, nativeTouchInit)
NATIVE_III(MainWindow, nativeTouchMove)
NATIVE_III(MainWindow, nativeTouchStop)
NATIVE_I(MainWindow, nativeTouchDrop)
NATIVE_II(MainWindow, nativeKeyEvent)
NATIVE_LII(MainWindow, initWindow)

NATIVE_0(MainRender, nativeSurfaceCreated)
NATIVE_II(MainRender, nativeSurfaceChanged)
NATIVE_0(MainRender, nativeDrawFrame)

NATIVE_0(SocialAgentGP, initLifecycle)
NATIVE_Z(SocialAgentGP, statusChanged)
NATIVE_L(SocialAgentGP, loadedFriends)
NATIVE_LL(SocialAgentGP, loadedPicture)
NATIVE_I(SocialAgentGP, publishResult)
NATIVE_I(SocialAgentGP, invitesResult)

NATIVE_0(SocialAgentFB, initLifecycle)
NATIVE_Z(SocialAgentFB, statusChanged)
NATIVE_I(SocialAgentFB, publishResult)
NATIVE_I(SocialAgentFB, invitesResult)
NATIVE_II(SocialAgentFB, pageHasStatus)
NATIVE_L(SocialAgentFB, loadedFriends)
NATIVE_LL(SocialAgentFB, loadedPicture)
