/*
 * Exposes a React Native module, named RNBaiduOCR, that captures a photo with the Baidu OCR SDK
 * camera and returns the recognized text as a promise result. The constructor creates the image
 * cache directory and starts SDK authorization. It sets hasGotToken only when the SDK reports
 * success, and that report arrives later through a callback. A call to generalBasicOCR saves the
 * promise and a new image path in fields, then starts the camera activity. onActivityResult reads
 * those same fields, sends the image to RecognizeService, and parseResult settles the saved
 * promise. Because the state lives in single fields, only one capture can be tracked at a time.
 */
package com.model.bdocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.scrmapp.util.BundleJSONConverter;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaiduOcrManager  extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * Error code used for every promise rejection in this module.
     */
    private final String ERR = "error";
    /**
     * Written only from SDK success callbacks, so it can still be false when JavaScript makes its
     * first call, and that call is then rejected.
     */
    private boolean hasGotToken = false;
    /**
     * Directory on external storage that holds every captured image; genFilePath builds its file
     * names under it.
     */
    private final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/SCRMAPP/OcrCache/";

    /**
     * Passed to startActivityForResult and compared in onActivityResult to pick out results from
     * the camera.
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    private static final int REQUEST_CODE_GENERAL = 105;
    private  ReactApplicationContext mReactContext;

    // 当前识别请求的回调
    private Promise mPromise;
    /**
     * Path where the camera activity is told to write the photo; parseResult returns it as
     * fullPath.
     */
    private String tempFilePath = null;

    public BaiduOcrManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // This registration is what routes the camera activity's result back to onActivityResult.
        mReactContext.addActivityEventListener(this);

        File directory = new File(CACHE_PATH);
        // Creates the cache directory before any capture tries to write into it.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }

        // 百度OCR识别SDK授权初始化
        initAccessTokenWithAkSk();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "RNBaiduOCR";
    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Requests a token using the SDK's default configuration; on failure it only prints the error,
     * so hasGotToken stays false.
     */
    private void initAccessToken() {
        OCR.getInstance(mReactContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();

                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, mReactContext);
    }

    /**
     * Chooses the key pair by the app's package name; the four names differ, so at most one branch
     * runs. For any other package no authorization starts, and every generalBasicOCR call is
     * rejected.
     */
    private void initAccessTokenWithAkSk() {
        String packageName = mReactContext.getApplicationInfo().packageName;
        if(packageName.equals("com.venucia.lyscrm.e3s")){
            OCR.getInstance(mReactContext).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    result.getAccessToken();


                    hasGotToken = true;
                }
                @Override
                public void onError(OCRError error) {
                    error.printStackTrace();
                }
            }, mReactContext,"YOUR_API_KEY_1","YOUR_SECRET_KEY_1");
        }
        if(packageName.equals("com.venucia.lyscrm.dfc")) {
            OCR.getInstance(mReactContext).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    result.getAccessToken();


                    hasGotToken = true;
                }

                @Override
                public void onError(OCRError error) {
                    error.printStackTrace();
                }
            }, mReactContext, "YOUR_API_KEY_2", "YOUR_SECRET_KEY_2");
        }
        if(packageName.equals("com.nissan.lyscrm.e3s")){
            OCR.getInstance(mReactContext).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    result.getAccessToken();


                    hasGotToken = true;
                }
                @Override
                public void onError(OCRError error) {
                    error.printStackTrace();
                }
            }, mReactContext,"YOUR_API_KEY_3","YOUR_SECRET_KEY_3");
        }
        if(packageName.equals("com.nissan.lyscrm.dfc")) {
            OCR.getInstance(mReactContext).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    result.getAccessToken();


                    hasGotToken = true;
                }

                @Override
                public void onError(OCRError error) {
                    error.printStackTrace();
                }
            }, mReactContext, "YOUR_API_KEY_4", "YOUR_SECRET_KEY_4");
        }
    }

    /**
     * Authorizes from the license file named aip.license instead of keys, setting the same flag on
     * success.
     */
    private void initAccessTokenLicenseFile() {
        OCR.getInstance(mReactContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();

                hasGotToken = true;
            }
            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, "aip.license", mReactContext);
    }

    /**
     * 获取文件路径
     */
    private String genFilePath() {
        // Adds a random UUID, so each call gets a new file name, for example CACHE_PATH + a UUID +
        // ".jpg", and earlier captures are not overwritten.
        return CACHE_PATH + UUID.randomUUID() + ".jpg";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here; a cancelled camera rejects the promise.
        if (requestCode == REQUEST_CODE_GENERAL_BASIC && resultCode == Activity.RESULT_OK) {
            if(mPromise != null && tempFilePath != null){

                RecognizeService.recGeneralBasic(mReactContext, tempFilePath,
                        new RecognizeService.ServiceListener() {
                            @Override
                            public void onResult(String result) {
                                // RecognizeService delivers the raw JSON response, and parseResult
                                // settles the saved promise with it.
                                parseResult(result);
                            }
                        });
            }

        } else if (requestCode == REQUEST_CODE_GENERAL_BASIC && mPromise != null) {
            mPromise.reject(ERR, "取消");
            mPromise = null;
        }
    }

    @ReactMethod
    public void generalBasicOCR(Promise promise){
        // Saved before the checks, which replaces any promise still waiting from an earlier call.
        this.mPromise = promise;

        if(!this.hasGotToken){
            promise.reject(ERR, "未获取到百度识别Token");
            return;
        }

        final Activity thisActivity = getCurrentActivity();
        if (thisActivity == null) {
            promise.reject(ERR, "Activity doesn't exist");
            return;
        }

        if (tempFilePath != null) {
            tempFilePath = null;
        }

        // A new path is generated for each capture.
        tempFilePath = genFilePath();
        try {
            Intent intent = new Intent(thisActivity, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, tempFilePath);
            // Tells the SDK camera to use its general-text capture mode.
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
            // The photo is written to tempFilePath, and the outcome arrives in onActivityResult
            // under REQUEST_CODE_GENERAL_BASIC.
            thisActivity.startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
        }catch(Exception e){
            this.mPromise.reject(ERR, e);
            this.mPromise = null;
        }
    }

    /**
     * Gson maps the JSON to BaiduORCResult, and the words of each entry are joined with no
     * separator. For example, entries "AB" and "12" give msg "AB12". A null or empty response, or
     * an empty word list, rejects the promise instead.
     */
    private void parseResult(String result) {
        if (result != null && !"".equals(result)) {
            if(tempFilePath == null){
                mPromise.reject(ERR, "文件不存在");
                return;
            }
            try{

                Gson gson = new Gson();
                BaiduORCResult bdo = gson.fromJson(result, BaiduORCResult.class);
                List<BaiduORCResult.WordsResultBean> arr = bdo.getWords_result();
                if(arr != null && arr.size() > 0){
                    StringBuffer sb = new StringBuffer();
                    for(int i=0; i<arr.size();i++){
                        sb.append(arr.get(i).getWords());
                    }
                    JSONObject json = new JSONObject();
                    json.put("msg", sb.toString());
                    json.put("fullPath", "file://"+ tempFilePath);
                    // Converts the JSONObject to a Bundle and then to a WritableMap, the form a
                    // React Native promise can resolve with.
                    WritableMap writableMap = Arguments.fromBundle(BundleJSONConverter.convertToBundle(json));

                    mPromise.resolve(writableMap);
                }else{
                    mPromise.reject(ERR, "识别字符为空");
                }
            }catch(Exception e){
                e.printStackTrace();
                mPromise.reject(ERR, e);
            }

        } else {
            mPromise.reject(ERR, "");
        }
    }
}
