/*
 * Drives the native card engine through a fixed order of calls: start it with the licence, decode
 * the image into engine memory, recognise it, walk the field list into an IDCard, crop and save
 * the portrait, save the whole image, then free the image and close the engine. Each step after
 * the start works on a handle that an earlier step produced.
 */
package com.fenvatia.android.engine;

import android.content.Context;

import com.fenvatia.android.vo.IDCard;
import com.torvilio.manager.StringManager;
import com.torvilio.ocr.ImageEngine;
import com.ym.idcard.reg.NativeOcrPl;

/**
 * Reads an ID card image with the engine behind NativeOcrPl and writes the portrait to headOut
 * and the card to headOut2.
 */
public class OcrEngine {

	private static final int RECOGN_OK = 1;
	private static final int OCR_LAN_CHINESE_SIMPLE = 2;

	//字段
	private static final int ID_NAME = 1;
	private static final int ID_SEX = 2;
	private static final int ID_ETHNICITY = 3;
	private static final int ID_BIRTH = 4;
	private static final int ID_ADDRESS = 5;
	private static final int ID_CARDNO = 6;
	private static final int ID_AUTHORITY = 7;
	private static final int ID_PERIOD = 8;

	private NativeOcrPl mOcr = new NativeOcrPl();

	/**
	 * Returns null when the engine does not start (its licence refused) or the image is not read.
	 */
	public IDCard recognize(Context context, String image, String headOut, String headOut2) {
		// The engine writes its handle into ppEngine[0]; closeBCR later takes this same array.
		long[] ppEngine = new long[1];
		if (mOcr.startBCR(ppEngine, StringManager.convertUnicodeToAscii(""), StringManager.convertUnicodeToAscii(""),
				OCR_LAN_CHINESE_SIMPLE, StringManager.readLicense(context)) != RECOGN_OK) {
			return null;
		}
		long engine = ppEngine[0];
		IDCard card = null;
		ImageEngine decoder = new ImageEngine();
		// When decoding fails, recognition is skipped, but the engine is still closed and null is
		// returned.
		if (decoder.init(1, 90) && decoder.load(image)) {
			long[] ppImage = {mOcr.loadImageMem(engine, decoder.getDataEx(), decoder.getWidth(), decoder.getHeight(), decoder.getComponent())};
			// The decoder is finalized right after loadImageMem, so its pixel data is not used
			// after this point.
			decoder.finalize();
			// As in com.ym.vehicle.ocr.OcrEngine, the engine keeps the fields.
			if (ppImage[0] != 0 && mOcr.doImageBCR(engine, ppImage[0], 0) == RECOGN_OK) {
				card = new IDCard();
				// The first field comes from the engine handle and each next one from the previous
				// field, with 0 ending the list; ids that setField has no case for are dropped.
				for (long field = mOcr.getNextField(engine); field != 0; field = mOcr.getNextField(field)) {
					setField(card, mOcr.getFieldId(field), fieldText(field));
				}
				// Fields are freed only after every text has been read into a Java string, because
				// fieldText reads through the field handle.
				mOcr.freeBField(engine, 0, 0);
				int[] rect = new int[4];
				// rect receives four ints for the portrait area; DupImage makes a separate image
				// of that area, which is saved to headOut and freed before the whole image is
				// saved to headOut2.
				mOcr.getheadImgRect(engine, rect);
				long[] ppHead = {mOcr.DupImage(ppImage[0], rect)};
				mOcr.SaveImageJpg(ppHead[0], StringManager.convertUnicodeToAscii(headOut));
				mOcr.freeImage(engine, ppHead);
				mOcr.SaveImageJpg(ppImage[0], StringManager.convertUnicodeToAscii(headOut2));
			}
			mOcr.freeImage(engine, ppImage);
		}
		// Reached on every path after a successful start, whether or not a card was read.
		mOcr.closeBCR(ppEngine);
		return card;
	}

	/**
	 * A repeated id overwrites the earlier text, and an unknown id leaves the card unchanged.
	 */
	private void setField(IDCard card, int id, String text) {
		switch (id) {
		case ID_NAME: card.setName(text); break;
		case ID_SEX: card.setSex(text); break;
		case ID_ETHNICITY: card.setEthnicity(text); break;
		case ID_BIRTH: card.setBirth(text); break;
		case ID_ADDRESS: card.setAddress(text); break;
		case ID_CARDNO: card.setCardNo(text); break;
		case ID_AUTHORITY: card.setAuthority(text); break;
		case ID_PERIOD: card.setPeriod(text); break;
		default: break;
		}
	}

	private String fieldText(long field) {
		// The engine is told the buffer's length, and the bytes are decoded as GBK into a Java
		// string.
		byte[] text = new byte[256];
		mOcr.getFieldText(field, text, text.length);
		return StringManager.convertGbkToUnicode(text);
	}
}
