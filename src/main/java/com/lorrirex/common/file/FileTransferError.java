/*
 * Immutable pair of a transfer's guid and its error message, so whoever receives it can tell which
 * file failed.
 */
package com.lorrirex.common.file;

/**
 * 文件传输错误, 作为错误消息的 obj 发给 Handler
 */
public class FileTransferError {

    private final String mGuid;

    private final String mMsg;

    public FileTransferError(String guid, String msg) {
        mGuid = guid;
        mMsg = msg;
    }

    public String getGuid() {
        return mGuid;
    }

    public String getMsg() {
        return mMsg;
    }
}
