/*
 * Exposes to React Native, as WXWorkManager, one call that runs an authorization request through
 * the WWAPI library and settles its promise from the reply. startWXWorkAuth creates an API
 * instance, registers the given schema and sends a request built from the schema, app ID and agent
 * ID. The response handler maps the reply's error code to resolve or reject.
 */
package com.model.wxworkauth;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

public class WXWorkAuthManager extends ReactContextBaseJavaModule {

    private final String ERR = "error";
    private ReactApplicationContext mReactContext;
    /**
     * Replaced by a new instance on every call.
     */
    private IWWAPI iwwapi = null;
    /**
     * Stored on each call, but the response handler settles the captured promise parameter
     * instead.
     */
    private Promise mPromise;

    /**
     * 构造函数
     *
     * @param reactContext
     */
    public WXWorkAuthManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "WXWorkManager";
    }

    /**
     * 企业微信授权登录
     *
     * @param schema
     * @param appID
     * @param agentID
     * @param promise
     */
    @ReactMethod
    public void startWXWorkAuth(final String schema, final String appID, final String agentID, final Promise promise) {
        mPromise = promise;
        iwwapi = WWAPIFactory.createWWAPI(mReactContext);

        // The registered schema is the same value later sent in req.sch.
        iwwapi.registerApp(schema);

        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = schema;
        req.appId = appID;
        req.agentId = agentID;
        // Every request carries this fixed state value.
        req.state = "EXAMPLECO";
        iwwapi.sendMessage(req, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage resp) {
                // Replies of other types leave the promise unsettled.
                if (resp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp auth_resp = (WWAuthMessage.Resp)resp;
                    // Error code -1 rejects as cancelled, 1 rejects with the code as text, 0
                    // resolves, and any other code rejects as a failed login.
                    if (auth_resp.errCode == -1) {
                        // Settles this call's own promise, not the field a newer call replaces.
                        promise.reject(ERR, "登录取消");
                    } else if (auth_resp.errCode == 1) {
                        // With errCode 1 the message is the string "1".
                        promise.reject(ERR, ""+auth_resp.errCode);
                    } else if (auth_resp.errCode == 0) {
                        // Resolves with the response's code field.
                        promise.resolve(auth_resp.code);
                    } else {
                        promise.reject(ERR, "登录失败");
                    }
                }
            }
        });
    }

}
