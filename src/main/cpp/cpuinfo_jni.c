/*
 * cpuinfo-libs: JNI glue of com.welveno.android.sysinfo.CpuDataNativeProvider over libcpuinfo.
 * Every entry initialises libcpuinfo first (cpuinfo_initialize runs once and is safe to repeat).
 * A cache getter answers null when libcpuinfo cannot start or the CPU has no cache of that level.
 */
#include <jni.h>
#include <cpuinfo.h>

#define FN(name) Java_com_welveno_android_sysinfo_CpuDataNativeProvider_##name

static jintArray cache_sizes(JNIEnv *env, uint32_t count, const struct cpuinfo_cache *(*get)(uint32_t)) {
    if (!cpuinfo_initialize() || count == 0) return NULL;
    jintArray array = (*env)->NewIntArray(env, (jsize) count);
    if (array == NULL) return NULL;
    for (uint32_t i = 0; i < count; i++) {
        jint size = (jint) get(i)->size;
        (*env)->SetIntArrayRegion(env, array, (jsize) i, 1, &size);
    }
    return array;
}

JNIEXPORT void JNICALL FN(initLibrary)(JNIEnv *env, jobject thiz) {
    cpuinfo_initialize();
}

JNIEXPORT jstring JNICALL FN(getCpuName)(JNIEnv *env, jobject thiz) {
    if (!cpuinfo_initialize()) return (*env)->NewStringUTF(env, "");
    return (*env)->NewStringUTF(env, cpuinfo_get_package(0)->name);
}

JNIEXPORT jint JNICALL FN(getNumberOfCores)(JNIEnv *env, jobject thiz) {
    return cpuinfo_initialize() ? (jint) cpuinfo_get_cores_count() : 0;
}

JNIEXPORT jboolean JNICALL FN(hasArmNeon)(JNIEnv *env, jobject thiz) {
    return cpuinfo_initialize() && cpuinfo_has_arm_neon() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL FN(getL1iCaches)(JNIEnv *env, jobject thiz) {
    return cache_sizes(env, cpuinfo_initialize() ? cpuinfo_get_l1i_caches_count() : 0, cpuinfo_get_l1i_cache);
}

JNIEXPORT jintArray JNICALL FN(getL1dCaches)(JNIEnv *env, jobject thiz) {
    return cache_sizes(env, cpuinfo_initialize() ? cpuinfo_get_l1d_caches_count() : 0, cpuinfo_get_l1d_cache);
}

JNIEXPORT jintArray JNICALL FN(getL2Caches)(JNIEnv *env, jobject thiz) {
    return cache_sizes(env, cpuinfo_initialize() ? cpuinfo_get_l2_caches_count() : 0, cpuinfo_get_l2_cache);
}

JNIEXPORT jintArray JNICALL FN(getL3Caches)(JNIEnv *env, jobject thiz) {
    return cache_sizes(env, cpuinfo_initialize() ? cpuinfo_get_l3_caches_count() : 0, cpuinfo_get_l3_cache);
}

JNIEXPORT jintArray JNICALL FN(getL4Caches)(JNIEnv *env, jobject thiz) {
    return cache_sizes(env, cpuinfo_initialize() ? cpuinfo_get_l4_caches_count() : 0, cpuinfo_get_l4_cache);
}
