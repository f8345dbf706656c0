/*
 * Stand-in for the merge part of the native audio engine, whose .so is not in the repo. It binds
 * the native methods of com.zaltatro.common.player.kugouplayer.MediaUtils that the merge page
 * calls. The joining is PlayController.joinSegments (WAV samples or MP3 frames; no fades), done
 * before startMakeRing returns; its progress and end come back as the engine's events through
 * MediaUtils.postEventFromNative. PlayController loads it (System.loadLibrary("kgmerge")).
 */
#include <jni.h>
#include <stdint.h>

#define KUTILS_MERGE_EVENT 0
#define KUTILS_MERGESEGMENT_UPDATE 0
#define KUTILS_MERGE_FILE_COMPLETE 3

/* mNativeContext holds a global reference to the weak reference handed to native_setup. */
static jfieldID context_field(JNIEnv *env, jobject thiz) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

static void post_event(JNIEnv *env, jobject thiz, jobject weak, int event, int param) {
    jclass utils = (*env)->GetObjectClass(env, thiz);
    jmethodID post = (*env)->GetStaticMethodID(env, utils, "postEventFromNative", "(Ljava/lang/Object;III)V");
    (*env)->CallStaticVoidMethod(env, utils, post, weak, KUTILS_MERGE_EVENT, event, param);
}

JNIEXPORT void JNICALL
Java_com_zaltatro_common_player_kugouplayer_MediaUtils_native_1setup(JNIEnv *env, jobject thiz, jobject weak_this) {
    jobject weak = (*env)->NewGlobalRef(env, weak_this);
    (*env)->SetLongField(env, thiz, context_field(env, thiz), (jlong) (intptr_t) weak);
}

JNIEXPORT void JNICALL
Java_com_zaltatro_common_player_kugouplayer_MediaUtils__1release(JNIEnv *env, jobject thiz) {
    jfieldID field = context_field(env, thiz);
    jobject weak = (jobject) (intptr_t) (*env)->GetLongField(env, thiz, field);
    if (weak != NULL) {
        (*env)->DeleteGlobalRef(env, weak);
        (*env)->SetLongField(env, thiz, field, 0);
    }
}

JNIEXPORT void JNICALL
Java_com_zaltatro_common_player_kugouplayer_MediaUtils_startMakeRing(JNIEnv *env, jobject thiz, jstring out, jobject segments) {
    jobject weak = (jobject) (intptr_t) (*env)->GetLongField(env, thiz, context_field(env, thiz));
    if (weak == NULL) {
        return;
    }
    jclass controller = (*env)->FindClass(env, "com/zaltatro/common/player/kugouplayer/PlayController");
    jmethodID join = (*env)->GetStaticMethodID(env, controller, "joinSegments", "(Ljava/lang/String;Ljava/util/List;)Z");
    jboolean joined = (*env)->CallStaticBooleanMethod(env, controller, join, out, segments);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (joined) {
        post_event(env, thiz, weak, KUTILS_MERGESEGMENT_UPDATE, 100);
    }
    /* param 1 tells the page that nothing was made */
    post_event(env, thiz, weak, KUTILS_MERGE_FILE_COMPLETE, joined ? 0 : 1);
}

/* The joining is over when startMakeRing returns: there is nothing left to stop. */
JNIEXPORT void JNICALL
Java_com_zaltatro_common_player_kugouplayer_MediaUtils_stopMakeRing(JNIEnv *env, jobject thiz) {
}
