/*
 * Wraps a NativeOcrJz instance and holds its native engine, image and field handles, each both in
 * a one-element long array the native side can write into and in a scalar copy. Most methods
 * forward straight to native calls. Path arguments are encoded as GBK with a trailing zero byte so
 * they arrive as C strings. freeImage passes m_pEngine, so it must run before closeOCR zeroes that
 * handle.
 */
package com.ym.cc.drivingl.engine;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.idcard.reg.NativeOcrJz;

import java.io.UnsupportedEncodingException;

public class OcrEngine {

    /**
     * One-element arrays act as out-parameters for native calls; the constructor does not allocate
     * m_ppField.
     */
    protected long[] m_ppEngine = null;
    protected long[] m_ppImage = null;
    protected long[] m_ppField = null;
    protected long m_pEngine = 0;
    protected long m_pImage = 0;
    protected long m_pField = 0;
    protected long m_pCurField = 0;
    protected NativeOcrJz mOcr = null;

    public OcrEngine(Handler dialogHandler) {
        m_ppEngine = new long[1];
        m_ppImage = new long[1];
        mOcr = new NativeOcrJz(dialogHandler);
    }

    /**
     * Only drops references and zeroes handles without any native release, so closeOCR and
     * freeImage must be called explicitly.
     */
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
    /** 关闭引擎 */
    public void closeOCR() {
        if ((m_ppEngine != null) && (mOcr != null)) {
            mOcr.closeOCR(m_ppEngine);
            // After the native close, both the array slot and the scalar copy are zeroed so later
            // calls see no engine.
            m_ppEngine[0] = 0;
            m_pEngine = 0;
        }
    }
    /** 释放内存 */
    public void freeImage() {
        if (mOcr != null) {
            mOcr.freeImage(m_pEngine, m_ppImage);
            m_ppImage[0] = 0;
            m_pImage = 0;
        }
    }

    /** 保存图片 */
    public void saveImgJpg(long img, String imgToPath) {
        if (mOcr != null) {
            // The appended '0' reserves one extra byte at the end of the GBK encoding: "a.jpg"
            // becomes six bytes, and the last one is then overwritten with 0.
            StringBuffer path = new StringBuffer(imgToPath).append('0');
            byte[] pathptr = null;
            try {
                pathptr = path.toString().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 末尾字节置0作为C字符串结束符
            pathptr[pathptr.length - 1] = 0;
            mOcr.SaveImageJpg(img, pathptr);
        }
    }

    /** 保存图片 */
    public void saveImgJpg(String imgToPath) {
        if (mOcr != null) {
            StringBuffer path = new StringBuffer(imgToPath).append('0');
            byte[] pathptr = null;
            try {
                pathptr = path.toString().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pathptr[pathptr.length - 1] = 0;
            // Saves the image held in m_pImage rather than a caller-supplied handle.
            mOcr.SaveImageJpg(this.m_pImage, pathptr);
        }
    }

    /** 保存证件图片 */
    public void saveCardImg(String imgToPath) {
        if (mOcr != null) {
            StringBuffer path = new StringBuffer(imgToPath).append('0');
            byte[] pathptr = null;
            try {
                pathptr = path.toString().getBytes("gbk");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pathptr[pathptr.length - 1] = 0;
            // Uses the same zero-terminated GBK path encoding as saveImgJpg.
            mOcr.GetImage(pathptr);
        }
    }

    /** 识别Yuv图像数据 */
    public int RecYuvImg(byte[] imgdata, int imgwidth, int imghight, Rect rct, byte[] resultBuff) {
        int[] rt = new int[4];
        // The native call receives the crop rectangle as left, top, right, bottom in that order.
        rt[0] = rct.left;
        rt[1] = rct.top;
        rt[2] = rct.right;
        rt[3] = rct.bottom;

        return mOcr.RecYuvImg(imgdata, imgwidth, imghight, rt, resultBuff);
    }

    /**
     * 获取证件号码
     */
    public String GetCardNum(){
        // Fixed 32-byte buffer decoded with the platform default charset, so any zero bytes the
        // native call leaves become part of the string.
        byte idNum[] = new byte[32];
        mOcr.GetCardNum(idNum,idNum.length);
        return new String(idNum);
    }

    public long GetTrnImageThread() {
        return mOcr.GetTrnImageThread();
    }

    public int GetCardNumRectThread(int[] rt) {
        return mOcr.GetCardNumRectThread(rt);
    }

    public int GetCharInfoThread(int[] cinfo) {
        return mOcr.GetCharInfoThread(cinfo,cinfo.length);
    }

    public int GetResult(byte[] result) {
        return mOcr.GetResult(result,result.length);
    }

    public int GetCardBinInfo(byte[] ffStr) {
        int x = mOcr.GetCardBinInfo(m_pEngine,ffStr,ffStr.length);
        Log.d("tag","--x-bin-------->>"+x);
        return x;
    }


    /** 得到OCR 的license值 */
    public String getLicense() {
        // The buffer is decoded as GBK; if that encoding is unsupported, the exception text is
        // returned instead.
        byte[] lic = new byte[1024];
        mOcr.LicenseStr(lic);
        String l = "";
        try {
            l = new String(lic, "gbk");
        } catch (UnsupportedEncodingException e) {
            l = e.toString();
            e.printStackTrace();
        }
        return l;
    }

    public void clearAll(int iCls) {
        mOcr.ClearAll(iCls);
    }

}
