/*
 * Process-wide holder for service settings such as user name, user id, dynamic key, token and
 * router address, kept in a private SharedPreferences file. The single instance loads the saved
 * values once, when it is built. After that, getters return the in-memory copies. Each setter
 * updates the field and then commits the new value to disk synchronously, so the write is finished
 * when the setter returns.
 */
package com.lorrirex.common.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * service 配置文件管理
 */
public class ServiceConfig {

	/**
	 * 配置文件名字
	 */
	private static final String SP_NAME = "ServiceConfig";

	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * instance to another thread.
	 */
	private static volatile ServiceConfig mInstance = null;

	private Context mContext = null;

	private String mUserName = null;
	private String mUserId = null;
	private String mDynamicKey = null;
	private String mUserInfo = null;
    private String mToken;
    private String mRouterIP;
    private String mRouterPort;
	private boolean mKeepGcmService = false;

	/**
	 * Keys absent from the file leave their fields null, so callers must handle null for any value
	 * never saved.
	 */
	private ServiceConfig(Context context) {
		mContext = context;

		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);

		if (sharedPreferences.contains("USER_NAME")) {
			mUserName = sharedPreferences.getString("USER_NAME", null);
		}

		if (sharedPreferences.contains("USER_ID")) {
			mUserId = sharedPreferences.getString("USER_ID", null);
		}

		if (sharedPreferences.contains("DYNAMIC_KEY")) {
			mDynamicKey = sharedPreferences.getString("DYNAMIC_KEY", null);
		}

        if (sharedPreferences.contains("TOKEN")) {
            mToken = sharedPreferences.getString("TOKEN", null);
        }

        if (sharedPreferences.contains("ROUTER_IP")) {
            mRouterIP = sharedPreferences.getString("ROUTER_IP", null);
        }

        if (sharedPreferences.contains("ROUTER_PORT")) {
            mRouterPort = sharedPreferences.getString("ROUTER_PORT", null);
        }
	}

	/**
	 * 获取单例
	 * 
	 * @return 实例
	 */
	public static ServiceConfig getInstance(Context context) {

		// The first check skips locking once the instance exists; the second, inside the lock,
		// stops two racing threads from both building one.
		if (mInstance == null) {
			synchronized (ServiceConfig.class) {
				if (mInstance == null) {
					// The application context is kept rather than the caller's, so the singleton
					// does not hold an activity alive. The context passed on later calls is
					// ignored.
					mInstance = new ServiceConfig(context.getApplicationContext());
				}
			}
		}

		return mInstance;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserInfo(String userInfo) {
        mUserInfo = userInfo;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_INFO", userInfo);
		// commit writes synchronously on the calling thread, so this setter blocks until the file
		// is saved.
		editor.commit();
    }

	public void setUserName(String userName) {
		mUserName = userName;

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_NAME", userName);
		editor.commit();
	}

	public void setUserId(String userId) {
		mUserId = userId;

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("USER_ID", userId);
		editor.commit();
	}

	public String getDynamicKey() {
		return mDynamicKey;
	}

	public void setDynamicKey(String dynamicKey) {
		mDynamicKey = dynamicKey;

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("DYNAMIC_KEY", dynamicKey);
		editor.commit();
	}

    /**
     * Same pattern as the other setters: update the field, then persist under the TOKEN key.
     */
    public void setmToken(String token) {
        mToken = token;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TOKEN", token);
        editor.commit();
    }

    public String getmToken() {
        return mToken;
    }

    public String getRouterIP() {
        return mRouterIP;
    }

    public void setRouterIP(String routerIP) {
        mRouterIP = routerIP;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ROUTER_IP", routerIP);
        editor.commit();
    }

    public String getRouterPort() {
        System.out.println("getRouterPort " + mRouterPort);
        return mRouterPort;
    }

    public void setRouterPort(String routerPort) {
        System.out.println("setRouterPort " + routerPort);
        mRouterPort = routerPort;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ROUTER_PORT", routerPort);
        editor.commit();
    }

	/**
	 * Removes every key from the preferences file in one synchronous commit.
	 */
	public void clear() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

}
