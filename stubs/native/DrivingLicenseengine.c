/* Stand-in for the vendor's recognition engine library libDrivingLicenseengine, loaded by
 * com.ym.idcard.reg.NativeOcrPl: every licence is refused (see ocr_engine.h). */
#define ENGINE_CLASS com_ym_idcard_reg_NativeOcrPl
#include "ocr_engine.h"

/* Declared by NativeOcrPl only. */
jlong FN(getheadImgRect)(JNIEnv *env, jobject o, jlong engine, jintArray rect) { return 0; }
jlong FN(DupImage)(JNIEnv *env, jobject o, jlong image, jintArray rect) { return 0; }
