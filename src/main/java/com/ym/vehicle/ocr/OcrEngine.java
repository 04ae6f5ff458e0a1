/*
 * Opens a recognition engine with the licence read through StringManager, loads an image file into
 * engine memory through ImageEngine, runs recognition, and walks the field list the engine keeps,
 * copying each known field's GBK text into a VehicleInfo. The engine handle from startBCR is
 * passed to every later call. The calls run in a fixed order: start, load image, recognise, read
 * fields, free fields, free image, close. Fields are freed only after a successful recognition,
 * the image whenever the file loaded, and the engine whenever startBCR returned 1.
 */
package com.ym.vehicle.ocr;

import android.content.Context;

import com.torvilio.manager.StringManager;
import com.torvilio.ocr.ImageEngine;
import com.ym.idcard.reg.NativeOcrPl;
import com.ym.vehicle.vo.VehicleInfo;

/**
 * Reads a vehicle licence image with the engine behind NativeOcrPl, as com.torvilio.ocr.OcrEngine
 * reads a driving licence with NativeOcrJz.
 */
public class OcrEngine {

	//识别状态
	private static final int RECOGN_OK = 1;
	private static final int RECOGN_FAIL = -2;
	private static final int RECOGN_TIME_OUT = 7;
	private static final int RECOGN_OCRMSG_ERROR = 8;
	private static final int OCR_LAN_CHINESE_SIMPLE = 2;

	//字段
	private static final int VL_CARDNO = 1;
	/**
	 * Ids as getFieldId returns them, matched one to one onto VehicleInfo setters in setField; ids
	 * outside 1 to 10 are dropped.
	 */
	private static final int VL_VEHICLE_TYPE = 2;
	private static final int VL_NAME = 3;
	private static final int VL_ADDRESS = 4;
	private static final int VL_USE_CHARACTER = 5;
	private static final int VL_MODEL = 6;
	private static final int VL_VIN = 7;
	private static final int VL_ENGINE_PN = 8;
	private static final int VL_REGISTER_DATE = 9;
	private static final int VL_ISSUE_DATE = 10;

	/**
	 * One native wrapper per OcrEngine, reused across calls; every call that starts an engine
	 * handle also closes it, so no handle is kept between calls.
	 */
	private NativeOcrPl mOcr = new NativeOcrPl();

	/**
	 * The engine's start answer 100 gives state 7, 200 (licence refused) state 8, any other failure
	 * -2; a recognised image gives 1.
	 */
	public VehicleInfo getVehicleInfo(Context context, String path) {
		VehicleInfo info = new VehicleInfo();
		// startBCR writes the engine handle into slot 0 of this one-element array, and closeBCR
		// takes the same array back.
		long[] ppEngine = new long[1];
		int ret = mOcr.startBCR(ppEngine, StringManager.convertUnicodeToAscii(""),
				StringManager.convertUnicodeToAscii(""), OCR_LAN_CHINESE_SIMPLE, StringManager.readLicense(context));
		// Example: a start answer of 100 sets state 7 and returns at once, before any image work
		// and without calling closeBCR.
		if (ret != RECOGN_OK) {
			info.setRecognState(ret == 100 ? RECOGN_TIME_OUT : ret == 200 ? RECOGN_OCRMSG_ERROR : RECOGN_FAIL);
			return info;
		}
		long engine = ppEngine[0];
		ImageEngine image = new ImageEngine();
		// init(1, 90) must succeed before load runs; if either fails, no recognition state is set
		// and the info keeps whatever a new VehicleInfo holds.
		if (image.init(1, 90) && image.load(path)) {
			// loadImageMem returns an image handle, 0 on failure; it is held in a one-element
			// array because freeImage takes the array form.
			long[] ppImage = {mOcr.loadImageMem(engine, image.getDataEx(), image.getWidth(), image.getHeight(), image.getComponent())};
			image.finalize();
			// NativeOcrPl takes no out-slot for the fields: the engine keeps them, and
			// getNextField(engine) gives the first.
			if (ppImage[0] != 0 && mOcr.doImageBCR(engine, ppImage[0], 0) == RECOGN_OK) {
				// Each field handle leads to the next through getNextField(field), and a 0 handle
				// ends the list, so an image with no fields still counts as recognised.
				for (long field = mOcr.getNextField(engine); field != 0; field = mOcr.getNextField(field)) {
					setField(info, mOcr.getFieldId(field), fieldText(field));
				}
				// State 1 is set only when doImageBCR returns 1; a zero image handle or a failed
				// recognition leaves the state untouched.
				info.setRecognState(RECOGN_OK);
				mOcr.freeBField(engine, 0, 0);
			}
			// Runs whether or not recognition succeeded, as long as the file loaded.
			mOcr.freeImage(engine, ppImage);
		}
		// Reached on every path where startBCR returned 1.
		mOcr.closeBCR(ppEngine);
		return info;
	}

	/**
	 * Copies text to the VehicleInfo setter matching id; unknown ids are ignored, and a repeated
	 * id overwrites the earlier text.
	 */
	private void setField(VehicleInfo info, int id, String text) {
		switch (id) {
		case VL_CARDNO: info.setCardNo(text); break;
		case VL_VEHICLE_TYPE: info.setVechieleType(text); break;
		case VL_NAME: info.setName(text); break;
		case VL_ADDRESS: info.setAddress(text); break;
		case VL_USE_CHARACTER: info.setUseCharace(text); break;
		case VL_MODEL: info.setModel(text); break;
		case VL_VIN: info.setVin(text); break;
		case VL_ENGINE_PN: info.setEngine_pn(text); break;
		case VL_REGISTER_DATE: info.setRegisterdate(text); break;
		case VL_ISSUE_DATE: info.setIssuaedate(text); break;
		default: break;
		}
	}

	/**
	 * Reads one field into a fixed 256-byte buffer, whose length is passed to cap what the engine
	 * writes, and decodes it as GBK through StringManager.
	 */
	private String fieldText(long field) {
		byte[] text = new byte[256];
		mOcr.getFieldText(field, text, text.length);
		return StringManager.convertGbkToUnicode(text);
	}
}
