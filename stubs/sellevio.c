/*
 * Stand-in for libsellevio, the native game engine, which is no part of this project.
 * It implements every native method of com.sellevio.android.SellevioRenderer, logs each call
 * with its arguments through android.util.Log under the tag "SellevioEngine", and draws nothing.
 * Like a game on its main menu, it ends the game once the Back key goes down: from then on
 * SellevioRunApplication returns false, until the next init.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define KEYCODE_BACK 4
#define PATH_SIZE 4096

static int s_game_over = 0;
static long s_steps = 0;

static void engine_log(JNIEnv *env, const char *format, ...) {
	char message[4 * PATH_SIZE];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "SellevioEngine");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, d, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buffer; null gives "null". */
static const char *text_of(JNIEnv *env, jstring string, char *buffer, size_t size) {
	if (string == NULL) {
		return "null";
	}
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return buffer;
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioInitApplication(JNIEnv *env, jclass cls,
		jint width, jint height, jstring apk_path, jstring save_path, jstring temp_path, jboolean has_accelerometer) {
	char apk[PATH_SIZE], save[PATH_SIZE], temp[PATH_SIZE];
	s_game_over = 0;
	s_steps = 0;
	engine_log(env, "init %d %d %s %s %s %s", width, height, text_of(env, apk_path, apk, sizeof(apk)),
		text_of(env, save_path, save, sizeof(save)), text_of(env, temp_path, temp, sizeof(temp)),
		has_accelerometer ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioUpdateResolution(JNIEnv *env, jclass cls,
		jint width, jint height) {
	engine_log(env, "resolution %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioSetAccelerometerValues(JNIEnv *env, jclass cls,
		jfloat x, jfloat y, jfloat z) {
	engine_log(env, "accelerometer %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioPauseApplication(JNIEnv *env, jclass cls,
		jboolean paused) {
	engine_log(env, "pause %s", paused ? "true" : "false");
}

JNIEXPORT jboolean JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioRunApplication(JNIEnv *env, jclass cls) {
	s_steps++;
	engine_log(env, "run %ld %s", s_steps, s_game_over ? "over" : "playing");
	return s_game_over ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioCloseApplication(JNIEnv *env, jclass cls) {
	engine_log(env, "close");
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioAddTouchEvent(JNIEnv *env, jclass cls,
		jint action, jint index, jint x, jint y) {
	engine_log(env, "touch %d %d %d %d", action, index, x, y);
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioAddKeyEvent(JNIEnv *env, jclass cls,
		jint action, jint key_code) {
	engine_log(env, "key %d %d", action, key_code);
	if (action == 1 && key_code == KEYCODE_BACK) {
		s_game_over = 1;
	}
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioGraphicDeviceLost(JNIEnv *env, jclass cls) {
	engine_log(env, "device lost");
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioPurchaseNotification(JNIEnv *env, jclass cls,
		jint id, jstring product_id) {
	char product[PATH_SIZE];
	engine_log(env, "purchase %d %s", id, text_of(env, product_id, product, sizeof(product)));
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioRestoreNotification(JNIEnv *env, jclass cls,
		jint id) {
	engine_log(env, "restore %d", id);
}

JNIEXPORT jstring JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioSendMessage(JNIEnv *env, jclass cls,
		jint type, jint id, jobjectArray args) {
	char answer[64];
	int count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
	snprintf(answer, sizeof(answer), "%d %d %d", type, id, count);
	engine_log(env, "send message %s", answer);
	return (*env)->NewStringUTF(env, answer);
}

JNIEXPORT void JNICALL Java_com_sellevio_android_SellevioRenderer_SellevioPostMessage(JNIEnv *env, jclass cls,
		jint type, jint id, jobjectArray args) {
	int count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
	engine_log(env, "post message %d %d %d", type, id, count);
}
