/*
 * Downloads one FileTransferItem over HTTP into a sibling .tmp file using Range requests, resuming
 * at the stored offset, and renames it onto the target path once the byte count reaches the file
 * size. doInBackground first reconciles the stored offset with the files on disk and asks the
 * server for the size and real URL when none is known. It then loops downFile until done or
 * stopped; downFile streams the response through write2SDFromInput, whose per-chunk callback
 * updates the item, its database row and the handler. The item's task status is shared with
 * stop(): switching it from Running to Paused ends the write loop.
 */
package com.lorrirex.common.file.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.file.AbsFileAsyncTask;
import com.lorrirex.common.file.FileDownloadResult;
import com.lorrirex.common.file.FileRespondCode;
import com.lorrirex.common.file.FileTaskStatus;
import com.lorrirex.common.file.FileTransferError;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.file.MPFileTransferDbHelper;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.okhttp.OkHttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadHttpTask extends AbsFileAsyncTask<Long, Long> {
    private static final String TAG = "FileDownloadHttpTask";

    private MPFileManager mMPFileManager;
    private MPFileTransferDbHelper mMPFileTransferDbHelper;

    public FileDownloadHttpTask(Context context, FileTransferItem item) {
        super(context, item);

        // The manager supplies the fallback URL below and, in onPostExecute, receives finished
        // tasks.
        mMPFileManager = MPFileManager.getInstance(context);
        // A null URL falls back to the manager's download service URL, which getFileSizeFromServer
        // queries.
        if (item.getUrl() == null) {
            item.setUrl(mMPFileManager.getDownloadServiceUrl());
        }
        mMPFileTransferDbHelper = new MPFileTransferDbHelper(context);
    }

    @Override
    protected Long doInBackground(String... params) {
        FileTransferItem item = getFileTransferItem();
        final String guid = item.getGuid();
        final String filePath = item.getFilePath();
        long currentOffset = item.getmCurrentCount();
        // A negative stored offset is treated as a fresh start, both locally and in the item.
        if (currentOffset < 0) {
            currentOffset = 0;
            item.setmCurrentCount(0);
        }
        File targetFile = new File(filePath);
        File tmpFile = new File(getTempFilePath(filePath));

        boolean needGetFileSize = false;

        // A fresh start deletes any leftover target and temp files so old bytes cannot mix with
        // new ones. The size is queried only when the item has none.
        if (currentOffset <= 0) {
            targetFile.delete();
            tmpFile.delete();

            if (item.getFileSize() == 0) {
                needGetFileSize = true;
            }
        } else if (currentOffset == item.getFileSize()) {
            // The stored offset says complete but both files are gone, so the download restarts
            // from offset zero.
            if (!targetFile.exists() && !tmpFile.exists()) {
                currentOffset = 0;
                item.setmCurrentCount(0);
            }
        } else {
            // A partial offset without its .tmp file cannot be resumed, so any target file is
            // removed and the offset reset to zero.
            if (!tmpFile.exists()) {
                targetFile.delete();
                currentOffset = 0;
                item.setmCurrentCount(0);
            }
        }

        if (needGetFileSize) {
            // The item is marked Running and the row updated before the size query; the status is
            // written only when it changes.
            if (item.getTaskStatus() != FileTaskStatus.Running) {
                item.setTaskStatus(FileTaskStatus.Running);
                mMPFileTransferDbHelper.update(guid, true, item.getTaskStatus());
            }

            Handler handler = getHandler();
            if (handler != null && isRunning()) {
                Log.i(TAG, "sendMessage DOWNLOAD_GET_FILE_SIZE_FROM_SERVER");
                handler.obtainMessage(FileRespondCode.DOWNLOAD_GET_FILE_SIZE_FROM_SERVER).sendToTarget();
            }

            FileDownloadResult downloadResult = new FileDownloadResult();
            // Retries the size query every 3 seconds, sending each failure's error code to the
            // handler, until a positive size arrives or the task stops running.
            while (isRunning()) {
                Log.e("FileDownloadHttpTask", "while (isRunning())---------------");
                final long[] fileSize = getFileSizeFromServer(guid, item.getUrl(), downloadResult, item);
                if (fileSize != null) {
                    item.setFileSize(fileSize[0]);
                    Log.d(TAG, "download item: " + item.toString());
                    // Persists the size with offset 0, together with the download URL the query
                    // may have set on the item.
                    mMPFileTransferDbHelper.update(guid, true, item.getFileSize(), 0, item.getmFileDownloadUrl());
                    break;
                } else if (isRunning()) {
                    Handler errorHandler = getHandler();
                    if (errorHandler != null && isRunning()) {
                        Log.d(TAG, "downloadResult.getErrorCode(): " + downloadResult.getErrorCode());
                        errorHandler.obtainMessage(downloadResult.getErrorCode(), new FileTransferError(guid, downloadResult.getErrorMsg())).sendToTarget();
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Only a fresh download (no offset yet) that still has no file size stops here
        if (currentOffset <= 0 && item.getFileSize() == 0) {
            Logger.w(TAG, "Task is stopped, and file size has not been obtained from server.");
            return currentOffset;
        }

        // write2SDFromInput writes only while the status is Running, so the status must be set
        // before the first chunk.
        if (item.getTaskStatus() != FileTaskStatus.Running) {
            item.setTaskStatus(FileTaskStatus.Running);
            mMPFileTransferDbHelper.update(guid, true, item.getTaskStatus());
        }

        Handler handler = getHandler();
        if (handler != null && isRunning()) {
            // download started
            handler.obtainMessage(FileRespondCode.DOWNLOAD_START, item).sendToTarget();
        }

        // 分块下载文件
        final long fileSize = item.getFileSize();
        // Each pass asks for the bytes from the current count to the end; a partial pass simply
        // leaves a higher count for the next one. Example: with size 1000 and a count of 400 after
        // a dropped connection, the next pass requests bytes 400-999.
        while (isRunning()) {
            if (item.getmCurrentCount() < fileSize) {
                FileTransferItem currentItem = getFileTransferItem();
                FileDownloadResult downloadResult = downFile(currentItem,
                        new Action().new One<Long>() {
                            @Override
                            public void invoke(Long value) {
                                // Runs once per written chunk with the absolute byte count. With a
                                // 65536-byte buffer, a 1 MiB file updates the row and posts
                                // progress about 16 times, more when reads return short chunks.
                                FileTransferItem item = getFileTransferItem();
                                item.setmCurrentCount(value);
                                mMPFileTransferDbHelper.update(guid, true, value);
                                Logger.d(TAG, "Download Progress: " + value + "/" + fileSize);

                                Handler handler = getHandler();
                                if (handler != null && isRunning()) {
                                    // download progress
                                    handler.obtainMessage(FileRespondCode.DOWNLOAD_UPDATE_PROGRESS, item).sendToTarget();
                                }
                            }
                        });
                // A failed pass is reported and followed by a 3-second pause. The loop then
                // retries from whatever count was reached.
                if (downloadResult.getErrorCode() != 0) {
                    if (isRunning()) {
                        Handler errorHandler = getHandler();
                        if (errorHandler != null && isRunning()) {
                            errorHandler.obtainMessage(downloadResult.getErrorCode(), new FileTransferError(guid, downloadResult.getErrorMsg())).sendToTarget();
                        }

                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } else {
                break;
            }
        }

        // Read from the item because only the progress callback advances the count.
        long downloadedCount = getFileTransferItem().getmCurrentCount();
        // Only a full count finishes the task: the temp file replaces the target (deleted first)
        // and Completed is stored. A stopped download returns its partial count and keeps the .tmp
        // for resuming.
        if (fileSize == downloadedCount) {
            if (tmpFile.exists()) {
                targetFile.delete();
                tmpFile.renameTo(targetFile);
            }

            item.setTaskStatus(FileTaskStatus.Completed);
            mMPFileTransferDbHelper.update(guid, true, item.getTaskStatus());
            Handler completeHandler = getHandler();
            if (completeHandler != null && isRunning()) {
                // download completed
                completeHandler.obtainMessage(FileRespondCode.DOWNLOAD_FINISHED, item).sendToTarget();
            }
        }

        return downloadedCount;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // The manager's finishTask runs only when the returned count equals the item's size.
        if (result == getFileTransferItem().getFileSize()) {
            mMPFileManager.finishTask(getFileGuid(), true);
        }
        setRunning(false);
    }

    /**
     * Pausing a Running task stores its offset and Paused status and notifies the handler. The
     * changed status also ends write2SDFromInput's loop after its current read. Tasks in any other
     * status are left as they are.
     */
    @Override
    public void stop() {
        super.stop();

        FileTransferItem item = getFileTransferItem();
        if (item.getTaskStatus() == FileTaskStatus.Running) {
            item.setTaskStatus(FileTaskStatus.Paused);
            mMPFileTransferDbHelper.update(getFileGuid(), true, item.getmCurrentCount(), item.getTaskStatus());

            Handler handler = getHandler();
            if (handler != null) {
                // download paused
                handler.obtainMessage(FileRespondCode.DOWNLOAD_STOP, item).sendToTarget();
            }
        }
    }

    /**
     * Makes one Range request from the item's count to its last byte and streams the body into the
     * temp file. Returns error code 0 after write2SDFromInput gives back a file, or DOWNLOAD_ERROR
     * with a message otherwise.
     */
    public FileDownloadResult downFile(FileTransferItem item, final Action.One<Long> progressCallback) {
        FileDownloadResult downloadResult = new FileDownloadResult();
        String urlStr = item.getmFileDownloadUrl();
        String filePath = item.getFilePath();
        InputStream inputStream = null;
        File file = null;
        File tmpFile = new File(getTempFilePath(item.getFilePath()));

        File tmpParentDir = tmpFile.getParentFile();
        if (!tmpParentDir.exists()) {
            tmpParentDir.mkdirs();
        }

        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                downloadResult.setErrorMsg("Failed to create file: " + tmpFile.getAbsolutePath());
                Logger.e(TAG, e);
            }
        }

        try {
            Response response = null;
            int contentLength = 0;
            // The range end is inclusive, so size 1000 at count 400 asks for bytes=400-999.
            // Identity encoding keeps the body length equal to the raw file bytes written.
            Request request = new Request.Builder()
                    .addHeader("Accept-Encoding", "identity")
                    .addHeader("Range", "bytes=" + item.getmCurrentCount() + "-" + (item.getFileSize() - 1))
                    .url(urlStr)
                    .build();
            response = OkHttp.client.newCall(request).execute();
            // Only the asked range (206), or the whole file (200) for a start at offset 0, is file
            // data; an error body or a whole file at a resume offset would corrupt the .tmp file.
            if (response.code() != 206 && (response.code() != 200 || item.getmCurrentCount() != 0)) {
                response.close();
                downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                downloadResult.setErrorMsg("Failed to download file, HTTP " + response.code() + ": " + urlStr);
                return downloadResult;
            }
            // OkHttp reports -1 for an unknown length. The cast narrows the value to int, and it
            // is used only to size the write buffer.
            contentLength = (int) response.body().contentLength();
            inputStream = response.body().byteStream();
            if (inputStream != null) {
                System.out.println("*********************" + urlStr);
                file = write2SDFromInput(filePath, inputStream, contentLength, progressCallback);
                downloadResult.setErrorCode(0);
            }
            if (file != null) {
                // A partial write (the body ended or the task stopped) is reported as success; the
                // caller's loop checks the count against the size.
                return downloadResult;
            }
            // write2SDFromInput gives null when reading or writing failed.
            downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
            downloadResult.setErrorMsg("Failed to download file: " + tmpFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
            downloadResult.setErrorMsg("Failed to create file: " + tmpFile.getAbsolutePath());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadResult;
    }

    /**
     * Writes the stream into targetFile's .tmp sibling, starting at the item's current count, and
     * reports the running absolute count after each chunk. Returns that temp File, or null if any
     * step throws.
     */
    public File write2SDFromInput(String targetFile, InputStream inputStream, int contentLength, Action.One<Long> progressCallback) {
        File file = null;
        RandomAccessFile rasf = null;

        long readBytes = 0;
        try {
            file = new File(getTempFilePath(targetFile));
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            rasf = new RandomAccessFile(file.getAbsolutePath(), "rw");
            // The buffer is the content length when it lies in 1 to 65535, else 65536. For
            // example, a length of 1000 gives a 1000-byte buffer, and -1 (unknown) gives 65536.
            int bufferSize = (contentLength > 0 && contentLength < 65536) ? contentLength : 65536;
            byte[] buffer = new byte[bufferSize];
            int read;

            FileTransferItem item = getFileTransferItem();
            // Starting readBytes at the offset makes the callback value an absolute file position
            // rather than the bytes of this request.
            readBytes = item.getmCurrentCount();
            rasf.seek(item.getmCurrentCount());
            // The read happens before the status check, so a chunk read after a pause is dropped
            // and the next resume requests it again.
            while ((read = inputStream.read(buffer)) != -1 && FileTaskStatus.Running.equals(item.getTaskStatus())) {
                rasf.write(buffer, 0, read);
                readBytes += read;
                progressCallback.invoke(readBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (rasf != null) {
                    rasf.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Maps a path to its temp sibling: a/b.pdf becomes a/b.pdf.tmp.
     */
    private String getTempFilePath(String filePath) {
        return filePath + ".tmp";
    }

    /**
     * Queries the server for the file size and real download URL. Returns a two-element array with
     * the size in index 0, or null with an error code and message left in downloadResult. A
     * non-empty fileurl is stored on the item even when the size is rejected.
     */
    public static long[] getFileSizeFromServer(String guid, String url, FileDownloadResult downloadResult, FileTransferItem item) {
        long[] resultFileSize = null;
        try {
            DataResult dataResult = OkHttp.queryFileSize(url, guid);
            Log.d("FileDownloadHttpTask", "DataResult: " + dataResult.toString());
            // An error code string of "1" marks success; any other value is a failure.
            if ("1".equalsIgnoreCase(dataResult.getErrorCode())) {
                Map map = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), Map.class);
                // A missing filesize unboxes null and throws, which the catch below turns into
                // DOWNLOAD_ERROR.
                int fileSize = (Integer) map.get("filesize");
                String fileRealUrl = (String) map.get("fileurl");
                if (!TextUtils.isEmpty(fileRealUrl) && item != null) {
                    item.setmFileDownloadUrl(fileRealUrl);
                }
                // Zero or negative sizes are rejected, so doInBackground keeps retrying.
                if (fileSize > 0) {
                    resultFileSize = new long[2];
                    resultFileSize[0] = fileSize;
                    downloadResult.setErrorCode(0);
                } else {
                    downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                    downloadResult.setErrorMsg("File size from server is invalid, fileSize: " + fileSize);
                    Logger.e(TAG, downloadResult.getErrorMsg());
                }
            } else {
                // One specific server code maps to DOWNLOAD_ERROR_ACCESS_DENIED; all others map to
                // DOWNLOAD_ERROR.
                if ("10040010".equals(dataResult.getErrorCode())) {
                    downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR_ACCESS_DENIED);
                } else {
                    downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
                }
                downloadResult.setErrorMsg("Failed to get file size: " + dataResult.toString());
                Logger.w(TAG, downloadResult.getErrorMsg());
            }
        } catch (Exception e) {
            Logger.e(TAG, "", e);
            downloadResult.setErrorCode(FileRespondCode.DOWNLOAD_ERROR);
            downloadResult.setErrorMsg(e.toString());
        }
        return resultFileSize;
    }
}
