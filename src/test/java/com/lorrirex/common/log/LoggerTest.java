/*
 * Checks the logger's folder handling under TestApplication, whose startup already runs a logger.
 * Each test reaches Logger.mLogger and its ApplicationLogger.mLogThread by reflection, stops that
 * logger and joins its thread, so no late write races the test's setup. The first test uses the
 * app's data folder with external storage removed, and checks start's pruning and the file written
 * on stop. The second passes no context with storage mounted and expects the file in the SD-card
 * log directory.
 */
package com.lorrirex.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.lorrirex.common.app.TestApplication;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoggerTest {
    @Test
    public void startPrunesTheLogFolderAndStopWritesTodaysFile() throws Exception {
        // The logger the application started: its thread may still create today's file, so it
        // ends before the folder is laid out.
        Thread started = (Thread) field(field(null, Logger.class, "mLogger"), ApplicationLogger.class, "mLogThread");
        Logger.stop();
        started.join();
        // With external storage reported as removed, the logger is expected to use the data folder
        // laid out below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getApplicationInfo().dataDir, "log");
        dir.mkdirs();
        // Empties the folder so the counts below come only from the files made here.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        // Creates 51 files for yesterday, _001 to _051, one more than the 50 that pruning keeps.
        for (int i = 1; i <= 51; i++) {
            new File(dir, String.format("%s_%03d.log", yesterday, i)).createNewFile();
        }
        // An old-dated log and a name that is not a log, both of which start is expected to
        // delete.
        File expired = new File(dir, "20000101_001.log");
        File stray = new File(dir, "notes.txt");
        expired.createNewFile();
        stray.createNewFile();

        assertTrue(Logger.start(app, "Test"));
        Logger.i("LoggerTest", "hello log");
        // Stop must have written the queued line to today's file by the time it returns, because
        // the file is read right after.
        Logger.stop();

        assertFalse(expired.exists());
        assertFalse(stray.exists());
        assertFalse(new File(dir, yesterday + "_001.log").exists()); // only the newest 50 stay
        assertTrue(new File(dir, yesterday + "_051.log").exists());
        String text = new String(Files.readAllBytes(new File(dir, day.format(new Date()) + "_001.log").toPath()), "UTF-8");
        assertTrue(text, text.endsWith(" I/LoggerTest hello log\n"));
        // The 50 kept files for yesterday plus today's file make 51 entries; the expired file, the
        // stray file and yesterday's _001 are gone.
        assertEquals(51, dir.list().length);
    }

    @Test
    public void startWithoutAContextLogsToTheSDCard() throws Exception {
        Thread started = (Thread) field(field(null, Logger.class, "mLogger"), ApplicationLogger.class, "mLogThread");
        Logger.stop();
        started.join();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertTrue(Logger.start(null, "Test"));
        // Reads the SD-card directory from the logger instance that start(null, ...) just
        // installed.
        File dir = new File(((AbstractLogger) field(null, Logger.class, "mLogger")).getSDCardLogDirPath());
        Logger.i("LoggerTest", "no context");
        Logger.stop();

        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String text = new String(Files.readAllBytes(new File(dir, day + "_001.log").toPath()), "UTF-8");
        assertTrue(text, text.endsWith(" I/LoggerTest no context\n"));
    }

    /**
     * Reads a declared field, private ones included. A null target reads a static field.
     */
    private static Object field(Object target, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
