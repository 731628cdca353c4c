/* Stands in for the game's native C++ layer (libgame.so): every native method the Java code expects
 * the game to provide prints one line, "game: <method>(<args>)", through Java's System.out. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Prints "game: <method>(<a0>, <a1>, ...)"; a NULL argument prints as null. */
static void say(JNIEnv *env, const char *method, int n, const char **args)
{
	size_t len = strlen("game: ") + strlen(method) + 3;
	for (int i = 0; i < n; i++)
		len += strlen(args[i] ? args[i] : "null") + 2;
	char *buf = malloc(len);
	if (!buf)
		return;
	strcpy(buf, "game: ");
	strcat(buf, method);
	strcat(buf, "(");
	for (int i = 0; i < n; i++) {
		if (i)
			strcat(buf, ", ");
		strcat(buf, args[i] ? args[i] : "null");
	}
	strcat(buf, ")");

	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jfieldID outId = sys ? (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;") : NULL;
	jobject out = outId ? (*env)->GetStaticObjectField(env, sys, outId) : NULL;
	if (out) {
		jclass ps = (*env)->GetObjectClass(env, out);
		jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
		jstring line = (*env)->NewStringUTF(env, buf);
		if (println && line)
			(*env)->CallVoidMethod(env, out, println, line);
		(*env)->DeleteLocalRef(env, line);
		(*env)->DeleteLocalRef(env, ps);
		(*env)->DeleteLocalRef(env, out);
	}
	if (sys)
		(*env)->DeleteLocalRef(env, sys);
	free(buf);
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s && c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* (int, String) */
static void int_str(JNIEnv *env, const char *method, jint code, jstring msg)
{
	char num[16];
	snprintf(num, sizeof num, "%d", (int)code);
	const char *m = chars(env, msg);
	const char *args[] = { num, m };
	say(env, method, 2, args);
	release(env, msg, m);
}

/* (boolean, String) */
static void bool_str(JNIEnv *env, const char *method, jboolean ok, jstring reason)
{
	const char *r = chars(env, reason);
	const char *args[] = { ok ? "true" : "false", r };
	say(env, method, 2, args);
	release(env, reason, r);
}

/* (String, int, String) */
static void str_int_str(JNIEnv *env, const char *method, jstring id, jint code, jstring data)
{
	char num[16];
	snprintf(num, sizeof num, "%d", (int)code);
	const char *i = chars(env, id);
	const char *d = chars(env, data);
	const char *args[] = { i, num, d };
	say(env, method, 3, args);
	release(env, id, i);
	release(env, data, d);
}

/* (String) */
static void str(JNIEnv *env, const char *method, jstring s)
{
	const char *c = chars(env, s);
	const char *args[] = { c };
	say(env, method, 1, args);
	release(env, s, c);
}

/* com.veltevio.jni.usersystem.UserSystemCallback: private instance natives (int statusCode, String message) */
#define US_CALLBACK(name) \
	JNIEXPORT void JNICALL Java_com_veltevio_jni_usersystem_UserSystemCallback_##name( \
		JNIEnv *env, jobject self, jint code, jstring msg) \
	{ int_str(env, #name, code, msg); }

US_CALLBACK(nativeInitCallback)
US_CALLBACK(nativeLoginCallback)
US_CALLBACK(nativeLogoutCallback)
US_CALLBACK(nativeOpenUserCenterCallback)
US_CALLBACK(nativePurchaseCallback)
US_CALLBACK(nativeChangeAccountCallback)
US_CALLBACK(nativeSwitchAccountCallback)
US_CALLBACK(nativeExtraCallback)

/* joy.audio.JoyAudioLibJNIWrapper: static natives */
JNIEXPORT void JNICALL Java_joy_audio_JoyAudioLibJNIWrapper_nativeRecordStatusNotify(
	JNIEnv *env, jclass cls, jboolean recOK, jstring reason)
{
	bool_str(env, "nativeRecordStatusNotify", recOK, reason);
}

JNIEXPORT void JNICALL Java_joy_audio_JoyAudioLibJNIWrapper_nativePlayStatusNotify(
	JNIEnv *env, jclass cls, jboolean playOK, jstring reason)
{
	bool_str(env, "nativePlayStatusNotify", playOK, reason);
}

JNIEXPORT void JNICALL Java_joy_audio_JoyAudioLibJNIWrapper_nativeUploadStatusNotify(
	JNIEnv *env, jclass cls, jstring requestID, jint retCode, jstring responseData)
{
	str_int_str(env, "nativeUploadStatusNotify", requestID, retCode, responseData);
}

JNIEXPORT void JNICALL Java_joy_audio_JoyAudioLibJNIWrapper_nativeDownloadStatusNotify(
	JNIEnv *env, jclass cls, jstring requestID, jint retCode, jstring responseData)
{
	str_int_str(env, "nativeDownloadStatusNotify", requestID, retCode, responseData);
}

/* com.veltevio.jni.camera.CameraManager: static native */
JNIEXPORT void JNICALL Java_com_veltevio_jni_camera_CameraManager_nativeCapturedNotify(
	JNIEnv *env, jclass cls, jstring path)
{
	str(env, "nativeCapturedNotify", path);
}

/* com.veltevio.view.textinput.TextInputPanel: static native */
JNIEXPORT void JNICALL Java_com_veltevio_view_textinput_TextInputPanel_nativeTextInputFinished(
	JNIEnv *env, jclass cls, jstring text)
{
	str(env, "nativeTextInputFinished", text);
}
