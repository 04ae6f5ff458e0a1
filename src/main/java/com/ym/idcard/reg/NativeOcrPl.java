/*
 * Java side of a native recognition library, which the static initializer loads when the class is
 * first used. The native methods are implemented in that library. The handler and the progress
 * counter are static, so every instance shares them. GetState is invoked from native code and
 * turns states 1 and 2 into handler messages. Progress either sets or adds to the shared counter,
 * and getProgress reads it back.
 */
package com.ym.idcard.reg;

import android.os.Handler;
import android.util.Log;

public class NativeOcrPl {

	/**
	 * Passed to System.loadLibrary, which on Android resolves it to libDrivingLicenseengine.so.
	 */
	private static final String LIB = "DrivingLicenseengine";
	private static boolean mCancel;
	/**
	 * Shared by all instances and replaced by each one-argument constructor call; GetState
	 * dereferences it, so it must be set before native code reports state 1 or 2.
	 */
	private static Handler mHandler;
	
	static {
		try {
			System.loadLibrary(LIB);
		} catch (Exception e) {
		}
	}

	private static int mProgress;
	public NativeOcrPl(){

	}
	public NativeOcrPl(Handler mhandler){
		// This writes the static field, so creating a second instance changes where callbacks from
		// the first go.
		mHandler = mhandler;

	}

	/**
	 * * calling method from C
	 * @param state int
	 * @return int
	 */
	private static int GetState(int state)
	{
		Log.d("tag", "-----state--1-------->"+state);
		// State 1 posts 201 and state 2 posts 208; any other state posts nothing. The native
		// caller always gets 1234 back.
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

	public static int getProgress() {
		return mProgress;
	}

	/**
	 * A nonzero b adds value to the running total, and a zero b replaces it: Progress(10, 0) then
	 * Progress(5, 1) returns 15.
	 */
	public static int Progress(int value, int b) {
		if (b != 0)
			mProgress += value;
		else
			mProgress = value;

		return mProgress;
	}

	/**
	 * Calling any native method when the library has not loaded throws UnsatisfiedLinkError.
	 */
	public native int RecYuvImg(byte[] data, int width, int height, int[] roi,
								byte[] result);

	public native int	checkingCopyID(long _hBCRObj);
	public native int	codeConvert(long _hBCRObj, byte[] _retBuf, int _outCodeDef);
	public native long	DupImage(long _hImage, int buf[]);
	public native int	imageChecking(long _hImage, long _hBCRObj, int _nCheckLevel);
	public native int	GetCardBinInfo(long _hCardType, byte[] _buf, int _bufferSize);
	public native long	GetCardNum(byte[] _outBuf, int _bufSize);
	public native int	GetCardNumRectThread(int[] cardNumRect);
	public native int	GetCardType(long _hTrnImage, long _hBCRObj);
	public native int	GetCharInfoThread(int[] LeftTopRight,int _recogType);
	public native long	GetTrnImageThread();
	public native long	GetImage(byte[] _firstImg);
	public native int	ClearAll(int temp);
	public native int	GetResult(byte[] _frontInfo, int value);
	public native long	getheadImgRect(long hBCRObj, int buf[] );
	public native int	getFieldId(long hTextField);
	public native int	getFieldRect(long hTextField, int buf[]);
	public native int	getFieldText(long _hTextField,byte[] _outBuf,int _bufferSize);
	public native int	getLastErr(long _hBCRObj,byte[] _outBuf,int _bufferSize);
	public native void	freeBField(long hBCRObj,long hDocfield,int value);
	public native long	getNextField(long handle);
	public native long	loadImageMem(long _hImage, long _pImgData, int _dataSize, int _imgFormat, int _resID) ;
	public native int	startBCR(long[] hBCRObj,byte[] _lpBCRDBPath,byte[] _licBuf,int _nThNum,byte[] macAddr);
	public native int	startBCRBeiJing(long[] hBCRObj,byte[] _lpBCRDBPath,byte[] _licBuf,int _nThNum,byte[] macAddr);
	public native int	closeBCR(long[] hBCRObj);
	public native void	setProgressFunc(long hBCRObj, boolean isCallback);
	public native int	doImageBCR(long hBCRObj,long hImage,long hFieldList);
	public native int   freeImage(long _hSingleFrameImage, long[] _imgLists);
	public native int	doLineOCR(long _hOCR, long _hImage, long[] _hCurBounding,byte[] _retValue, int _bufferSize);
	public native int 	startOCR(long[] _hOCR, byte[] _indicatorPath,byte [] _macAddress, int _flags, int _nThNum);
	public native int 	closeOCR(long[] _hOCR);
	public native int setoption(long opHandle, byte[] option, byte[] codeID);
	public native int LicenseStr(byte[] _retBuf);
	public native  long  SaveImage(long hImage, long hOCR, byte[] _outBuf);
	public native  long  SaveImageJpg(long hImage, byte[] _outBuf);


	/**
	 * Overridden with an empty body, so collecting an instance runs no cleanup of its own.
	 */
	@Override
	public void finalize() {
	}
}
