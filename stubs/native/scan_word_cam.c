/* Stand-in for JNIScanWordCam's word scanning engine (scan_word_cam): recognises no text. */
#include <jni.h>

#define SCAN(name) Java_com_obbelix_bangbang_common_JNIScanWordCam_##name

JNIEXPORT void JNICALL SCAN(init)(JNIEnv *env, jclass cls, jstring p1, jstring p2, jstring p3, jstring p4,
        jstring p5, jstring p6, jstring p7)
{
}

JNIEXPORT jstring JNICALL SCAN(recognize)(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL SCAN(destroy)(JNIEnv *env, jclass cls)
{
}
