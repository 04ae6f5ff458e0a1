/*
 * Gives the tests a concrete BaseApplication. Before the base onCreate runs, it points HttpConst
 * at the loopback address and a port that was free at that moment. It supplies a server database
 * with one T_Note table and returns no updaters. It also exposes the broadcast permission and the
 * last restored activity as package fields that tests in this package set and read.
 */
package com.lorrirex.common.app;

import com.lorrirex.common.file.database.MPDatabaseCreator;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.sql.SQLiteCreator;
import com.lorrirex.common.sql.SQLiteUpdater;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A library caller's application, as the tests need one: its server database is named by
 * getDbName(); it signs users in on SignInActivity, may limit broadcasts to a permission, and
 * records the activity whose data it restored.
 */
public class TestApplication extends BaseApplication {
    public static class SignInActivity extends Activity {
    }

    /**
     * Null unless a test sets it, and returned as it stands by getBroadcastPermission.
     */
    String permission;
    Activity restored;

    @Override
    public void onCreate() {
        HttpConst.setIp("127.0.0.1");
        // Binding to port 0 lets the system choose a free port. The socket closes as soon as the
        // number is read, so nothing listens there unless a test starts a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            HttpConst.setPort(String.valueOf(socket.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // HttpConst is set first, so anything the base class reads from it during creation already
        // sees these values.
        super.onCreate();
    }

    @Override
    public String getName() {
        return "TestApp";
    }

    @Override
    public int getIcon() {
        return 0;
    }

    @Override
    public SQLiteCreator getMPSQLiteCreator() {
        return new MPDatabaseCreator(this);
    }

    @Override
    public SQLiteUpdater getMPSQLiteUpdater() {
        return null;
    }

    @Override
    public SQLiteCreator getSQLiteCreator() {
        return new SQLiteCreator(this) {
            @Override
            public String getName() {
                // The database file is named by the application's getDbName(), so it follows
                // whatever that returns.
                return getDbName();
            }

            @Override
            public int getVersion() {
                // With version 1 and a null updater, the schema only comes from onCreate below.
                return 1;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE [T_Note] ([ID] INTEGER PRIMARY KEY, [Text] VARCHAR(50))");
            }
        };
    }

    @Override
    public SQLiteUpdater getSQLiteUpdater() {
        return null;
    }

    @Override
    public Class<? extends Activity> getSignInActivityClass() {
        return SignInActivity.class;
    }

    @Override
    public String getBroadcastPermission() {
        return permission;
    }

    @Override
    public void restoreData(Activity activity) {
        restored = activity;
    }
}
