package com.lorrirex.common.file;

/**
 * 文件传输方式
 */
public enum TransferType {

    /** HTTP */
    HTTP,

    /** FTP */
    FTP
}
