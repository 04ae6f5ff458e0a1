/* Stand-in for the vendor's driving-licence engine library libDrivingJzengine, loaded by
 * com.ym.idcard.reg.NativeOcrJz: every licence is refused (see ocr_engine.h). */
#define ENGINE_CLASS com_ym_idcard_reg_NativeOcrJz
#define FIELDS_BY_ARRAY
#include "ocr_engine.h"
