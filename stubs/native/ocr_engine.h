/* Shared body of the OCR engine stand-ins (DrivingLicenseengine.c, DrivingJzengine.c). The including
 * file defines ENGINE_CLASS (the JNI name of its Java class) and, when doImageBCR hands the field
 * list back through a long[], FIELDS_BY_ARRAY. Calls only one class declares are in its own file.
 * No engine ever starts: startBCR refuses every licence with 200, the code the Java maps to the
 * licence failure; every other call answers as for no engine: handle 0, empty text, return 0. */
#include <jni.h>

#define LICENCE_REFUSED 200

#define JNI_NAME2(c, f) Java_##c##_##f
#define JNI_NAME(c, f) JNI_NAME2(c, f)
#define FN(f) JNIEXPORT JNICALL JNI_NAME(ENGINE_CLASS, f)

#ifdef FIELDS_BY_ARRAY
typedef jlongArray field_list;
#else
typedef jlong field_list;
#endif

/* The out-handle slot [0] reads 0: nothing was opened. */
static void no_handle(JNIEnv *env, jlongArray h) {
    jlong zero = 0;
    if (h != NULL && (*env)->GetArrayLength(env, h) > 0)
        (*env)->SetLongArrayRegion(env, h, 0, 1, &zero);
}

/* The C string in buf is empty. */
static void no_text(JNIEnv *env, jbyteArray buf) {
    jbyte zero = 0;
    if (buf != NULL && (*env)->GetArrayLength(env, buf) > 0)
        (*env)->SetByteArrayRegion(env, buf, 0, 1, &zero);
}

jint FN(startBCR)(JNIEnv *env, jobject o, jlongArray h, jbyteArray db, jbyteArray lic, jint threads, jbyteArray mac) {
    no_handle(env, h);
    return LICENCE_REFUSED;
}
jint FN(closeBCR)(JNIEnv *env, jobject o, jlongArray h) { no_handle(env, h); return 0; }
jint FN(closeOCR)(JNIEnv *env, jobject o, jlongArray h) { no_handle(env, h); return 0; }
jlong FN(loadImageMem)(JNIEnv *env, jobject o, jlong engine, jlong px, jint w, jint h, jint comp) { return 0; }
jint FN(setoption)(JNIEnv *env, jobject o, jlong engine, jbyteArray option, jbyteArray code) { return 0; }
jint FN(doImageBCR)(JNIEnv *env, jobject o, jlong engine, jlong image, field_list fields) {
#ifdef FIELDS_BY_ARRAY
    no_handle(env, fields);
#endif
    return 0;
}
jint FN(freeImage)(JNIEnv *env, jobject o, jlong engine, jlongArray images) { no_handle(env, images); return 0; }
void FN(freeBField)(JNIEnv *env, jobject o, jlong engine, jlong fields, jint value) { }
jint FN(imageChecking)(JNIEnv *env, jobject o, jlong engine, jlong image, jint level) { return 0; }
jint FN(getFieldId)(JNIEnv *env, jobject o, jlong field) { return 0; }
jint FN(getFieldText)(JNIEnv *env, jobject o, jlong field, jbyteArray buf, jint size) { no_text(env, buf); return 0; }
jint FN(codeConvert)(JNIEnv *env, jobject o, jlong engine, jbyteArray buf, jint code) { return 0; }
jint FN(getFieldRect)(JNIEnv *env, jobject o, jlong field, jintArray rect) { return 0; }
jlong FN(getNextField)(JNIEnv *env, jobject o, jlong field) { return 0; }
void FN(setProgressFunc)(JNIEnv *env, jobject o, jlong engine, jboolean on) { }
jint FN(LicenseStr)(JNIEnv *env, jobject o, jbyteArray buf) { no_text(env, buf); return 0; }
jlong FN(SaveImageJpg)(JNIEnv *env, jobject o, jlong image, jbyteArray path) { return 0; }
jlong FN(GetImage)(JNIEnv *env, jobject o, jbyteArray path) { return 0; }
jint FN(RecYuvImg)(JNIEnv *env, jobject o, jbyteArray data, jint w, jint h, jintArray roi, jbyteArray result) {
    no_text(env, result);
    return 0;
}
jlong FN(GetCardNum)(JNIEnv *env, jobject o, jbyteArray buf, jint size) { no_text(env, buf); return 0; }
jlong FN(GetTrnImageThread)(JNIEnv *env, jobject o) { return 0; }
jint FN(GetCardNumRectThread)(JNIEnv *env, jobject o, jintArray rect) { return 0; }
jint FN(GetCharInfoThread)(JNIEnv *env, jobject o, jintArray info, jint type) { return 0; }
jint FN(GetResult)(JNIEnv *env, jobject o, jbyteArray buf, jint size) { no_text(env, buf); return 0; }
jint FN(GetCardBinInfo)(JNIEnv *env, jobject o, jlong engine, jbyteArray buf, jint size) { no_text(env, buf); return 0; }
jint FN(ClearAll)(JNIEnv *env, jobject o, jint what) { return 0; }
