package com.scrmapp;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.file.database.DatabaseUpdater004;
import com.lorrirex.common.file.database.MPDatabaseCreator;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteUpdater;

import java.util.Arrays;
import java.util.List;

/**
 * The app's application: the common library's BaseApplication with the file-transfer database, and
 * the React Native host whose instance MainActivity shows.
 */
public class MainApplication extends BaseApplication implements ReactApplication {

    // Set by MainActivity from onCreate to onDestroy; LYPush asks it before sending a click on.
    private static volatile boolean sIsMainActivityLive = false;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new AppReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    public static boolean getIsMainActivityLive() {
        return sIsMainActivityLive;
    }

    static void setIsMainActivityLive(boolean live) {
        sIsMainActivityLive = live;
    }

    @Override
    public void onCreate() {
        // A new process has no MainActivity yet.
        sIsMainActivityLive = false;
        super.onCreate();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public String getName() {
        return getString(R.string.app_name);
    }

    @Override
    public int getIcon() {
        return R.mipmap.app_icon;
    }

    @Override
    public SQLiteCreator getMPSQLiteCreator() {
        return new MPDatabaseCreator(this);
    }

    // The head of the chain: 004 runs after 002, which runs after 001.
    @Override
    public SQLiteUpdater getMPSQLiteUpdater() {
        return new DatabaseUpdater004(this);
    }

    // The app keeps no server database: BaseApplication skips it when the creator is null.
    @Override
    public SQLiteCreator getSQLiteCreator() {
        return null;
    }

    @Override
    public SQLiteUpdater getSQLiteUpdater() {
        return null;
    }
}
