// Stand-in for the Baidu OCR SDK's OCR, which no registry serves. Its access token comes from
// Baidu's token service, a licence server: here every token request is refused (onError), so no
// token is ever held and every recognition is refused for want of one.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {
    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Token from the license file bundled with the app. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        refuse(listener);
    }

    /** Token from the named license file. */
    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        refuse(listener);
    }

    /** Token from the API key and secret key. */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        refuse(listener);
    }

    private void refuse(OnResultListener<AccessToken> listener) {
        listener.onError(new OCRError(OCRError.ACCESS_TOKEN_REFUSED, "access token request refused"));
    }

    /** General text recognition of the image file, answered with its JSON; it needs a token, which is never held. */
    public void recognizeGeneralBasic(String imagePath, OnResultListener<String> listener) {
        listener.onError(new OCRError(OCRError.ACCESS_TOKEN_REFUSED, "no access token"));
    }
}
