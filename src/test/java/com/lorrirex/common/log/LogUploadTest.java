/*
 * Verifies that starting the logger uploads the current day's log file to the local server and
 * removes the uploaded text from that file. The file is written before Logger.start. A message
 * logged right after start must stay in the file, while the earlier content is sent as the "msg"
 * form field and leaves the file. LocalBackend points the HTTP constants at the server, which
 * records each posted log form.
 */
package com.lorrirex.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrirex.common.okhttp.LocalBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import mpserver.MpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void startUploadsTheCurrentLogFileAndDeletesItOnSuccess() throws Exception {
        MpServer server = LocalBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        // Stops any running logger so that the start below begins a fresh one that reads the
        // prepared file.
        Logger.stop();
        File dir = new File(context.getApplicationInfo().dataDir, "log");
        dir.mkdirs();
        // Builds today's first file name, the yyyyMMdd day followed by _001.log, which is the name
        // the logger writes into.
        File log = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_001.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("earlier line".getBytes("UTF-8"));
        }
        try {
            Logger.start(context, "LogUploadTest");
            // queued now, written by the log thread once it has read the file for the upload:
            // messages logged meanwhile stay in the file; the uploaded line goes
            Logger.i("LogUploadTest", "later line");
            // Polls up to 100 times at 50 ms, about five seconds, until the server has a log and
            // the file no longer holds the earlier text. Both happen on the logger's thread.
            for (int i = 0; i < 100 && (server.getLogs().isEmpty() || read(log).contains("earlier")); i++) {
                Thread.sleep(50);
            }
            Map<String, String> fields = server.getLogs().get(0);
            // The uploaded msg ends in a newline even though the file was written without one.
            assertEquals("earlier line\n", fields.get("msg"));
            assertEquals("MP2.1", fields.get("projectId"));
            assertEquals("mp/log/run/add.do", fields.get("serviceUrl"));
            String text = read(log);
            // The later line appears after its prefix in the form " I/<tag> <message>" plus a
            // newline.
            assertTrue(text, text.contains(" I/LogUploadTest later line\n"));
            assertFalse(text, text.contains("earlier"));
        } finally {
            // Runs even when an assertion fails, so later tests find no logger thread running and
            // no port still bound.
            Logger.stop();
            server.stop();
        }
    }

    private static String read(File file) throws Exception {
        // A missing file reads as empty, so the poll loop's contains check still works while the
        // file is absent.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}
