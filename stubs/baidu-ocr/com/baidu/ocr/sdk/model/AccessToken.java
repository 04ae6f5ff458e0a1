// Stand-in for the Baidu OCR SDK's AccessToken: the token Baidu's token service grants (the
// stand-in's service grants none).
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
