/* Stand-in for JniHelper's OCR engine: recognises no text; evaluation asks for quality 80, side <= 1280. */
#include <jni.h>

#define OCR(name) Java_com_obbelix_ObbelixWulong_JniHelper_##name

#define MAX_SIDE 1280
#define JPEG_QUALITY 80

JNIEXPORT jboolean JNICALL OCR(engCameraTranslateInitModel)(JNIEnv *env, jclass cls, jstring dir, jstring param,
        jstring dict, jstring label, jstring config, jstring vocab, jstring extra, jstring stroke)
{
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL OCR(engCameraTranslateRecognize)(JNIEnv *env, jclass cls, jobject bitmap)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL OCR(engCameraTranslateRecognizeNV21)(JNIEnv *env, jclass cls, jbyteArray data,
        jint width, jint height, jint left, jint top, jint rectWidth, jint rectHeight)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL OCR(engCameraTranslateClearResource)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jobject JNICALL OCR(evaluateImageInfo)(JNIEnv *env, jclass cls, jobject bitmap)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jint side = width > height ? width : height;
    jfloat scale = side > MAX_SIDE ? (jfloat) MAX_SIDE / side : 1.0f;
    jclass infoClass = (*env)->FindClass(env, "com/obbelix/ObbelixWulong/OcrResultInfo");
    jmethodID init = (*env)->GetMethodID(env, infoClass, "<init>", "(FI)V");
    return (*env)->NewObject(env, infoClass, init, scale, (jint) JPEG_QUALITY);
}
