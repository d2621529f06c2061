/* Stand-in for JNITransCam's camera translation engine (trans_cam): loads no model and reads no
 * text from a frame. */
#include <jni.h>

#define TRANS(name) Java_com_obbelix_bangbang_common_JNITransCam_##name

JNIEXPORT void JNICALL TRANS(init)(JNIEnv *env, jclass cls, jstring modelPath)
{
}

JNIEXPORT jstring JNICALL TRANS(recognize)(JNIEnv *env, jclass cls, jbyteArray rgb, jint width, jint height)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL TRANS(destroy)(JNIEnv *env, jclass cls)
{
}
