/*
 * Stand-in for the native library unity-core of the Unity game's Android side. It only provides
 * the JNI entry points of SmoSdkApplication's three native methods, and they do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_ss_fire_SmoSdkApplication_onCreate(JNIEnv *env, jobject thiz, jobject application, jobject manager) {
}

JNIEXPORT void JNICALL Java_com_ss_fire_SmoSdkApplication_attachBContext(JNIEnv *env, jobject thiz, jobject context) {
}

JNIEXPORT void JNICALL Java_com_ss_fire_SmoSdkApplication_setConfig(JNIEnv *env, jobject thiz, jboolean isVivo) {
}
