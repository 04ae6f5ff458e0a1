/*
 * Checks three docview helpers in one test: the extension tests in FileTypeCheck, the TLog wrapper
 * through the log that Robolectric captures, and the output of the Test class's main with
 * System.out redirected.
 */
package com.study.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DocHelpersTest {

    @Test
    public void fileTypesLogAndTestMain() {
        // The extension is taken after the last dot and lower-cased ("a.tar.GZ" gives "gz"); a
        // name with no dot comes back whole and lower-cased ("README" gives "readme").
        assertEquals("gz", FileTypeCheck.fileType("a.tar.GZ"));
        assertEquals("readme", FileTypeCheck.fileType("README"));
        assertTrue(FileTypeCheck.isVedio("clip.MKV"));
        assertFalse(FileTypeCheck.isVedio("photo.jpg"));
        // the whole extension must match: tsv holds ts
        assertFalse(FileTypeCheck.isVedio("data.tsv"));
        assertTrue(FileTypeCheck.isImage("photo.JPEG"));
        assertFalse(FileTypeCheck.isImage("song.mp3"));
        assertTrue(FileTypeCheck.isVoice("song.mp3"));
        assertFalse(FileTypeCheck.isVoice("report.pdf"));
        // amr is in both lists
        assertTrue(FileTypeCheck.isVoice("memo.amr") && FileTypeCheck.isVedio("memo.amr"));

        TLog.i("opened report.pdf");
        TLog.e("DocView", "no reader");
        // The empty and null calls are expected to leave nothing under the two tags the filter
        // keeps, because the expected list holds only the info and error lines.
        TLog.d("");
        TLog.i("", "no tag, dropped");
        TLog.e((String) null);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("superFileLog") || item.tag.equals("DocView")) {
                logged.add(item.type + " " + item.tag + " " + item.msg);
            }
        }
        assertEquals("[" + Log.INFO + " superFileLog opened report.pdf, " + Log.ERROR + " DocView no reader]", logged.toString());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The real System.out is saved and put back in finally, so a failing main cannot leave
        // later output redirected.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            com.study.docview.Test.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Platform line separators are turned into \n so the expected five lines match on any OS.
        assertEquals("true\ntrue\ntrue\ntrue\nfalse\n", out.toString().replace(System.lineSeparator(), "\n"));
    }
}
