/*
 * Logs a user in over HTTP and stores the returned session. login first clears any previous
 * session through MPLogoutManager. It then posts the account, the MD5-hashed password and device
 * and app details, and treats an error code of "1" as success. On success it parses the result
 * JSON into a map, points MPFileManager at the returned upload and download service URLs, and
 * passes the session values to saveLoginSuccessInfo, which writes them into DataManager, the
 * BaseApplication and ServiceConfig. Any exception becomes a DataResult carrying ERROR.
 */
package com.lorrirex.common.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.OkHttp;
import com.lorrirex.common.util.MD5Util;
import com.lorrirex.common.util.Util;

import java.util.Map;

/**
 * login manager
 *
 */
public class MPLoginManager
{
    private static final String TAG = "LoginManager";

    /** local exception */
    public static final String ERROR = "10069999";

    /**
     * login
     *
     * @param account
     *            account
     * @param password
     *            password
     * @return DataResult
     */
    public static DataResult login(Context context, String url, String account, String password)
    {
        // Null or empty arguments fail with IllegalArgumentException before any session state is
        // touched.
        if (Util.isNullOrEmpty(url)) {
            throw new IllegalArgumentException("url is null or empty");
        }
        if (Util.isNullOrEmpty(account)) {
            throw new IllegalArgumentException("account is null or empty");
        }
        if (Util.isNullOrEmpty(password)) {
            throw new IllegalArgumentException("password is null or empty");
        }

        BaseApplication app = (BaseApplication) context.getApplicationContext();
        // Logout runs before the request, so a failed attempt still leaves no user logged in.
        MPLogoutManager.logout(context);

        DataResult result;

        SDKJson json = new SDKJson();
        json.put("username", account);
        // Only the MD5 digest of the password is sent, never the plain text.
        json.put("password", MD5Util.getMD5(password));
        json.put("devicetype", String.valueOf(app.getDeviceType().value()));
        json.put("devicetoken", DataManager.getInstance().getDeviceToken());
        json.put("appname", app.getName());
        json.put("appversion", getLocalVersion(context));
        json.put("model", Build.MODEL);

        try {
            result = OkHttp.newPostCall(url, json);
            // Any error code other than "1", compared ignoring case, is returned to the caller
            // unchanged and stores nothing.
            if (!"1".equalsIgnoreCase(result.getErrorCode())) {
                Logger.e(TAG, "登录失败：" + result);
            } else {
                Logger.d(TAG, "登录成功：" + result);

                // The result string must be a JSON object; keys missing from it come back as null
                // and are stored as null.
                Map<String, String> userMap = JsonUtil.getJsonObjectMapper().readValue(
                        result.getResult(), Map.class);

                String userId = userMap.get("userid");
                String username = userMap.get("username");
                String userNickname = userMap.get("usernickname");
                String dynamickey = userMap.get("dynamickey");
                String token = userMap.get("token");

                String uploadfileservice = userMap.get("uploadfileservice");
                String downloadfileservice = userMap.get("downloadfileservice");

                MPFileManager.getInstance(context).setUploadServiceUrl(uploadfileservice);

                MPFileManager.getInstance(context).setDownloadServiceUrl(downloadfileservice);

                // The route URL saved is the current HttpConst base URL, not a value from the
                // response, and the raw result string is kept as the user info.
                saveLoginSuccessInfo(context, userId, username, userNickname, dynamickey,
                        result.getResult(), token, HttpConst.httpBaseUrl());

            }
        } catch (Exception ex) {
            // Covers network, parsing and storage failures. A result already received is replaced,
            // so a server success whose body fails to parse is reported as ERROR with the
            // exception text. Steps done before the exception, such as setting the file service
            // URLs, are not undone.
            Logger.e(TAG, "Failed to login.", ex);
            result = new DataResult();
            result.setErrorCode(ERROR);
            result.setErrorMessage(ex.toString());
        }

        return result;
    }

    /**
     * 获取版本名称
     *
     * @param context
     * @return
     */
    private static String getLocalVersion(Context context)
    {
        String verName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the app's own package cannot be found, the empty default is returned and
            // appversion is sent empty.
            Logger.e(TAG, "get versionName exception", e);
        }
        return verName;
    }

    /**
     * save when login successful
     *
     * @param context
     * @param userId
     * @param userName
     * @param userNickname
     * @param dynamicKey
     * @param userInfo
     */
    public static void saveLoginSuccessInfo(Context context, String userId, String userName,
            String userNickname, String dynamicKey, String userInfo, String token, String rountUrl)
    {
        // Token
        DataManager.getInstance().setToken(token);
        // 用户信息
        DataManager.getInstance().setUserName(userNickname);
        // DataManager receives the nickname as its user name, while ServiceConfig below receives
        // the account user name.
        DataManager.getInstance().setDynamicKey(dynamicKey);
        DataManager.getInstance().setUserId(userId);
        DataManager.getInstance().setRountUrl(rountUrl);
        // The context must belong to an app whose Application is a BaseApplication, or this cast
        // throws ClassCastException.
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        app.setUserId(userId);
        app.setUserText(userNickname);

        ServiceConfig config = ServiceConfig.getInstance(app);
        // Router IP and port are read from HttpConst at save time, separately from the rountUrl
        // argument.
        config.setRouterIP(HttpConst.getIP());
        config.setRouterPort(HttpConst.getPort());
        config.setUserName(userName);
        config.setUserId(userId);
        config.setmToken(token);
        config.setDynamicKey(dynamicKey);
        // The whole raw server result is stored, not only the fields pulled out above.
        config.setUserInfo(userInfo);

        Logger.d(TAG, "登录成功");
    }
}
