// Stand-in for the Baidu OCR SDK's OCRError: a refused token or recognition request.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int ACCESS_TOKEN_REFUSED = 110;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
