/*
 * Drives MPFileManager end to end against a local MpServer. Each test starts the server, logs in
 * and gets a fresh manager and database helper. It then starts downloads and uploads, pauses them
 * at a chosen progress point through a Recorder handler, resumes them, and compares the finished
 * files with the server's copies. The database helper shows what the manager stored, such as
 * status, offset and block. awaitEnd lets a task's final callback run on the main looper, where
 * the manager finishes the task and starts a waiting one.
 */
package com.lorrirex.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.auth.MPLoginManager;
import com.lorrirex.common.auth.MPLogoutManager;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.file.database.MPDatabaseHelper;
import com.lorrirex.common.file.http.FileDownloadHttpTask;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.LocalBackend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mpserver.MpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPFileManagerTest {
    private MpServer mServer;
    private BaseApplication mApp;
    private MPFileManager mManager;
    private MPFileTransferDbHelper mDb;

    @Before
    public void setUp() throws Exception {
        mServer = LocalBackend.start();
        mApp = (BaseApplication) RuntimeEnvironment.getApplication();
        // the manager and the database helper keep the first application; each test has its own
        MPDatabaseHelper.getInstance(mApp).dispose();
        newManager();
        mDb = new MPFileTransferDbHelper(mApp);
        // Login must answer "1" before any transfer starts.
        assertEquals("1", MPLoginManager.login(mApp, HttpConst.loginUrl(), "test_user", "test123").getErrorCode());
    }

    @After
    public void tearDown() {
        // Stops any task still running before logout and server shutdown, so no task outlives its
        // test.
        mManager.stopAllTask();
        MPLogoutManager.logout(mApp);
        mServer.stop();
    }

    private void newManager() throws Exception {
        // Clears the private static mInstance by reflection, so the next getInstance builds a new
        // manager bound to this test's application.
        Field instance = MPFileManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mManager = MPFileManager.getInstance(mApp);
    }

    @Test
    public void startTaskAnswers() throws Exception {
        // With room for only one task, any further start must wait.
        mManager.setMaxFileTaskSize(1);
        FileTransferItem first = download("first", 4096);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(first, null));
        // A second start for a guid already running is refused as a duplicate rather than queued.
        assertEquals(FileRespondCode.ERROR_TASK_DUPLICATE, mManager.startTask(download("first", 4096), null));
        assertEquals(FileRespondCode.WAITING, mManager.startTask(download("second", 4096), null));
        // The waiting task is stored in the database as Waiting before it runs.
        assertEquals(FileTaskStatus.Waiting, mDb.getFileTransferItem("second", true).getTaskStatus());
        assertEquals(FileRespondCode.ERROR_TASK_WAITING, mManager.startTask(download("second", 4096), null));
        // Stopping the waiting task keeps it from starting once first ends.
        mManager.stopTask("second", true);
        awaitEnd(mManager.getTask("first", true));

        // With external storage reported as removed, a download aimed at /sdcard is refused before
        // it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FileTransferItem external = download("external", 4096);
        external.setFilePath("/sdcard/external.bin");
        assertEquals(FileRespondCode.DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE, mManager.startTask(external, null));

        File folder = new File(mApp.getFilesDir(), "folder");
        folder.mkdirs();
        File empty = new File(folder, "empty.txt");
        empty.createNewFile();
        // Uploads are checked before they start: a missing path, a folder and an empty file each
        // get their own code.
        assertEquals(FileRespondCode.UPLOAD_ERROR_FILE_NOT_FOUND, mManager.startTask(upload("a", new File(folder, "none")), null));
        assertEquals(FileRespondCode.UPLOAD_ERROR_NOT_FILE, mManager.startTask(upload("b", folder), null));
        assertEquals(FileRespondCode.UPLOAD_ERROR_FILE_SIZE_IS_ZERO, mManager.startTask(upload("c", empty), null));
    }

    @Test
    public void downloadPausesResumesAndStartsTheWaitingTask() throws Exception {
        mManager.setMaxFileTaskSize(1);
        // 3 << 20 is 3 MiB; the Recorder holds the task at its first download progress at or
        // beyond 1 << 20, which is 1 MiB.
        FileTransferItem item = download("big", 3 << 20);
        Recorder recorder = new Recorder(FileRespondCode.DOWNLOAD_UPDATE_PROGRESS, 1 << 20);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(item, recorder));
        // pauseWith stops the task while it is held, so the paused offset is exactly the last one
        // reported.
        long offset = recorder.pauseWith(() -> mManager.stopTask("big", true), mManager.getTask("big", true));
        FileTransferItem stored = mDb.getFileTransferItem("big", true);
        assertEquals(FileTaskStatus.Paused, stored.getTaskStatus());
        // The stored offset equals the paused one, and the .tmp file holds at least that many
        // bytes for a resume to continue from.
        assertEquals(offset, stored.getmCurrentCount());
        assertTrue(new File(item.getFilePath() + ".tmp").length() >= offset);
        // A new download first gets the file size from the server, then reports its start.
        assertEquals(Arrays.asList((long) FileRespondCode.DOWNLOAD_GET_FILE_SIZE_FROM_SERVER, (long) FileRespondCode.DOWNLOAD_START),
                recorder.codes.subList(0, 2));
        assertEquals(FileRespondCode.DOWNLOAD_STOP, (long) recorder.codes.get(recorder.codes.size() - 1));

        Recorder resumed = new Recorder(0, 0);
        // Size 0 serves nothing new; the resume uses the file already registered under "big" and
        // the stored record.
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(download("big", 0), resumed));
        Recorder waiting = new Recorder(0, 0);
        // "small" must wait because "big" holds the only slot.
        assertEquals(FileRespondCode.WAITING, mManager.startTask(download("small", 5000), waiting));
        awaitEnd(mManager.getTask("big", true), resumed, FileRespondCode.DOWNLOAD_FINISHED);
        // no size query: the resumed run starts at the stored offset
        assertEquals(FileRespondCode.DOWNLOAD_START, (long) resumed.codes.get(0));
        // The second message's progress is past the paused offset, so the resume did not start
        // from zero.
        assertTrue(resumed.values.get(1) > offset);
        assertServed("big", item.getFilePath());
        // When the download completes, the .tmp file is gone, the final file matches the server's
        // copy and the record is Completed.
        assertFalse(new File(item.getFilePath() + ".tmp").exists());
        assertEquals(FileTaskStatus.Completed, mDb.getFileTransferItem("big", true).getTaskStatus());

        // The manager starts the waiting task by itself once big's task ends.
        awaitEnd(mManager.getTask("small", true), waiting, FileRespondCode.DOWNLOAD_FINISHED);
        assertServed("small", download("small", 0).getFilePath());
    }

    @Test
    public void downloadWhoseFilesAreGoneStartsOver() throws Exception {
        FileTransferItem item = download("gone", 2 << 20);
        Recorder done = new Recorder(0, 0);
        mManager.startTask(item, done);
        awaitEnd(mManager.getTask("gone", true), done, FileRespondCode.DOWNLOAD_FINISHED);
        // Deleting the finished file makes the next start of the same guid download it again.
        new File(item.getFilePath()).delete();
        Recorder again = new Recorder(FileRespondCode.DOWNLOAD_UPDATE_PROGRESS, 1 << 20);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(download("gone", 0), again));
        again.pauseWith(() -> mManager.stopTask("gone", true), mManager.getTask("gone", true));
        // The progress right after the start is below 1 MiB, so the download began from zero and
        // not from the completed size.
        assertTrue(again.values.get(1) < 1 << 20);

        // With the partial .tmp also deleted while paused, the next start must begin again and
        // still produce the complete file.
        new File(item.getFilePath() + ".tmp").delete();
        Recorder fresh = new Recorder(0, 0);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(download("gone", 0), fresh));
        awaitEnd(mManager.getTask("gone", true), fresh, FileRespondCode.DOWNLOAD_FINISHED);
        assertServed("gone", item.getFilePath());
    }

    @Test
    public void uploadGoesInBlocksPausesResumesAndIsAssembled() throws Exception {
        File file = new File(mApp.getFilesDir(), "photo.jpg");
        // 200000 bytes from a fixed seed give the same content on every run.
        byte[] content = new byte[200000];
        new Random(6).nextBytes(content);
        Files.write(file.toPath(), content);
        FileTransferItem item = upload("photo", file);
        item.setmIsEncryt(true);
        item.setmIsCompress(true);
        // Holds the task at the first upload progress whose block number is at least 1.
        Recorder recorder = new Recorder(FileRespondCode.UPLOAD_UPDATE_PROGRESS, 1);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(item, recorder));
        // The upload stopped after block 1, and the database keeps that block.
        assertEquals(1, recorder.pauseWith(() -> mManager.stopTask("photo", false), mManager.getTask("photo", false)));
        FileTransferItem stored = mDb.getFileTransferItem("photo", false);
        assertEquals(FileTaskStatus.Paused, stored.getTaskStatus());
        assertEquals(1, stored.getBlockCurrentSize());
        assertEquals(Arrays.asList((long) FileRespondCode.UPLOAD_START, (long) FileRespondCode.UPLOAD_UPDATE_PROGRESS,
                (long) FileRespondCode.UPLOAD_STOP), recorder.codes);
        // The server has no file yet, because the blocks are assembled only when the upload
        // finishes.
        assertNull(mServer.getFile("photo"));

        Recorder resumed = new Recorder(0, 0);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(upload("photo", file), resumed));
        awaitEnd(mManager.getTask("photo", false), resumed, FileRespondCode.UPLOAD_FINISHED);
        long progress = FileRespondCode.UPLOAD_UPDATE_PROGRESS;
        assertEquals(Arrays.asList((long) FileRespondCode.UPLOAD_START, progress, progress, progress,
                (long) FileRespondCode.UPLOAD_FINISHED), resumed.codes);
        // The resumed upload reports blocks 2, 3 and 4, so the file went as four blocks and block
        // 1 was not reported again.
        assertEquals(Arrays.asList(2L, 3L, 4L), resumed.values.subList(1, 4));
        assertArrayEquals(content, Files.readAllBytes(mServer.getFile("photo").toPath()));
        assertEquals(FileTaskStatus.Completed, mDb.getFileTransferItem("photo", false).getTaskStatus());
    }

    @Test
    public void transfersGoToTheItemsOwnUrl() throws Exception {
        // Nothing here serves port 1, so these transfers can succeed only by using each item's own
        // URL.
        mManager.setDownloadServiceUrl("http://127.0.0.1:1/download");
        mManager.setUploadServiceUrl("http://127.0.0.1:1/upload");
        FileTransferItem down = download("own", 5000);
        down.setUrl(mServer.getBaseUrl() + "/mp/file/download");
        Recorder downloaded = new Recorder(0, 0);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(down, downloaded));
        awaitEnd(mManager.getTask("own", true), downloaded, FileRespondCode.DOWNLOAD_FINISHED);
        assertServed("own", down.getFilePath());

        // The file just downloaded is uploaded under a new guid to the item's own upload URL.
        FileTransferItem up = upload("up", new File(down.getFilePath()));
        up.setUrl(mServer.getBaseUrl() + "/mp/file/upload");
        Recorder uploaded = new Recorder(0, 0);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(up, uploaded));
        awaitEnd(mManager.getTask("up", false), uploaded, FileRespondCode.UPLOAD_FINISHED);
        assertServed("up", down.getFilePath());
    }

    @Test
    public void uploadWithAGivenBlockCountSendsTheFileInTheBlocksItHas() throws Exception {
        File file = new File(mApp.getFilesDir(), "ten.txt");
        Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
        FileTransferItem item = upload("ten", file);
        // A preset total of 8 blocks for a 10-byte file must be honoured, and the file must still
        // arrive intact.
        item.setBlockTotalSize(8);
        Recorder recorder = new Recorder(0, 0);
        assertEquals(FileRespondCode.SUCCESS, mManager.startTask(item, recorder));
        awaitEnd(mManager.getTask("ten", false), recorder, FileRespondCode.UPLOAD_FINISHED);
        assertServed("ten", file.getPath());
    }

    @Test
    public void downloadWritesNothingOfAnAnswerOutsideTheRange() throws Exception {
        // Builds a part-done download by hand, with 10 bytes of 100 already in .tmp and status
        // Running, and calls downFile directly without the manager.
        FileTransferItem item = download("range", 0);
        File tmp = new File(item.getFilePath() + ".tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        item.setFileSize(100);
        item.setmCurrentCount(10);
        item.setTaskStatus(FileTaskStatus.Running);
        FileDownloadHttpTask task = new FileDownloadHttpTask(mApp, item);
        // a file the server does not have (404), and an address that answers 200 with a body
        for (String path : new String[] {"/mp/file/download/range", "/mp/log/run/add.do"}) {
            // Neither answer may be appended: one is a 404, the other a 200 whose body is not the
            // requested range.
            item.setmFileDownloadUrl(mServer.getBaseUrl() + path);
            assertEquals(FileRespondCode.DOWNLOAD_ERROR, task.downFile(item, new Action().new One<Long>() {
                @Override
                public void invoke(Long count) {
                    item.setmCurrentCount(count);
                }
            }).getErrorCode());
        }
        // Neither answer may move the offset or touch the 10 bytes already in .tmp.
        assertEquals(10, item.getmCurrentCount());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, Files.readAllBytes(tmp.toPath()));
    }

    @Test
    public void serviceUrlsPersistAndANewManagerPausesUnfinishedRecords() throws Exception {
        // The default download URL is the server's base URL plus /mp/file/download.
        String download = mServer.getBaseUrl() + "/mp/file/download";
        assertEquals(download, mManager.getDownloadServiceUrl());
        mManager.setUploadServiceUrl("http://127.0.0.1:1/upload");
        mDb.insert(download("left", 0));
        // A record marked Running with no task behind it must be paused by a new manager.
        mDb.update("left", true, FileTaskStatus.Running);

        newManager();
        assertEquals(download, mManager.getDownloadServiceUrl());
        assertEquals("http://127.0.0.1:1/upload", mManager.getUploadServiceUrl());
        // The new manager reads back both service URLs and marks the unfinished record Paused.
        assertEquals(FileTaskStatus.Paused, mDb.getFileTransferItem("left", true).getTaskStatus());
    }

    /** A download item for guid into the app's files; a positive size serves that many random bytes under guid. */
    private FileTransferItem download(String guid, int size) throws Exception {
        File target = new File(mApp.getFilesDir(), "down/" + guid + ".bin");
        if (size > 0) {
            byte[] content = new byte[size];
            // Seeding Random with the size makes the content the same for a given size on every
            // run.
            new Random(size).nextBytes(content);
            File served = new File(mApp.getCacheDir(), guid);
            Files.write(served.toPath(), content);
            // Registers the file with the server under guid, so downloads of guid are served these
            // bytes.
            mServer.putFile(guid, served);
        }
        FileTransferItem item = new FileTransferItem();
        item.setGuid(guid);
        item.setDownload(true);
        item.setFilePath(target.getPath());
        return item;
    }

    /**
     * Upload items never call setDownload, and they use module code "test".
     */
    private static FileTransferItem upload(String guid, File file) {
        FileTransferItem item = new FileTransferItem();
        item.setGuid(guid);
        item.setModuleCode("test");
        item.setFilePath(file.getPath());
        return item;
    }

    private void assertServed(String guid, String path) throws Exception {
        assertArrayEquals(Files.readAllBytes(mServer.getFile(guid).toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    /** Waits until the task's onPostExecute (which finishes it in the manager) has run. */
    private static void awaitEnd(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Polls up to 2000 times at 10 ms, 20 seconds in all, idling the main looper each time so
        // the onPostExecute posted there can run.
        for (int i = 0; i < 2000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private static void awaitEnd(AsyncTask<?, ?, ?> task, Recorder recorder, int lastCode) throws InterruptedException {
        awaitEnd(task);
        // The last message recorded must be the given end code.
        assertEquals(lastCode, (long) recorder.codes.get(recorder.codes.size() - 1));
    }

    /**
     * The task's Handler: keeps each message's code and progress (byte offset or block number) as
     * the task sends it, and holds the task at its first progress message of pauseCode at or past
     * pauseAt until the test has paused it.
     */
    private static class Recorder extends Handler {
        /**
         * The task's thread appends to these lists while the test thread reads them, so they are
         * copy-on-write lists.
         */
        final List<Long> codes = new CopyOnWriteArrayList<>();
        final List<Long> values = new CopyOnWriteArrayList<>();
        /**
         * reached counts down once, at the pause point; pauseWith releases paused after stop has
         * run.
         */
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch paused = new CountDownLatch(1);
        final int pauseCode;
        final long pauseAt;

        Recorder(int pauseCode, long pauseAt) {
            // Bound to the main looper, so messages are handled where awaitEnd idles.
            super(Looper.getMainLooper());
            this.pauseCode = pauseCode;
            this.pauseAt = pauseAt;
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            long value = -1;
            if (msg.obj instanceof FileTransferItem) {
                FileTransferItem item = (FileTransferItem) msg.obj;
                // Downloads report a byte offset and uploads a block number; a message without an
                // item records -1.
                value = item.isDownload() ? item.getmCurrentCount() : item.getBlockCurrentSize();
            }
            codes.add((long) msg.what);
            values.add(value);
            // Only the first matching message blocks; after that reached is zero and later
            // messages pass through.
            if (msg.what == pauseCode && value >= pauseAt && reached.getCount() > 0) {
                reached.countDown();
                try {
                    paused.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the task's thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        /** Waits for the pause point, runs stop there, lets the task go on and waits for its end; gives the progress paused at. */
        long pauseWith(Runnable stop, AsyncTask<?, ?, ?> task) throws InterruptedException {
            // Fails if the pause point is not reached within 20 seconds.
            assertTrue(reached.await(20, TimeUnit.SECONDS));
            // The last recorded value belongs to the message now being held.
            long value = values.get(values.size() - 1);
            stop.run();
            // Released only after stop has run, so the held task goes on already stopped.
            paused.countDown();
            awaitEnd(task);
            return value;
        }
    }
}
