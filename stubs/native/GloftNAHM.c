/*
 * Stand-in for the native game engine libGloftNAHM.so (the real engine is not part of this
 * source). It exports every `native` method the Java side declares, prints each call with its
 * arguments to stderr, keeps what later calls return, and sets GL2JNILib.d/e/f/g in
 * InitViewSettings. Tests read the calls back through EngineLog (stubs/test).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define P(name) Java_com_solsatra_android_ANMP_GloftNAHM_##name
#define S(name) Java_com_solsatra_GLSocialLib_GameAPI_GameAPIAndroidGLSocialLib_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *journal;
static size_t journalLen, journalCap;
static int started, paused, online, calibrating, stateOn, extraContexts = 1, nativeInits;
static long steps;
static float accel[3], gyro[3];
static char resourcePath[1024], keyboardText[1024], registration[1024], onlineData[1024];

static void note(const char *fmt, ...)
{
    char line[1400];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[engine] %s\n", line);
    fflush(stderr);
    pthread_mutex_lock(&lock);
    size_t n = strlen(line);
    if (journalLen + n + 2 > journalCap) {
        journalCap = (journalLen + n + 2) * 2;
        journal = realloc(journal, journalCap);
    }
    memcpy(journal + journalLen, line, n);
    journalLen += n;
    journal[journalLen++] = '\n';
    journal[journalLen] = 0;
    pthread_mutex_unlock(&lock);
}

static void keep(JNIEnv *env, jstring s, char *into, size_t size)
{
    into[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(into, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* GL2JNILib */
JNIEXPORT void JNICALL P(GL2JNILib_init)(JNIEnv *e, jclass c) { started = 1; note("init()"); }
JNIEXPORT void JNICALL P(GL2JNILib_initGL)(JNIEnv *e, jclass c) { note("initGL()"); }
JNIEXPORT void JNICALL P(GL2JNILib_InitViewSettings)(JNIEnv *e, jclass c)
{
    (*e)->SetStaticIntField(e, c, (*e)->GetStaticFieldID(e, c, "d", "I"), 24);
    (*e)->SetStaticIntField(e, c, (*e)->GetStaticFieldID(e, c, "e", "I"), 24);
    (*e)->SetStaticIntField(e, c, (*e)->GetStaticFieldID(e, c, "f", "I"), 8);
    (*e)->SetStaticIntField(e, c, (*e)->GetStaticFieldID(e, c, "g", "I"), 0);
    note("InitViewSettings() colour=24 depth=24 stencil=8 coverage=0");
}
JNIEXPORT void JNICALL P(GL2JNILib_step)(JNIEnv *e, jclass c)
{
    if (steps++ % 30 == 0) note("step() #%ld", steps);
}
JNIEXPORT void JNICALL P(GL2JNILib_resize)(JNIEnv *e, jclass c, jint w, jint h) { note("resize(%d,%d)", w, h); }
JNIEXPORT void JNICALL P(GL2JNILib_GamePause)(JNIEnv *e, jclass c) { paused = 1; note("GamePause()"); }
JNIEXPORT void JNICALL P(GL2JNILib_GameResume)(JNIEnv *e, jclass c) { paused = 0; note("GameResume()"); }
JNIEXPORT void JNICALL P(GL2JNILib_touchEvent)(JNIEnv *e, jclass c, jint type, jint x, jint y, jint id)
{
    note("touchEvent(%d,%d,%d,%d)", type, x, y, id);
}
JNIEXPORT void JNICALL P(GL2JNILib_OnKeyDown)(JNIEnv *e, jclass c, jint k) { note("OnKeyDown(%d)", k); }
JNIEXPORT void JNICALL P(GL2JNILib_OnKeyUp)(JNIEnv *e, jclass c, jint k) { note("OnKeyUp(%d)", k); }
JNIEXPORT void JNICALL P(GL2JNILib_accelerometerEvent)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z)
{
    accel[0] = x; accel[1] = y; accel[2] = z;
    note("accelerometerEvent(%.3f,%.3f,%.3f)", x, y, z);
}
JNIEXPORT void JNICALL P(GL2JNILib_gyroscopeEvent)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z)
{
    gyro[0] = x; gyro[1] = y; gyro[2] = z;
    note("gyroscopeEvent(%.3f,%.3f,%.3f)", x, y, z);
}
JNIEXPORT jboolean JNICALL P(GL2JNILib_isCalibratingGyro)(JNIEnv *e, jclass c) { return calibrating; }
JNIEXPORT jint JNICALL P(GL2JNILib_getNumExtraContext)(JNIEnv *e, jclass c) { return extraContexts; }
JNIEXPORT void JNICALL P(GL2JNILib_setNumExtraContext)(JNIEnv *e, jclass c, jint n) { extraContexts = n; note("setNumExtraContext(%d)", n); }
JNIEXPORT void JNICALL P(GL2JNILib_stateChanged)(JNIEnv *e, jclass c, jboolean on) { stateOn = on; note("stateChanged(%s)", on ? "true" : "false"); }
JNIEXPORT void JNICALL P(GL2JNILib_setResourcePath)(JNIEnv *e, jclass c, jstring s)
{
    keep(e, s, resourcePath, sizeof resourcePath);
    note("setResourcePath(%s)", resourcePath);
}
JNIEXPORT void JNICALL P(GL2JNILib_AutoStartOnlineGame)(JNIEnv *e, jclass c, jstring s)
{
    keep(e, s, onlineData, sizeof onlineData);
    online = 1;
    note("AutoStartOnlineGame(%s)", onlineData);
}
JNIEXPORT jstring JNICALL P(GL2JNILib_GetPhoneLanguage)(JNIEnv *e, jclass c)
{
    jclass locale = (*e)->FindClass(e, "java/util/Locale");
    jobject def = (*e)->CallStaticObjectMethod(e, locale, (*e)->GetStaticMethodID(e, locale, "getDefault", "()Ljava/util/Locale;"));
    jstring lang = (*e)->CallObjectMethod(e, def, (*e)->GetMethodID(e, locale, "getLanguage", "()Ljava/lang/String;"));
    return lang != NULL ? lang : (*e)->NewStringUTF(e, "en");
}

