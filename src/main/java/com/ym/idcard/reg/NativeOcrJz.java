/*
 * The Java side of the DrivingJzengine native library. The static block loads it once per class,
 * the native methods are its entry points, and GetState is a static method for the library to
 * call. The handler it reports to is static, so it is shared by all instances: the one-argument
 * constructor replaces it, and the no-argument constructor leaves it as it was.
 */
package com.ym.idcard.reg;

import android.os.Handler;
import android.util.Log;

public class NativeOcrJz {

	private static final String LIB = "DrivingJzengine";
	private static Handler mHandler;

	static {
		try {
			System.loadLibrary(LIB);
		} catch (Exception e) {
		}
	}

	public NativeOcrJz(){

	}

	public NativeOcrJz(Handler mhandler){
		mHandler = mhandler;
	}

	/**
	 * * calling method from C
	 * @param state int
	 * @return int
	 */
	private static int GetState(int state)
	{
		Log.d("tag", "-----state--jz-------->"+state);
		// State 1 posts 201 and state 2 posts 208; any other state is only logged. The caller
		// always gets back 1234.
		switch (state){
			case 1:
				mHandler.sendEmptyMessage(201);
				break;

			case 2:
				mHandler.sendEmptyMessage(208);
				break;
		}

		return 1234;
	}

	public native int RecYuvImg(byte[] data, int width, int height, int[] roi,
								byte[] result);

	public native int	codeConvert(long _hBCRObj, byte[] _retBuf, int _outCodeDef);
	public native int	imageChecking(long _hImage, long _hBCRObj, int _nCheckLevel);
	public native int	GetCardBinInfo(long _hCardType, byte[] _buf, int _bufferSize);
	public native long	GetCardNum(byte[] _outBuf, int _bufSize);
	public native int	GetCardNumRectThread(int[] cardNumRect);
	public native int	GetCharInfoThread(int[] LeftTopRight,int _recogType);
	public native long	GetTrnImageThread();
	public native long	GetImage(byte[] _firstImg);
	public native int	ClearAll(int temp);
	public native int	GetResult(byte[] _frontInfo, int value);
	public native int	getFieldId(long hTextField);
	public native int	getFieldRect(long hTextField, int buf[]);
	public native int	getFieldText(long _hTextField,byte[] _outBuf,int _bufferSize);
	public native void	freeBField(long hBCRObj,long hDocfield,int value);
	public native long	getNextField(long handle);
	public native long	loadImageMem(long _hImage, long _pImgData, int _dataSize, int _imgFormat, int _resID) ;
	/**
	 * Takes a one-element array for the engine handle. OcrManager passes that same array to
	 * closeBCR and treats a return of 1 as started.
	 */
	public native int	startBCR(long[] hBCRObj,byte[] _lpBCRDBPath,byte[] _licBuf,int _nThNum,byte[] macAddr);
	public native int	closeBCR(long[] hBCRObj);
	public native void	setProgressFunc(long hBCRObj, boolean isCallback);
	public native int	doImageBCR(long hBCRObj,long hImage,long[] hFieldList);
	public native int   freeImage(long _hSingleFrameImage, long[] _imgLists);
	public native int 	closeOCR(long[] _hOCR);
	public native int setoption(long opHandle, byte[] option, byte[] codeID);
	public native int LicenseStr(byte[] _retBuf);
	public native  long  SaveImageJpg(long hImage, byte[] _outBuf);
}
