/*
 * Clears the logged-in identity from DataManager, the BaseApplication and ServiceConfig, and login
 * calls it before every attempt. The token becomes an empty string while the other cleared values
 * become null.
 */
package com.lorrirex.common.auth;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.data.DataManager;

/**
 * logout manager
 *
 */
public class MPLogoutManager
{

    /**
     * logout
     *
     * @param context
     */
    public static void logout(Context context)
    {
        BaseApplication app = (BaseApplication) context.getApplicationContext();

        DataManager.getInstance().setDynamicKey(null);
        DataManager.getInstance().setToken("");
        DataManager.getInstance().setUserId(null);

        app.setUserId(null);
        app.setUserText(null);

        ServiceConfig.getInstance(app).setUserId(null);
        ServiceConfig.getInstance(app).setDynamicKey(null);
        ServiceConfig.getInstance(app).setUserInfo(null);
    }

}
