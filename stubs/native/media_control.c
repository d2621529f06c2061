/* Stand-in for the live class media library (media_control): no live server, so requests get no reply. */
#include <jni.h>

/* Requests answer their callback with null; connects fail; no player or host is made; values by id are kept. */

#define CONTROL(name) Java_com_obbelix_live_LiveMediaControl_fun_1##name
#define MEDIA(name) Java_com_obbelix_live_LiveMedia_##name

/* Calls callback.onResponse(null): the server gave no reply. */
static void no_reply(JNIEnv *env, jobject callback)
{
    if (callback == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID onResponse = (*env)->GetMethodID(env, cls, "onResponse", "(Lorg/json/JSONObject;)V");
    (*env)->CallVoidMethod(env, callback, onResponse, NULL);
}

JNIEXPORT jboolean JNICALL CONTROL(60c803e04dbf4fb2af61ead86f0f748b)(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL CONTROL(265bcb58570a4278aa88cee010d2d6de)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL CONTROL(d64124b306824e378791692ad81e9166)(JNIEnv *env, jobject self)
{
}

#define ORDER_TYPE_INFO(name) \
    JNIEXPORT void JNICALL CONTROL(name)(JNIEnv *env, jobject self, jstring orderId, jint type, jstring info, \
            jobject callback) { no_reply(env, callback); }
#define ORDER_ONLY(name) \
    JNIEXPORT void JNICALL CONTROL(name)(JNIEnv *env, jobject self, jstring orderId, jobject callback) \
    { no_reply(env, callback); }

ORDER_TYPE_INFO(a21d69594fc67fae541bc1e4837846d0)
ORDER_TYPE_INFO(e4e333615d934654bba8a0d06e579832)
ORDER_TYPE_INFO(f8e0a8a9feae4ae09e28d4997e85da31)
ORDER_ONLY(3a48204a04ab4c3aac6d3adddb920864)
ORDER_ONLY(4aa5106918a9454e826ea1d597107112)

JNIEXPORT void JNICALL CONTROL(007d24acbc4a4a13a37df0d3e79245b2)(JNIEnv *env, jobject self, jstring imageUrl,
        jstring orderId, jobject callback)
{
    no_reply(env, callback);
}

JNIEXPORT void JNICALL CONTROL(a86634260a524028af2359d7fb2aaf8b)(JNIEnv *env, jobject self, jstring orderId,
        jint tcId, jobject callback)
{
    no_reply(env, callback);
}

JNIEXPORT void JNICALL CONTROL(01520ef1909c44018a707d82cd618eba)(JNIEnv *env, jobject self, jstring userId,
        jint role, jstring roomId, jstring appId, jint channel, jstring token, jstring nickname, jint sex,
        jstring avatarUrl, jstring devInfo, jobject callback)
{
    no_reply(env, callback);
}

JNIEXPORT void JNICALL CONTROL(c1ef50183a584d56ab38a265240782d5)(JNIEnv *env, jobject self, jint userId,
        jobject callback)
{
    no_reply(env, callback);
}

/* The two overloads of the command request take their full JNI names. */
JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_12e67d41977784e0197593a0f38cab444__ILjava_lang_String_2Ljava_lang_String_2ZLcom_obbelix_live_LiveMediaControl_00024ResponseCallback_2(
        JNIEnv *env, jobject self, jint role, jstring cmd, jstring attr, jboolean isResend, jobject callback)
{
    no_reply(env, callback);
}

JNIEXPORT void JNICALL Java_com_obbelix_live_LiveMediaControl_fun_12e67d41977784e0197593a0f38cab444__ILjava_lang_String_2ZLcom_obbelix_live_LiveMediaControl_00024ResponseCallback_2(
        JNIEnv *env, jobject self, jint role, jstring cmd, jboolean compress, jobject callback)
{
    no_reply(env, callback);
}

/* LiveMedia */

#define VALUE_COUNT 64
static jint values[VALUE_COUNT];

JNIEXPORT jint JNICALL MEDIA(getValue)(JNIEnv *env, jobject self, jint id)
{
    return id >= 0 && id < VALUE_COUNT ? values[id] : 0;
}

JNIEXPORT void JNICALL MEDIA(setValue)(JNIEnv *env, jobject self, jint id, jint value)
{
    if (id >= 0 && id < VALUE_COUNT)
        values[id] = value;
}

JNIEXPORT jint JNICALL MEDIA(TT_1init)(JNIEnv *env, jobject self, jint controlPort)
{
    return 0;
}

JNIEXPORT jint JNICALL MEDIA(TT_1serverConnect)(JNIEnv *env, jobject self, jstring server, jint port, jint mode,
        jint protocol, jstring joinInfo)
{
    return -1;
}

JNIEXPORT jint JNICALL MEDIA(TT_1enterRoom)(JNIEnv *env, jobject self, jint teacherId, jint mode, jstring joinInfo)
{
    return -1;
}

JNIEXPORT jobject JNICALL MEDIA(TT_1playerCreate)(JNIEnv *env, jobject self, jint playerId, jintArray para,
        jobject handler)
{
    return NULL;
}

JNIEXPORT jobject JNICALL MEDIA(TT_1hostCreate)(JNIEnv *env, jobject self, jint hostId, jint mode)
{
    return NULL;
}

JNIEXPORT void JNICALL MEDIA(TT_1hostSendPenEvent)(JNIEnv *env, jobject self, jobject h, jint penType, jint x,
        jint y, jint pressure, jint tilt, jint angle)
{
}

#define NO_ARGS(name) JNIEXPORT jint JNICALL MEDIA(name)(JNIEnv *env, jobject self) { return 0; }
#define HANDLE(name) JNIEXPORT jint JNICALL MEDIA(name)(JNIEnv *env, jobject self, jobject h) { return 0; }
#define STATUS(name) \
    JNIEXPORT jstring JNICALL MEDIA(name)(JNIEnv *env, jobject self, jobject h) \
    { return (*env)->NewStringUTF(env, "none"); }

NO_ARGS(TT_1destroy)
NO_ARGS(TT_1serverClose)
NO_ARGS(TT_1leaveRoom)
STATUS(TT_1getPlayerStatus)
STATUS(TT_1getHostStatus)
HANDLE(TT_1playerDestroy)
HANDLE(TT_1playerStart)
HANDLE(TT_1playerStop)
HANDLE(TT_1playerStartVideo)
HANDLE(TT_1playerStartAudio)
HANDLE(TT_1playerStartPen)
HANDLE(TT_1playerStopVideo)
HANDLE(TT_1playerStopAudio)
HANDLE(TT_1playerStopPen)
HANDLE(TT_1playerDump)
HANDLE(TT_1hostDestroy)
HANDLE(TT_1hostStart)
HANDLE(TT_1hostStop)
HANDLE(TT_1hostStartVideo)
HANDLE(TT_1hostStartAudio)
HANDLE(TT_1hostStartPen)
HANDLE(TT_1hostStopVideo)
HANDLE(TT_1hostStopAudio)
HANDLE(TT_1hostStopPen)
HANDLE(TT_1hostStartPreview)
HANDLE(TT_1hostStopPreview)
