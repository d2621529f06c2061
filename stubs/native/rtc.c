/* Stand-in for ObbelixRtcManager's voice engine (ObbelixRtc): settings accepted, connect fails (no server). */
#include <jni.h>

/* A device with no network: getters report what was set or "off"; no events are sent. */

#define RTC(name) Java_com_obbelix_rtc_oto_ObbelixRtcManager_fun_1##name

static int codec = -1;
static float gain = 1.0f;

/* Getters of (enabled, mode) pairs: every audio processing step is reported off. */
static jint report_off(JNIEnv *env, jbooleanArray enable, jintArray mode)
{
    jboolean off = JNI_FALSE;
    jint zero = 0;
    if (enable != NULL && (*env)->GetArrayLength(env, enable) > 0)
        (*env)->SetBooleanArrayRegion(env, enable, 0, 1, &off);
    if (mode != NULL && (*env)->GetArrayLength(env, mode) > 0)
        (*env)->SetIntArrayRegion(env, mode, 0, 1, &zero);
    return 0;
}

#define GET_OFF(name) \
    JNIEXPORT jint JNICALL RTC(name)(JNIEnv *env, jobject self, jbooleanArray enable, jintArray mode) \
    { return report_off(env, enable, mode); }
#define SET_FLAG_MODE(name) \
    JNIEXPORT jint JNICALL RTC(name)(JNIEnv *env, jobject self, jboolean enable, jint mode) { return 0; }
#define NO_ARGS(name, result) \
    JNIEXPORT jint JNICALL RTC(name)(JNIEnv *env, jobject self) { return result; }
#define INT_ARG(name) \
    JNIEXPORT jint JNICALL RTC(name)(JNIEnv *env, jobject self, jint value) { return 0; }
#define FLAG(name) \
    JNIEXPORT jboolean JNICALL RTC(name)(JNIEnv *env, jobject self) { return JNI_FALSE; }

GET_OFF(126762be912d45dfa4b5934a8e4037c3)
GET_OFF(5b6fb78ca77e49fda3a1405803a92931)
GET_OFF(7321baef07744d0f949507598417c583)
GET_OFF(86dfce2fdab04f658f3aa5e6d7fbfcd0)
GET_OFF(9215b5098e6c4b92afb5f0007818f468)
GET_OFF(f8347ac5efce4f579e29e6fa6a2878b7)

SET_FLAG_MODE(188c75f4a0c34b59909a4c4f0960ff36)
SET_FLAG_MODE(4d93da73f10844e1a345279e46422eba)
SET_FLAG_MODE(51df6b5e6f9d4adba67603172e1baa86)
SET_FLAG_MODE(d8641062ce80400695d2f51adac44dd2)
SET_FLAG_MODE(f8379feaf56946ddada6e8e9196d08b9)
SET_FLAG_MODE(f9f13ea56ef748f78c1da39c0d5a2607)

FLAG(194730bcd16f4332ae14e18ad8c0882b)
FLAG(2aec8ee0146d4b82a487a212e651612d)
FLAG(84ec6bd1e2ce4e10bd3dea2d8451a9da)

/* init, check send/receive, stop host, disconnect, destroy */
NO_ARGS(20ad93113cd1412a8785dc48d6b52e1b, 0)
NO_ARGS(47c51b7752814046bb2eed3f671904ed, 0)
NO_ARGS(c91106d775454a059bd103fcd0f0a381, 0)
NO_ARGS(75f0e240a43c4008a092c2cddac47925, 0)
NO_ARGS(8bec990f94ea4265b11ff9e3ac88b4a2, 0)
NO_ARGS(a23bb29e60414d74bee7ca5c168b3154, 0)

/* player start, stop and checks; packet combining; DTX */
INT_ARG(1c74f36bd03342449dc9ef952952435d)
INT_ARG(73928b49344c4b2f9724d47625a6ba79)
INT_ARG(d7f19b1e76d74b608c7990d5fe11927a)
INT_ARG(f3096a34050e4d0d984d1cb43e4b4d69)
INT_ARG(8ff506b417714fc8bccd4f7be98d7972)
INT_ARG(ec16b08e52fc4321a26dd727247220bf)

JNIEXPORT jint JNICALL RTC(393cc3f26234447090fc6de09fde0a9c)(JNIEnv *env, jobject self, jboolean enable)
{
    return 0;
}

/* Application context handed to the engine. */
JNIEXPORT jint JNICALL RTC(30eab24f4b00429e8cd7140da27da4d4)(JNIEnv *env, jobject self, jobject context)
{
    return 0;
}

/* changeCodec */
JNIEXPORT jint JNICALL RTC(1585c1c1f56b4da291231a576a492c6a)(JNIEnv *env, jobject self, jint id)
{
    codec = id;
    return 0;
}

/* startHost with a codec */
JNIEXPORT jint JNICALL RTC(d254611bbcd44b96922614b52dd3b23f)(JNIEnv *env, jobject self, jint id)
{
    codec = id;
    return 0;
}

/* getCodec */
NO_ARGS(338eb6e27663466ea1d8d9e14b1f891f, codec)

JNIEXPORT jint JNICALL RTC(be8473803f8c46beb0fb1ca2880caa4f)(JNIEnv *env, jobject self, jfloat value)
{
    gain = value;
    return 0;
}

JNIEXPORT jfloat JNICALL RTC(a42aec23fb8843bb97e9f68a2ba73947)(JNIEnv *env, jobject self)
{
    return gain;
}

/* getVersion: fills out[0] */
JNIEXPORT jint JNICALL RTC(4594b721c282497495f0dd177396a293)(JNIEnv *env, jobject self, jobjectArray out)
{
    if (out == NULL || (*env)->GetArrayLength(env, out) < 1)
        return -1;
    (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, "stand-in"));
    return 0;
}

/* connect: no media server can be reached. */
JNIEXPORT jint JNICALL RTC(d15564ff006a44fb91ef32e2f13e8626)(JNIEnv *env, jobject self, jint appId, jint uid,
        jstring token, jint nipMode, jstring roomId, jint role, jint clientType, jint netType, jstring order,
        jbyteArray configuration)
{
    return -1;
}
