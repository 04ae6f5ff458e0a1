package com.lorrirex.common.file;

/**
 * 文件传输错误, 作为错误消息的 obj 发给 Handler
 */
public class FileTransferError {

    public FileTransferError(String guid, String msg) {
    }
}
