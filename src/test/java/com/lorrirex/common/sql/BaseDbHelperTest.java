/*
 * Checks that a BaseDbHelper is bound to the database name the TestApplication reports. Without a
 * name, construction throws DatabaseChangedException, and after the app switches to another name
 * the existing helper refuses getWritableDatabase with a message naming both databases.
 */
package com.lorrirex.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorrirex.common.app.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseDbHelperTest {
    @Test
    public void switchingTheAppDatabaseInvalidatesTheHelper() {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        try {
            new BaseDbHelper(app) {};
            fail("no db name");
        } catch (DatabaseChangedException expected) {
        }
        app.setDbName("user_a.db");
        BaseDbHelper helper = new BaseDbHelper(app) {};
        try {
            // The insert opens user_a.db first, so the failing call below comes after a real
            // switch away from an opened database.
            helper.getWritableDatabase().execSQL("INSERT INTO [T_Note] ([Text]) VALUES (?)", new Object[] {"a"});
            app.setDbName("user_b.db");
            helper.getWritableDatabase();
            fail("db changed");
        } catch (DatabaseChangedException expected) {
            assertEquals("The database changed, old db name: user_a.db, new db name: user_b.db", expected.getMessage());
        } finally {
            // disposeDatabase runs in finally, so even a failed assertion releases the database
            // before other tests.
            app.disposeDatabase();
        }
    }
}
