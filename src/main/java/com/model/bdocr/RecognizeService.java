package com.model.bdocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.google.gson.JsonObject;

/**
 * Runs Baidu OCR's general recognition on an image and hands its JSON to the listener; a refused
 * request is handed on as {"error_code", "error_msg"}.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(Context ctx, String filePath, final ServiceListener listener) {
        OCR.getInstance(ctx).recognizeGeneralBasic(filePath, new OnResultListener<String>() {
            @Override
            public void onResult(String result) {
                listener.onResult(result);
            }

            @Override
            public void onError(OCRError error) {
                JsonObject json = new JsonObject();
                json.addProperty("error_code", error.getErrorCode());
                json.addProperty("error_msg", error.getMessage());
                listener.onResult(json.toString());
            }
        });
    }
}
