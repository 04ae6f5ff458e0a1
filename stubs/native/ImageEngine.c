/* Stand-in for the native half of the vendor's image decoder (libImageEngine, used by
 * com.torvilio.ocr.ImageEngine): it holds decoded pixels in native memory for the recognition
 * engine's loadImageMem. Decoding itself is done in Java. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

JNIEXPORT jlong JNICALL Java_com_torvilio_ocr_ImageEngine_toNative(JNIEnv *env, jclass cls, jbyteArray pixels) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    void *p = malloc(n > 0 ? n : 1);
    if (p == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, pixels, 0, n, p);
    return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_torvilio_ocr_ImageEngine_free(JNIEnv *env, jclass cls, jlong data) {
    free((void *)(intptr_t)data);
}
