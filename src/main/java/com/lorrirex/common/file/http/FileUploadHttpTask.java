/*
 * Uploads one local file over HTTP as a series of numbered blocks, as a background task that
 * reports start, progress, errors, pause and completion to a Handler. The constructor fills in the
 * upload URL, file size and block size; doInBackground then calls uploadFile once per block until
 * every block is sent or the task stops. After each accepted block the 1-based block number
 * becomes the item's current block count, is saved through MPFileTransferDbHelper and drives the
 * next file offset, so an interrupted upload resumes at the first unsent block.
 */
package com.lorrirex.common.file.http;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.SDKJson;
import com.lorrirex.common.file.AbsFileAsyncTask;
import com.lorrirex.common.file.FileRespondCode;
import com.lorrirex.common.file.FileTaskStatus;
import com.lorrirex.common.file.FileTransferError;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.file.MPFileManager;
import com.lorrirex.common.file.MPFileTransferDbHelper;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.okhttp.OkHttp;
import com.lorrirex.common.util.Util;
import com.lorrirex.common.zip.GZipUtils;
import com.lorrirex.common.zip.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The FileUploadHttpTask class is an asynchronous task.
 * 文件上传异步任务，在doInBackground中分块上传文件内容，每上传一块通过Handler通知刷新进度
 */
public class FileUploadHttpTask extends AbsFileAsyncTask<Integer, Integer> {

    private static final String TAG = "FileUploadHttpTask";

    private MPFileManager mMPFileManager;
    private MPFileTransferDbHelper mMPFileTransferDbHelper;

