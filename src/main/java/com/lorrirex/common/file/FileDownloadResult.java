/*
 * Mutable holder for what a download reports back: an error code, where 0 means success and is
 * also the default before any set, plus a message.
 */
package com.lorrirex.common.file;

/**
 * 下载结果: 错误码(0为成功)和错误信息
 */
public class FileDownloadResult {

    private int mErrorCode;

    private String mErrorMsg;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
