/*
 * Runs a native OCR engine over one image and copies the recognised card fields into a JiazInfo. A
 * public getJZInfo call can first check the device, then clears the static cancel flag, reads a
 * license blob from the app assets and starts the engine. recognizing then decodes the image
 * through ImageEngine, hands its pixel buffer to the engine, runs recognition and walks the field
 * list. On a successful run it frees the fields, then the image, and getIdCardInfo closes the
 * engine last. Native handles live in pairs: one-element arrays the native calls write into, and
 * long copies that later calls pass back.
 */
package com.torvilio.ocr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.telephony.TelephonyManager;

import com.ym.idcard.reg.NativeOcrJz;
import com.torvilio.manager.StringManager;
import com.torvilio.vo.JiazInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OcrEngine {
	 /**
	  * Static, so doCancel from any instance or thread reaches the active run. Each getIdCardInfo
	  * resets it to false before starting, and doImageBCR samples it once, just before
	  * recognition.
	  */
	 private static boolean    OPT_CANCEL = false;   //识别停止的标志
	   
	   /**
	    * One-element out-parameters that the native calls fill with handles. The matching p*
	    * fields below keep the current value for later calls.
	    */
	   protected long[] ppEngine = null;
	   protected long[] ppImage = null;
	   protected long[] ppField = null;
	   
	   /**
	    * Zero means no live handle. closeBCR, freeImage and freeBFields reset these, and
	    * isFieldEnd treats a pField of 0 as the end of the field list.
	    */
	   protected long pEngine = 0;
	   protected long pImage = 0;
	   protected long pField = 0;
	   
	   protected NativeOcrJz mNativeOcr = null;
	   /**
	    * Set by doImageBCR and read through isCancel after a failed run.
	    */
	   protected boolean mBeCancel = false;
	   private TelephonyManager tm;
	   /**
	    * Device id allow-list that showImei fills and searches.
	    */
	   private List<String> list = new ArrayList<String>();

	   //扫描参数种类
	   private static final int BIDC_NON = 0;
	   /**
	    * Field ids returned by getFieldId. fields2Object maps each one to a JiazInfo setter, and
	    * ids without a case, such as IDC_NAME_CH or BIDC_NON, are skipped.
	    */
	   private static final int BIDC_NAME = 1;
	   
	   private static final int IDC_NAME_CH = 2;
	   private static final int IDC_CARDNO = 3;
	   private static final int IDC_SEX = 4;
	   private static final int IDC_BIRTHDAY = 5;
	   private static final int IDC_ADDRESS = 6;
	   private static final int IDC_ISSUE_DATE = 8;
	   private static final int IDC_VALID_PERIOD = 9;
	   private static final int IDC_COUNTRY = 10;
	   private static final int IDC_DRIVING_TYPE = 13;
	   private static final int IDC_REGISTER_DATE = 14;
	   
	   //识别错误原因
		private static final int RECOGN_NONE = 0;
		/**
		 * Codes written with setYMrecognState to tell callers how a run ended.
		 */
		private static final int RECOGN_CANCEL = -1;
		public  static final int RECOGN_FAIL = -2;
		public  static final int RECOGN_OK = 1;
		public  static final int RECOGN_BLUR = 3;
		public  static final int RECOGN_LANGUAGE = 4;
		private static final int RECOGN_IMEI_ERROR = 5;
		private static final int RECOGN_FAIL_CDMA = 6;
		public  static final int RECOG_ENGINE_INIT_ERROR = 9;//引擎出错
		public  static final int RECOGN_TIME_OUT = 7;//超时
		public static final int RECOGN_OCRMSG_ERROR = 8;
		
		
		//语言
		private static final int OCR_LAN_NIL = 0;
		/**
		 * Passed to startBCR as the engine language. Only OCR_LAN_CHINESE_TRADITIONAL changes
		 * behaviour here, by switching the text option to OCR_CODE_GB2B5.
		 */
		private static final int OCR_LAN_ENGLISH = 1;
		private static final int OCR_LAN_CHINESE_SIMPLE = 2;
		private static final int OCR_LAN_CHINESE_TRADITIONAL = 21;
		private static final int OCR_LAN_EUROPEAN = 3;
		private static final int OCR_LAN_RUSSIAN = 4;
		private static final int OCR_LAN_JAPAN = 6;
		private static final int OCR_LAN_CENTEURO = 7;
	   
		//支持的编码
		private static final int OCR_CODE_GB = 1;
		/**
		 * Text options for getFieldText: OCR_CODE_GB2B5 has the engine convert the field bytes and
		 * decodes them as Big5, and any other value decodes them as GBK.
		 */
		private static final int OCR_CODE_B5 = 2;
		private static final int OCR_CODE_GB2B5 = 3;

		private static final int OCR_CODE_NIL = 0;
		
		private static final int MIN_WIDTH_LIMIT = 1024;
		private static final int MIN_HEIGHT_LIMIT = 720;
	
		/**
		 * Both start false and nothing here sets them, so getIdCardInfo skips both device checks
		 * unless these are changed.
		 */
		private boolean checkImei = false;
		private boolean checkCDMA = false;
		
		/**
		 * Allocates the out-parameter arrays and the native wrapper. No engine is started until
		 * getIdCardInfo calls startBCR.
		 */
		public OcrEngine(){
			ppEngine = new long[1];
			ppImage = new long[1];
			ppField = new long[1];
			
			mNativeOcr = new NativeOcrJz();
		}
		
		/**
		 * Drops the Java references and zeroes the engine and image handles without calling any
		 * native close or free. The release calls are the ones made in getIdCardInfo and
		 * recognizing.
		 */
		public void finalize(){
			ppEngine = null;
			ppImage = null;
			ppField = null;
			
			mNativeOcr = null;
			
			pEngine = 0;
			pImage = 0;
		}
		
		/**
		 * 启动识别引擎
		 * @param name
		 * @param code
		 * @param lan
		 * @param serial
		 * @return
		 */
		private int startBCR(String name, String code, int lan, byte[] serial){
			// The name and code strings are converted to ASCII form before the call, and serial is
			// the license blob read from assets.
			int ret = mNativeOcr.startBCR(ppEngine,
					StringManager.convertUnicodeToAscii(code),
					StringManager.convertUnicodeToAscii(name),
					lan, serial);
			// The handle is copied only on success. On failure pEngine keeps its previous value,
			// which is 0 after a closeBCR.
			if(ret == RECOGN_OK){				
				pEngine = ppEngine[0];	
				}
			return ret;
		}
		
		/**
		 * 关闭识别引擎
		 */
		private void closeBCR(){
			if(ppEngine != null && mNativeOcr != null){
				mNativeOcr.closeBCR(ppEngine);
				// Zeroing both copies marks the engine closed, so a later setProgressFunc does
				// nothing.
				ppEngine[0] = 0;
				pEngine = 0;
			}
		}
		
		/**
		 * 装载待识别图片
		 * @param px
		 * @param width
		 * @param height
		 * @param comp
		 * @return
		 */
		private boolean loadImageMem(long px, int width, int height, int comp){
			boolean ret = false;
			// A zero pixel address loads nothing, and the method returns false.
			if(px != 0){
				// A nonzero result is the image handle, which both pImage and ppImage[0] then hold
				// for freeImage.
				pImage = mNativeOcr.loadImageMem(pEngine, px, width, height, comp);
				if(pImage != 0){
					ppImage[0] = pImage;
					ret = true;
				}
			}
			return ret;
		}
		
		/**
		 * 执行识别
		 * @return
		 */
		private boolean doImageBCR(){
			boolean ret = false;			
			// A doCancel since the run began stops it here, reported like the engine's own cancel.
			mBeCancel = OPT_CANCEL;
			if(mBeCancel){
				return false;
			}
			mNativeOcr.setoption(pEngine, StringManager.convertToUnicode("-fmt"), null);
			// On RECOGN_OK the engine writes the first field handle into ppField[0], and
			// fields2Object walks the list from there.
			int id = mNativeOcr.doImageBCR(pEngine, pImage, ppField);
			if(id == RECOGN_OK){
				pField = ppField[0];
				ret = true;
			}
			else{
				// 引擎返回3表示已取消
				if(id == 3){
					mBeCancel = true;
				}
			}
			return ret;
		}
		
		/**
		 * 是否处于取消状态
		 * @return
		 */
		private boolean isCancel(){
			return mBeCancel;
		}
		
		/**
		 * 释放资源
		 */
		private void freeImage(){
			if(mNativeOcr != null){
				// Runs after the fields are freed and before closeBCR, because it still passes
				// pEngine.
				mNativeOcr.freeImage(pEngine, ppImage);
				ppImage[0] = 0;
				pImage = 0;
			}
		}
		
		private void freeBFields(){
			if(mNativeOcr != null){
				// Passes ppField[0], the head of the list, rather than pField, which fields2Object
				// has already advanced to 0.
				mNativeOcr.freeBField(pEngine, ppField[0], 0);
				ppField[0] = 0;
				pField = 0;
			}
		}
		
		/**
		 * 判断输入的图片是否模糊
		 * @return
		 */
		private  boolean isBlurImage(){
			boolean ret = false;
			if(mNativeOcr != null){
				// An imageChecking result of 2 is read as blurred. Any other result, or a missing
				// wrapper, counts as not blurred.
				ret = mNativeOcr.imageChecking(pEngine, pImage, 0) == 2;
			}
			return ret;
		}
		
		private int getFieldId(){
			return mNativeOcr.getFieldId(pField);
		}
		
		/**
		 * 获取识别出来的结果，需要转换格式
		 * @param lan 编码选项
		 * @return
		 */
		private String getFieldText(int lan){
			String ret = "";
			// A 256-byte buffer bounds the raw text read for one field.
			byte[] text = new byte[256];
			mNativeOcr.getFieldText(pField, text, text.length);
			// Although named lan, this receives the opt value chosen in getIdCardInfo. GB2B5
			// converts the bytes in native code and then decodes them as Big5; any other value
			// decodes them as GBK.
			if(lan == OCR_CODE_GB2B5){
				mNativeOcr.codeConvert(pEngine, text, lan);
				ret = StringManager.convertBig5ToUnicode(text);
			}else{
				ret = StringManager.convertGbkToUnicode(text);
			}
			return ret;
		}
		
		private Rect getFieldRect(){
			Rect r = new Rect();
			int[] coor = new int[4];
			// The native call fills coor as left, top, right, bottom, in that order.
			mNativeOcr.getFieldRect(pField, coor);
			r.left= coor[0];
			r.top= coor[1];
			r.right= coor[2];
			r.bottom= coor[3];
			return r;
		}
		
		private void getNextField(){
			// The guard keeps the native call off a zero handle. The loop in fields2Object ends
			// once the returned handle is 0.
			if(!isFieldEnd()){
				pField = mNativeOcr.getNextField(pField);
			}
		}
		
		private boolean isFieldEnd(){
			return pField == 0;
		}
		
		private void setProgressFunc(boolean b){
			// Does nothing until startBCR has set pEngine.
			if(pEngine != 0 && mNativeOcr != null){
				mNativeOcr.setProgressFunc(pEngine, b);
			}
		}
		
		/**
		 * Walks the list from pField, dispatching on each field's id and advancing after every
		 * field. It returns false only for a null obj, and a repeated id overwrites the earlier
		 * value. Example: ids 1, 3, 2 set the name and the card number and skip the id-2 field.
		 */
		private boolean fields2Object(JiazInfo obj, int lan){
			boolean ret  = false;
			int id = 0;
			if(obj != null){
				ret = true;
				while( !isFieldEnd()){
					id = getFieldId();
					switch(id){
					case BIDC_NAME:
						obj.setYMname(getFieldText(lan));
						break;
					case IDC_CARDNO:
						obj.setYMcardNo(getFieldText(lan));
						break;
					case IDC_SEX:
						obj.setYMsex(getFieldText(lan));
						break;
					case IDC_BIRTHDAY:
						obj.setYMbirthday(getFieldText(lan));
						break;
					case IDC_ADDRESS:
						obj.setYMaddress(getFieldText(lan));
						break;
					case IDC_ISSUE_DATE:
						obj.setYMissuaedate(getFieldText(lan));
						break;
					case IDC_VALID_PERIOD:
						obj.setYMvalidperiod(getFieldText(lan));
						break;
					case IDC_COUNTRY:
						obj.setYMnation(getFieldText(lan));
						break;
					case IDC_DRIVING_TYPE:
						obj.setYMdrivingType(getFieldText(lan));
						break;
					case IDC_REGISTER_DATE:
						obj.setYMregisterDate(getFieldText(lan));
					default:
						break;
					}
					getNextField();
				}
			}
			return ret;
		}
		
		/////////////////////////////////////////////////////////////////////
		//////////////////  public method ///////////////////////////////////
		/////////////////////////////////////////////////////////////////////
	
		/**
		 * 取消
		 */
		public static void doCancel(){
			// Takes effect only if set before doImageBCR samples the flag, and the next
			// getIdCardInfo clears it.
			OPT_CANCEL = true;// 取消
		}
		
		/**
		 * 识别文件
		 * @param ifilename
		 * @return
		 * @throws IOException 
		 */
		public JiazInfo getJZInfo(Context context, String ifilename) throws IOException {
			
			// Runs as simplified Chinese, so field text is decoded as GBK.
			return getIdCardInfo(context, OCR_LAN_CHINESE_SIMPLE, ifilename);		
		}
		
		
		public JiazInfo getJZInfo(Context context, byte[] data){
		
			// The license bytes are read from assets, not taken from the null argument.
			return getIdCardInfo(context, OCR_LAN_CHINESE_SIMPLE, data,  null);
			
		}

		private JiazInfo getIdCardInfo(Context context, int language, String imageSrc) throws IOException {
			JiazInfo jzInfo = new JiazInfo();
			int opt = OCR_CODE_GB;
			
			 // With this check on, the run proceeds only when the phone's device id is in
			 // showImei's list.
			 if(checkImei){
				//判断是否imei号被允许用
			    	if(tm == null){
			    		// The TelephonyManager is looked up once and cached in tm, which checkCDMA
			    		// also uses.
			    		tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
			    	}
			    	if(!showImei(tm.getDeviceId())){
			    		 jzInfo.setYMrecognState(RECOGN_IMEI_ERROR);
			    		 return jzInfo;
			    	}
			    }
			    // checkCDMA returns true for a CDMA phone, so with this flag on, any other phone
			    // type ends with RECOGN_FAIL_CDMA.
			    if(checkCDMA && !checkCDMA(context)){
			    	 jzInfo.setYMrecognState(RECOGN_FAIL_CDMA);
			    	return jzInfo;
			     }
				
			
			if(language == OCR_LAN_CHINESE_TRADITIONAL){
				opt = OCR_CODE_GB2B5;
			}
			// Clearing the flag here means a doCancel made before this call has no effect on this
			// run.
			OPT_CANCEL = false;
			// The license is read into a fixed 256-byte buffer. If the asset cannot be opened or
			// read, the exception is swallowed and the buffer goes to startBCR as it stands.
			byte[] serial = new byte[256];
			InputStream inputStream;
			AssetManager am = context.getAssets();
			try {
				inputStream = am.open("license.info");
				inputStream.read(serial);
				inputStream.close();
			} catch (IOException e) {
			}
			int ret = startBCR("", "", language, serial);
			if(ret == RECOGN_OK){
				// With a null source no state is set, but the engine is still closed.
				if(imageSrc != null){				
					jzInfo = recognizing(imageSrc, false, opt);
				}
					// closeBCR runs only on the success branch, because a failed start never sets
					// pEngine.
					closeBCR();	
				
			}else{	
				// startBCR failure codes map as follows: 100 to RECOGN_TIME_OUT, 200 to
				// RECOGN_OCRMSG_ERROR, and anything else to RECOGN_FAIL.
				if(ret != RECOGN_OK && ret == 100){
					jzInfo.setYMrecognState(RECOGN_TIME_OUT);
				}else if(ret != RECOGN_OK && ret == 200){
					jzInfo.setYMrecognState(RECOGN_OCRMSG_ERROR);
				}else{
					jzInfo.setYMrecognState(RECOGN_FAIL);
				}
			}
			return jzInfo;
		}
		
		private JiazInfo getIdCardInfo(Context context, int language, byte[] imageSrc,  byte[] serial) {
			// Same flow as the file-name overload; only the image source differs.
			JiazInfo jzInfo = new JiazInfo();
			int opt = OCR_CODE_GB;
			 if(checkImei){
				//判断是否imei号被允许用
			    	if(tm == null){
			    		tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
			    	}
			    	if(!showImei(tm.getDeviceId())){
			    		 jzInfo.setYMrecognState(RECOGN_IMEI_ERROR);
			    		 return jzInfo;
			    	}
			    }
			    if(checkCDMA && !checkCDMA(context)){
			    	 jzInfo.setYMrecognState(RECOGN_FAIL_CDMA);
			    	return jzInfo;
			     }
				
			
			if(language == OCR_LAN_CHINESE_TRADITIONAL){
				opt = OCR_CODE_GB2B5;
			}
			OPT_CANCEL = false;
			byte[] serial1 = new byte[256];
			InputStream inputStream;
			AssetManager am = context.getAssets();
			try {
				inputStream = am.open("license.info");
				inputStream.read(serial1);
				inputStream.close();
			} catch (IOException e) {
			}
			int ret = startBCR("", "", language, serial1);
			if(ret == RECOGN_OK){
				if(imageSrc != null){				
					jzInfo = recognizing(imageSrc, false, opt);
				}
					closeBCR();	
				
			}else{	
				if(ret != RECOGN_OK && ret == 100){
					jzInfo.setYMrecognState(RECOGN_TIME_OUT);
				}else if(ret != RECOGN_OK && ret == 200){
					jzInfo.setYMrecognState(RECOGN_OCRMSG_ERROR);
				}else{
					jzInfo.setYMrecognState(RECOGN_FAIL);
				}
			}
			return jzInfo;
		}
		
		private boolean showImei(String string) {
			list.add("860486020187290");
			list.add("860173019034341");
			list.add("356380052217276");
			list.add("356380052217284");
			list.add("356394051387741");
			list.add("356394051387758");
			list.add("867591010180784");
			list.add("862059010072380");
			list.add("356380052316136");
			list.add("356380052366396");
			list.add("356380053266404");
			list.add("356394052367163");
			list.add("356394052367171");
			list.add("862059010051301");
			list.add("356394052361448");
			list.add("356394052361455");
			list.add("356394051320460");
			list.add("356394051320478");
			
			// An exact, case-sensitive string match against any listed id returns true.
			Iterator<String> iter=list.iterator();
			while(iter.hasNext())
			
			{
				if(string.equals(iter.next().toString()))
					return true;
					
			};
			return false;
		}
		
		private boolean checkCDMA(Context context){
		    if(tm == null){
			    tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		    }
		    // True only for PHONE_TYPE_CDMA; every other phone type returns false.
		    if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
			     return true;
		     }
		     return false;
		 }

		/**
		 * 装载图片数据装载到内存，并且进行图片分析
		 * @param imageSrc
		 * @param isChecking
		 * @param opt
		 * @return
		 */
		private JiazInfo recognizing(byte[] imageSrc, boolean isChecking, int opt) {
			// The result state is RECOGN_OK, RECOGN_BLUR or RECOGN_CANCEL. It is left unset when
			// decoding, loading or a non-cancelled recognition fails.
			JiazInfo ocrPro = new JiazInfo();
			ImageEngine engine = new ImageEngine();
			if(engine.init(1, 90)){
				if(engine.load(imageSrc)){
					
					
					int width = engine.getWidth();
					int height = engine.getHeight();
					int comp = engine.getComponent();
					boolean success = loadImageMem(engine.getDataEx(), width, height, comp);
					// ImageEngine is released once its buffer has been handed to loadImageMem,
					// before recognition starts.
					engine.finalize();
					if(success){
						// The blur check runs only when isChecking is true, which neither
						// getIdCardInfo passes, and is skipped once a cancel is pending.
						if(isChecking && isBlurImage() && !OPT_CANCEL){
							freeImage();
							
							ocrPro.setYMrecognState(RECOGN_BLUR);
							return ocrPro;
						}
						if(doImageBCR()){
							if(fields2Object(ocrPro, opt)){
							    ocrPro.setYMrecognState(RECOGN_OK);
							}
							freeBFields();
						}else{
							// A failure that is not a cancel leaves the state unset, and
							// freeBFields runs only in the cancel branch.
							if(isCancel()){
								ocrPro.setYMrecognState(RECOGN_CANCEL);
								freeBFields();
							}
						}
						freeImage();
					}
				}
			}
			return ocrPro;
		}

		/**
		 * 装载图片数据装载到内存，并且进行图片分析
		 * @param ifilename
		 * @param isChecking
		 * @param opt
		 * @return
		 */
		private JiazInfo recognizing(String ifilename, boolean isChecking, int opt) {
			// Same steps as the byte-array version, but the image is loaded from a file path.
			JiazInfo ocrPro = new JiazInfo();
			ImageEngine engine = new ImageEngine();
			if(engine.init(1, 90)){
				if(engine.load(ifilename)){
					
					
					int width = engine.getWidth();
					int height = engine.getHeight();
					int comp = engine.getComponent();
					boolean success = loadImageMem(engine.getDataEx(), width, height, comp);
					engine.finalize();
					if(success){
						if(isChecking && isBlurImage() && !OPT_CANCEL){
							freeImage();
							
							ocrPro.setYMrecognState(RECOGN_BLUR);
							return ocrPro;
						}
						if(doImageBCR()){
							if(fields2Object(ocrPro, opt)){
							    ocrPro.setYMrecognState(RECOGN_OK);
							}
							freeBFields();
						}else{
							if(isCancel()){
								ocrPro.setYMrecognState(RECOGN_CANCEL);
								freeBFields();
							}
						}
						freeImage();
					}
				}
			}
			return ocrPro;
		}

		
		/**
		 * 获取授权信息字符串
		 * @return
		 */
		public  String getLicense(){
			// The native call fills a 1024-byte buffer, and the whole buffer is decoded as GBK,
			// trailing unused bytes included.
			byte[] strIn = new byte[1024];
			mNativeOcr.LicenseStr(strIn);
			String str = "";
			try {
				str = new String(strIn, "gbk");
			} catch (UnsupportedEncodingException e) {
				// If the charset is unsupported, the exception text is returned in place of the
				// license string.
				str = e.toString();
				e.printStackTrace();
			}
			
			return str;
		}
}
