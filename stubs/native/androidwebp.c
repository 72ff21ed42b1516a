/*
 * Stand-in for the app's native "androidwebp" library (libandroidwebp.so behind
 * com.privoro.androidwebp.WebPNative.encodeRGBA), which is not available: built by the Maven build
 * with gcc against Debian's libwebp. It reads the Bitmap through JNI (getWidth, getHeight,
 * getPixels), encodes its RGBA pixels with WebPEncodeRGBA and writes the WebP file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <webp/encode.h>

JNIEXPORT void JNICALL Java_com_privoro_androidwebp_WebPNative_encodeRGBA(JNIEnv *env, jobject self, jobject bitmap,
		jstring path, jfloat quality) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	jintArray pixels = (*env)->NewIntArray(env, width * height);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
			pixels, 0, width, 0, 0, width, height);
	if ((*env)->ExceptionCheck(env)) return;
	jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
	uint8_t *rgba = malloc((size_t) width * height * 4);
	for (jint i = 0; i < width * height; i++) {
		uint32_t c = (uint32_t) argb[i];
		rgba[i * 4] = c >> 16;
		rgba[i * 4 + 1] = c >> 8;
		rgba[i * 4 + 2] = c;
		rgba[i * 4 + 3] = c >> 24;
	}
	(*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
	uint8_t *out = NULL;
	size_t size = WebPEncodeRGBA(rgba, width, height, width * 4, quality, &out);
	free(rgba);
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = size ? fopen(name, "wb") : NULL;
	if (file) {
		fwrite(out, 1, size, file);
		fclose(file);
	}
	(*env)->ReleaseStringUTFChars(env, path, name);
	WebPFree(out);
	if (!file) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "WebP encoding or writing failed");
}