    /**
     * Sizes are only worked out when the item has no file size yet; an item with a known size
     * keeps its stored block size and count. Throws IllegalArgumentException for a missing path, a
     * directory or an empty file.
     */
    public FileUploadHttpTask(Context context, FileTransferItem fileTransferItem) {
        super(context, fileTransferItem);
        mMPFileManager = MPFileManager.getInstance(context);
        mMPFileTransferDbHelper = new MPFileTransferDbHelper(context);
        if (fileTransferItem.getUrl() == null) {
            fileTransferItem.setUrl(mMPFileManager.getUploadServiceUrl());
        }
        if (fileTransferItem.getFileSize() <= 0) {
            File file = new File(fileTransferItem.getFilePath());
            if (!file.exists()) {
                throw new IllegalArgumentException("file not found: " + fileTransferItem.getFilePath());
            } else if (!file.isFile()) {
                throw new IllegalArgumentException("it is not a file : " + fileTransferItem.getFilePath());
            } else if (file.length() == 0) {
                throw new IllegalArgumentException("file length is 0: " + fileTransferItem.getFilePath());
            }
            fileTransferItem.setFileSize(file.length());
            if (fileTransferItem.getBlockTotalSize() <= 0) {
                fileTransferItem.setTransferBufferSize(MPFileManager.DEFAULT_BLOCK_SIZE);
            } else {
                // With integer sizes the quotient is truncated before ceil, so the added 1 makes
                // block size times block count reach the file size.
                fileTransferItem.setTransferBufferSize(
                        (int) Math.ceil(fileTransferItem.getFileSize() / fileTransferItem.getBlockTotalSize()) + 1);
                // The rounded block size may fill the file in fewer blocks than given, e.g. 10 bytes
                // in 8 blocks of 2 bytes are 5 blocks; the count is the blocks the file really has.
                fileTransferItem.setBlockTotalSize((int) Math.ceil(1.0 * fileTransferItem.getFileSize()
                        / fileTransferItem.getTransferBufferSize()));
            }
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        FileTransferItem fileTransferItem = getFileTransferItem();
        final String fileGuid = fileTransferItem.getGuid();
        // A zero block count is derived from the block size, e.g. 2500 bytes with 1000-byte blocks
        // gives ceil(2.5) = 3 blocks, and saved so a resumed task sees the same count.
        if (fileTransferItem.getBlockTotalSize() == 0) {
            int totalBlocks = (int) Math.ceil(1.0 * fileTransferItem.getFileSize()
                    / fileTransferItem.getTransferBufferSize());
            fileTransferItem.setBlockTotalSize(totalBlocks);
            // update the upload task record with the new totalBlocks:
            mMPFileTransferDbHelper.update(fileGuid, false, fileTransferItem.getFileSize(),
                    fileTransferItem.getBlockTotalSize());
        }
        if (fileTransferItem.getTaskStatus() != FileTaskStatus.Running) {
            fileTransferItem.setTaskStatus(FileTaskStatus.Running);
            mMPFileTransferDbHelper.update(fileGuid, false, fileTransferItem.getTaskStatus());
        }

        // notify UI to refresh:
        Handler handler = getHandler();
        if (handler != null && isRunning()) {
            handler.obtainMessage(FileRespondCode.UPLOAD_START, fileTransferItem).sendToTarget();
        }

        // Captured once, so later changes to the item's count do not change when the loop ends.
        final long blockTotalSize = fileTransferItem.getBlockTotalSize();

        // A failed block does not advance the current block count, so the next pass uploads the
        // same block again; the loop only ends when all blocks are accepted or the task stops
        // running.
        while (isRunning() && getFileTransferItem().getBlockCurrentSize() < blockTotalSize) {
            // do upload file content
            String errorCode = uploadFile(getFileTransferItem(), new Action().new One<Integer>() {
                @Override
                public void invoke(Integer blockNo) {
                    // Runs only after the server accepts a block, so the saved progress never
                    // counts a block that was rejected.
                    FileTransferItem fileTransferItem = getFileTransferItem();
                    fileTransferItem.setBlockCurrentSize(blockNo);
                    mMPFileTransferDbHelper.update(fileGuid, false, blockNo.intValue());
                    Logger.d(TAG, "guid: " + fileTransferItem.getGuid()
                            + ", Upload Progress: " + blockNo + "/" + blockTotalSize);

                    Handler handler = getHandler();
                    if (handler != null && isRunning()) {
                        handler.obtainMessage(FileRespondCode.UPLOAD_UPDATE_PROGRESS, fileTransferItem).sendToTarget();
                    }
                }
            }, getFileTransferItem().ismIsEncryt(), getFileTransferItem().ismIsCompress());

            // Failures are retried indefinitely while running, with an error message and a
            // 3-second pause between attempts.
            if (!Util.isNullOrEmpty(errorCode)){
                if (isRunning()) {
                    Handler errorHandler = getHandler();
                    if (errorHandler != null && isRunning()) {
                        errorHandler.obtainMessage(FileRespondCode.UPLOAD_ERROR, new FileTransferError(fileGuid, errorCode)).sendToTarget();
                    }

                    // wait before retrying the failed block
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Less than the block total when the task was stopped early; the caller uses this to
        // decide whether the upload finished.
        int blockCurrentSize = getFileTransferItem().getBlockCurrentSize();
        if (blockCurrentSize == blockTotalSize) {
            //finish the task
            fileTransferItem.setTaskStatus(FileTaskStatus.Completed);
            mMPFileTransferDbHelper.update(fileTransferItem.getGuid(), false, fileTransferItem.getTaskStatus());

            Handler completeHandler = getHandler();
            if (completeHandler != null && isRunning()) {
                completeHandler.obtainMessage(FileRespondCode.UPLOAD_FINISHED, fileTransferItem).sendToTarget();
            }
        }
        return blockCurrentSize;
    }

    @Override
    protected void onPostExecute(Integer blockCurrentSize) {
        super.onPostExecute(blockCurrentSize);
        // Only a fully uploaded item is handed back to the manager as finished; otherwise just the
        // running flag is cleared.
        if (blockCurrentSize == getFileTransferItem().getBlockTotalSize()) {
            mMPFileManager.finishTask(getFileGuid(), false);
        }
        setRunning(false);
    }

    @Override
    public void stop() {
        super.stop();
        FileTransferItem item = getFileTransferItem();
        // Only a running task becomes Paused, so stopping an already completed or paused task
        // leaves its status and record untouched.
        if (item.getTaskStatus() == FileTaskStatus.Running) {
            item.setTaskStatus(FileTaskStatus.Paused);
            mMPFileTransferDbHelper.update(getFileGuid(), false, item.getTaskStatus());
            Handler handler = getHandler();
            if (handler != null) {
                handler.obtainMessage(FileRespondCode.UPLOAD_STOP, item).sendToTarget();
            }
        }
    }

    /**
     * 上传文件的下一块
     *
     * @param fileTransferItem 上传任务
     * @param actionCallback 上传成功后以新的块号回调
     * @param isEncryt 是否加密
     * @param isCompress 是否压缩
     * @return 错误信息，成功时为null
     */
    private String uploadFile(FileTransferItem fileTransferItem, Action.One<Integer> actionCallback, boolean isEncryt, boolean isCompress) {
        String filePath = fileTransferItem.getFilePath();
        File file = new File(filePath);
        String errorMessage = null;
        if (file.exists()) {
            FileInputStream in = null;
            try {
                // The current count equals the number of blocks already sent, so it is also the
                // 0-based index of the block to read.
                int blockNo = fileTransferItem.getBlockCurrentSize();
                int bufferSize = fileTransferItem.getTransferBufferSize();
                byte[] buffer = new byte[bufferSize];
                in = new FileInputStream(file);
                // The long cast keeps the byte offset from overflowing int on large files.
                in.skip(blockNo * (long) bufferSize);
                blockNo++; //blockNo starts from 1
                // The last block holds only the remaining bytes, e.g. 2500 bytes with 1000-byte
                // blocks gives block 3 a size of 2500 - 2 * 1000 = 500.
                if (fileTransferItem.getBlockTotalSize() == blockNo) {
                    bufferSize = (int) (fileTransferItem.getFileSize() - (long) (blockNo - 1) * fileTransferItem.getTransferBufferSize());
                    buffer = new byte[bufferSize];
                }
                in.read(buffer, 0, bufferSize);

                // The checksum covers the raw block bytes, before any compression or encryption.
                CRC32 dataCRC32 = new CRC32();
                dataCRC32.update(buffer);

                SDKJson sdkJson = new SDKJson();
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("guid", fileTransferItem.getGuid());
                dataMap.put("modulecode", fileTransferItem.getModuleCode());
                dataMap.put("filename", fileTransferItem.getSimpleFileName());
                dataMap.put("filetype", fileTransferItem.getFileExtension());
                dataMap.put("filesize", String.valueOf(fileTransferItem.getFileSize()));
                dataMap.put("blockcount", String.valueOf(fileTransferItem.getBlockTotalSize()));
                dataMap.put("blockno", String.valueOf(blockNo));
                dataMap.put("crc32", String.valueOf(dataCRC32.getValue()));
                sdkJson.setData(dataMap);
                sdkJson.setIsencryt(isEncryt);
                sdkJson.setIscompress(isCompress);

                // The flags go into the body as strings, beside the separately serialized data
                // field.
                Map<String, Object> jsonBodyMap = new HashMap<>();
                jsonBodyMap.put("isencryt", String.valueOf(sdkJson.isencryt()));
                jsonBodyMap.put("protocolversion", sdkJson.getProtocolversion());
                jsonBodyMap.put("iscompress", String.valueOf(sdkJson.iscompress()));
                ObjectMapper jacksonObjectMapper = JsonUtil.createJsonObjectMapper();
                String dataJson = jacksonObjectMapper.writeValueAsString(sdkJson.getData());
                byte[] sb = buffer;

                //按需压缩、加密data数据和文件块
                if (isCompress) {
                    dataJson = Base64.encodeToString(GZipUtils.compress(dataJson.getBytes()), Base64.DEFAULT);
                    sb = ZipUtil.zipBuffer(buffer);
                }

                if (isEncryt) {
                    BaseCipher baseCipher = DataManager.getInstance().getDynamicCipher();
                    dataJson = baseCipher.encrypt(dataJson);
                    sb = baseCipher.encrypt(sb);
                }

                jsonBodyMap.put("data", dataJson);
                String body = jacksonObjectMapper.writeValueAsString(jsonBodyMap);

                // The metadata travels as the sdk_json form field with the session token, and the
                // processed block bytes are sent as the request payload.
                Map<String, String> param = new HashMap<>();
                param.put("sdk_json", body);
                param.put("token", DataManager.getInstance().getToken());
                String result = OkHttp.newPostCall(fileTransferItem.getUrl(), param, sb)
                        .execute().body().string();
                // The reply is decoded with the same encryption and compression flags used for the
                // request, and an error code of "1" marks the block as accepted.
                DataResult dataResult = DataManager.parse(result, isEncryt, isCompress);
                if ("1".equalsIgnoreCase(dataResult.getErrorCode())) {
                    // notify the "current block no." is updated
                    if (actionCallback != null) {
                        actionCallback.invoke(blockNo);
                    }
                } else {
                    errorMessage = "Failed to upload file: " + filePath + ", DataResult: " + dataResult;
                    Logger.w(TAG, errorMessage);
                }
            } catch (Exception e) {
                errorMessage = "Failed to upload file: " + filePath;
                Logger.e(TAG, errorMessage, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            errorMessage = "File not found: " + filePath;
            Logger.e(TAG, errorMessage);
        }
        return errorMessage;
    }

}
