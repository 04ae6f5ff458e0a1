/*
 * Wraps the native OCR engine `NativeOcrPl` so Java callers can recognise raw camera frames, read
 * back results and save images. Engine and image handles are kept twice: once in single-element
 * long arrays that the native close and free calls receive, and once as plain long fields. Those
 * fields are zeroed after each native release. Paths are turned into null-terminated gbk byte
 * arrays before they reach native code. Results are copied into caller-supplied buffers whose
 * lengths tell the native side their capacity.
 */
package com.ym.cc.vehicle.engine;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.idcard.reg.NativeOcrPl;

import java.io.UnsupportedEncodingException;

public class OcrEngine {
	/**
	 * One-slot arrays let a native call receive a handle by reference; the matching long fields
	 * below mirror their contents.
	 */
	protected long[] m_ppEngine = null;
	protected long[] m_ppImage = null;
	protected long[] m_ppField = null;

	protected long m_pEngine = 0;
	protected long m_pImage = 0;
	protected long m_pField = 0;
	protected long m_pCurField = 0;
	protected NativeOcrPl mOcr = null;

	public OcrEngine(Handler handler) {
		m_ppEngine = new long[1];
		m_ppImage = new long[1];
		mOcr = new NativeOcrPl(handler);
	}

	@Override
	public void finalize() {
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;
		mOcr = null;
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
	}

	public void closeOCR() {
		// Runs only when both the handle array and the native wrapper exist; afterwards the slot
		// and mirror are set to 0 so the engine reads as closed.
		if(m_ppEngine!=null && mOcr != null)
		{
			mOcr.closeOCR(m_ppEngine);
			m_ppEngine[0] = 0;
			m_pEngine = 0;
		}
	}

	public void freeImage() {
		if(mOcr != null) {
			mOcr.freeImage(m_pEngine, m_ppImage);
			m_ppImage[0] = 0;
			m_pImage = 0;
		}
	}

	public void saveImgJpg(long pImage, String path) {
		if(mOcr != null) {
			// 追加一个占位字符，编码后替换为 '\0' 作为 C 字符串结尾
			StringBuffer SBuff = new StringBuffer(path).append('0');
			byte[] pStr = null;
			try {
				pStr = SBuff.toString().getBytes("gbk");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Replacing the last byte works because '0' encodes to one byte in gbk, e.g. "a.jpg"
			// gives six bytes ending in 0.
			pStr[pStr.length - 1] = '\0';
			mOcr.SaveImageJpg(pImage, pStr);
		}
	}

	public void saveImgJpg(String path) {
		if(mOcr != null) {
			// 追加一个占位字符，编码后替换为 '\0' 作为 C 字符串结尾
			StringBuffer SBuff = new StringBuffer(path).append('0');
			byte[] pStr = null;
			try {
				pStr = SBuff.toString().getBytes("gbk");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			pStr[pStr.length - 1] = '\0';
			mOcr.SaveImageJpg(m_pImage, pStr);
		}
	}

	public void saveCardImg(String path) {
		if(mOcr != null) {
			// 追加一个占位字符，编码后替换为 '\0' 作为 C 字符串结尾
			StringBuffer SBuff = new StringBuffer(path).append('0');
			byte[] pStr = null;
			try {
				pStr = SBuff.toString().getBytes("gbk");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			pStr[pStr.length - 1] = '\0';
			mOcr.GetImage(pStr);
		}
	}

	/**
	 * 裸数据识别
	 * 
	 * @param data
	 * @param w
	 * @param h
	 * @param rect
	 *            识别区域 left,top,right,bottom
	 * @param bstr
	 */
	public int RecYuvImg(byte[] data, int w, int h, Rect rect, byte[] bstr) {
		// The native side takes the region as four ints in left, top, right, bottom order.
		int[] nRect = new int[] { rect.left, rect.top, rect.right, rect.bottom };
		return mOcr.RecYuvImg(data, w, h, nRect, bstr);
	}

	public String GetCardNum() {
		// The card number is read into a fixed 32-byte buffer and decoded with the platform
		// default charset over its full length.
		byte[] number = new byte[32];
		mOcr.GetCardNum(number, number.length);
		return new String(number);
	}

	public long GetTrnImageThread() {
		return mOcr.GetTrnImageThread();
	}

	public int GetCardNumRectThread(int[] nCharInfo) {
		return mOcr.GetCardNumRectThread(nCharInfo);
	}

	public int GetCharInfoThread(int[] nCharInfo) {
		// The array length is passed as the capacity the native code may fill.
		return mOcr.GetCharInfoThread(nCharInfo, nCharInfo.length);
	}

	/**
	 * 获取识别结果
	 * 
	 * @param pResult
	 */
	public int GetResult(byte[] pResult) {
		return mOcr.GetResult(pResult, pResult.length);
	}

	public int GetCardBinInfo(byte[] pResult) {
		int Ret = mOcr.GetCardBinInfo(m_pEngine, pResult, pResult.length);
		Log.d("tag", "--x-bin-------->>" + Ret);
		return Ret;
	}

	/**
	 * 获取授权信息（gbk 解码）
	 */
	public String getLicense() {
		byte[] bytes = new byte[1024];
		mOcr.LicenseStr(bytes);
		// If gbk decoding fails, the exception text is returned in place of the license string.
		String Str = "";
		try {
			Str = new String(bytes, "gbk");
		} catch(UnsupportedEncodingException e) {
			Str = e.toString();
			e.printStackTrace();
		}
		return Str;
	}

	public void clearAll(int param) {
		mOcr.ClearAll(param);
	}
}
