/*
 * Runs the file-transfer table through a full cycle under Robolectric. Four items are inserted,
 * row "a" goes through each update overload, lists are filtered by status, direction and paging,
 * and one row is deleted. The database helper is shared by the whole process, so it is disposed
 * first so that the database opened here belongs to this test's application. Each insert must
 * return the new row id and also set it on the item. The list checks expect rows to come back in
 * insertion order.
 */
package com.lorrirex.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.database.MPDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPFileTransferDbHelperTest {

    @Test
    public void insertUpdateListAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        // the helper is shared by the process; this test's application gets its own
        MPDatabaseHelper.getInstance(app).dispose();
        MPFileTransferDbHelper db = new MPFileTransferDbHelper(app);
        String[] guids = {"a", "b", "c", "d"};
        FileTaskStatus[] statuses = {FileTaskStatus.Waiting, FileTaskStatus.Paused, FileTaskStatus.Running, FileTaskStatus.Waiting};
        for (int i = 0; i < guids.length; i++) {
            FileTransferItem item = new FileTransferItem();
            item.setGuid(guids[i]);
            // Items a, b and c are downloads and "d" is the only upload, so a filter on direction
            // false can match only d.
            item.setDownload(i < 3);
            item.setTaskStatus(statuses[i]);
            item.setFilePath("/data/" + guids[i]);
            // With the table empty at the start, the ids run 1 to 4 in insertion order.
            assertEquals(i + 1, db.insert(item));
            assertEquals(i + 1, item.getId());
        }
        assertTrue(app.getDatabasePath("file_transfer.db").isFile());
        // Checks that the database file is created under the application's database path, and
        // checks the schema version the helper opened it at.
        assertEquals(4, MPDatabaseHelper.getInstance(app).getReadableDatabase().getVersion());

        // Each update overload matches on both guid and direction and returns the number of rows
        // changed, which is one row per call here.
        assertEquals(1, db.update("a", true, FileTaskStatus.Completed));
        assertEquals(1, db.update("a", true, 3));
        assertEquals(1, db.update("a", true, 5000L));
        assertEquals(1, db.update("a", true, 9000, 0, "http://127.0.0.1/a"));
        assertEquals(1, db.update("a", true, 9100, 2));
        // No upload row has guid "a", so the same guid with direction false matches nothing and
        // returns 0.
        assertEquals(0, db.update("a", false, FileTaskStatus.Paused));
        FileTransferItem a = db.getFileTransferItem("a", true);
        // After the five updates, status comes from the Completed call and block size 3 from the
        // int call. The count 5000 comes from the long call. File size 9100 comes from the last
        // call and overrides 9000, while the URL set with 9000 stays because the later call takes
        // no URL.
        assertEquals(FileTaskStatus.Completed, a.getTaskStatus());
        assertEquals(3, a.getBlockCurrentSize());
        assertEquals(5000, a.getmCurrentCount());
        assertEquals(9100, a.getFileSize());
        assertEquals("http://127.0.0.1/a", a.getmFileDownloadUrl());
        // Sets count and status together. The next call sets file size 7, the module code and the
        // security level, and leaves block size at 3.
        assertEquals(1, db.update("a", true, 6000L, FileTaskStatus.Paused));
        assertEquals(1, db.update("a", true, 7, "module", FileSecurityLevel.Normal));
        a = db.getFileTransferItem("a", true);
        assertEquals(FileTaskStatus.Paused, a.getTaskStatus());
        assertEquals(6000, a.getmCurrentCount());
        assertEquals(3, a.getBlockCurrentSize());
        assertEquals(7, a.getFileSize());
        assertEquals("module", a.getModuleCode());

        FileTaskStatus[] waitingOrPaused = {FileTaskStatus.Waiting, FileTaskStatus.Paused};
        // Null direction and -1 paging mean no direction filter and no paging. a (now Paused), b
        // and d match, while c is Running and drops out.
        assertEquals(Arrays.asList("a", "b", "d"), guids(db.getFileTransferItemList(waitingOrPaused, null, -1, -1)));
        // Direction true removes the upload d, and offset 0 with limit 5 keeps both remaining
        // rows.
        assertEquals(Arrays.asList("a", "b"), guids(db.getFileTransferItemList(waitingOrPaused, true, 0, 5)));
        // Offset 1 with limit 1 over [a, b, d] skips a and returns only b.
        assertEquals(Arrays.asList("b"), guids(db.getFileTransferItemList(waitingOrPaused, null, 1, 1)));
        // A null status array applies no status filter, so only the direction filter picks the
        // upload d.
        assertEquals(Arrays.asList("d"), guids(db.getFileTransferItemList(null, false, 0, 5)));

        assertEquals(1, db.delete("a", true));
        assertNull(db.getFileTransferItem("a", true));
        // With a deleted, the unfiltered list holds 3 of the 4 rows.
        assertEquals(3, db.getFileTransferItemList(null, null, -1, -1).size());
    }

    /**
     * Maps items to their guids in list order, so list results can be compared with expected
     * lists, order included.
     */
    private static List<String> guids(List<FileTransferItem> items) {
        List<String> guids = new ArrayList<>();
        for (FileTransferItem item : items) {
            guids.add(item.getGuid());
        }
        return guids;
    }
}
