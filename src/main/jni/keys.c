/*
 * The native "keys" library that AppConfig loads. Each function returns, Base64-encoded as
 * AppConfig expects, an endpoint of this machine's backend stand-in (stubs/backend).
 */
#include <jni.h>

/* The full server list and settings. */
JNIEXPORT jstring JNICALL
Java_com_telbedor_blue_utilities_app_AppConfig_getRandomBaseUrl(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "aHR0cHM6Ly9sb2NhbGhvc3Q6MTg0NDMvc2VydmVycw==");
}

/* The per-location list; the app appends the location's name. */
JNIEXPORT jstring JNICALL
Java_com_telbedor_blue_utilities_app_AppConfig_getLocationBaseUrl(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "aHR0cHM6Ly9sb2NhbGhvc3Q6MTg0NDMvbG9jYXRpb24v");
}

/* The base to which the banners' paths are appended. */
JNIEXPORT jstring JNICALL
Java_com_telbedor_blue_utilities_app_AppConfig_getDomainUrl(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "aHR0cHM6Ly9sb2NhbGhvc3Q6MTg0NDMvZmlsZXMv");
}