/* GL2JNIActivity */
JNIEXPORT void JNICALL P(GL2JNIActivity_nativeInit)(JNIEnv *e, jclass c) { note("nativeInit() #%d", ++nativeInits); }
JNIEXPORT jboolean JNICALL P(GL2JNIActivity_nativeIsOnlineGaming)(JNIEnv *e, jclass c) { return online; }

/* Keyboard, data sharing, push */
JNIEXPORT void JNICALL P(GLUtils_SUtils_nativeSendKeyboardData)(JNIEnv *e, jclass c, jstring s)
{
    keep(e, s, keyboardText, sizeof keyboardText);
    note("nativeSendKeyboardData(%s)", keyboardText);
}
JNIEXPORT void JNICALL P(DataSharing_nativeInit)(JNIEnv *e, jclass c) { note("DataSharing.nativeInit()"); }
JNIEXPORT void JNICALL P(PushNotification_SimplifiedAndroidUtils_nativeSendRegistrationData)(JNIEnv *e, jclass c, jstring s)
{
    keep(e, s, registration, sizeof registration);
    note("nativeSendRegistrationData(%s)", registration);
}

/* Social callbacks */
JNIEXPORT void JNICALL S(nativeGameAPISetCanceled)(JNIEnv *e, jclass c) { note("nativeGameAPISetCanceled()"); }
JNIEXPORT void JNICALL S(nativeGameAPIComplete)(JNIEnv *e, jclass c) { note("nativeGameAPIComplete()"); }
JNIEXPORT void JNICALL S(nativeGameAPICompleteWithData)(JNIEnv *e, jclass c, jstring data, jboolean cached, jbyteArray raw)
{
    char text[1024];
    keep(e, data, text, sizeof text);
    note("nativeGameAPICompleteWithData(%s,%s,%d)", text, cached ? "true" : "false",
         raw == NULL ? -1 : (int) (*e)->GetArrayLength(e, raw));
}
JNIEXPORT void JNICALL S(nativeGameAPIDidNotComplete)(JNIEnv *e, jclass c, jstring msg)
{
    char text[1024];
    keep(e, msg, text, sizeof text);
    note("nativeGameAPIDidNotComplete(%s)", text);
}
JNIEXPORT void JNICALL S(nativeGameAPIDidPlusOneButton)(JNIEnv *e, jclass c) { note("nativeGameAPIDidPlusOneButton()"); }
JNIEXPORT void JNICALL S(nativeGameAPINotifyLogout)(JNIEnv *e, jclass c) { note("nativeGameAPINotifyLogout()"); }
JNIEXPORT void JNICALL S(nativeInit)(JNIEnv *e, jclass c) { note("GameAPI.nativeInit()"); }

/* Test-side window (stubs/test/.../EngineLog.java) */
JNIEXPORT jstring JNICALL P(EngineLog_calls)(JNIEnv *e, jclass c)
{
    pthread_mutex_lock(&lock);
    jstring s = (*e)->NewStringUTF(e, journal != NULL ? journal : "");
    pthread_mutex_unlock(&lock);
    return s;
}
JNIEXPORT void JNICALL P(EngineLog_clear)(JNIEnv *e, jclass c)
{
    pthread_mutex_lock(&lock);
    journalLen = 0;
    if (journal != NULL) journal[0] = 0;
    pthread_mutex_unlock(&lock);
}
JNIEXPORT jlong JNICALL P(EngineLog_steps)(JNIEnv *e, jclass c) { return steps; }
JNIEXPORT jboolean JNICALL P(EngineLog_paused)(JNIEnv *e, jclass c) { return paused; }
JNIEXPORT void JNICALL P(EngineLog_calibrate)(JNIEnv *e, jclass c, jboolean on) { calibrating = on; }
