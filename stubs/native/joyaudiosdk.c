/* Stands in for the voice codec library (libjoyaudiosdk.so): JoyVoiceProcessor's natives store the
 * PCM they are given in the file as is and read it back in chunks, Decode returning null at the end. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *enc_file;
static FILE *dec_file;

static FILE *open_path(JNIEnv *env, jstring path, const char *mode)
{
	if (path == NULL)
		return NULL;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return NULL;
	FILE *f = fopen(p, mode);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return f;
}

JNIEXPORT jboolean JNICALL Java_joy_audio_JoyVoiceProcessor_InitEncode(JNIEnv *env, jclass cls, jint length, jstring path)
{
	if (enc_file != NULL)
		fclose(enc_file);
	enc_file = open_path(env, path, "wb");
	return enc_file != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_joy_audio_JoyVoiceProcessor_Encode(JNIEnv *env, jclass cls, jint length, jbyteArray data)
{
	if (enc_file == NULL || data == NULL || length <= 0)
		return 0;
	jsize n = (*env)->GetArrayLength(env, data);
	if (length < n)
		n = length;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL)
		return 0;
	size_t written = fwrite(bytes, 1, (size_t) n, enc_file);
	fflush(enc_file);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return (jint) written;
}

JNIEXPORT jboolean JNICALL Java_joy_audio_JoyVoiceProcessor_InitDecode(JNIEnv *env, jclass cls, jint length, jstring path)
{
	if (dec_file != NULL)
		fclose(dec_file);
	dec_file = open_path(env, path, "rb");
	return dec_file != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_joy_audio_JoyVoiceProcessor_Decode(JNIEnv *env, jclass cls, jint length)
{
	if (dec_file == NULL || length <= 0)
		return NULL;
	jbyte *buf = malloc((size_t) length);
	if (buf == NULL)
		return NULL;
	size_t n = fread(buf, 1, (size_t) length, dec_file);
	if (n == 0)
	{
		free(buf);
		fclose(dec_file);
		dec_file = NULL;
		return NULL;
	}
	jbyteArray out = (*env)->NewByteArray(env, (jsize) n);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, (jsize) n, buf);
	free(buf);
	return out;
}
