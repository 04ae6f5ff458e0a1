/*
 * Defines the int result and event codes of the file transfer service. SUCCESS is 0, and the other
 * 21 constants take the consecutive values 10100006 to 10100026, each distinct, so a code can be
 * matched in a switch. MPFileManager.startTask returns SUCCESS, WAITING, ERROR_TASK_WAITING,
 * ERROR_TASK_DUPLICATE, the external storage error or one of the three upload precondition errors.
 */
package com.lorrirex.common.file;

/**
 * 文件服务相关返回值
 * 
 */
public class FileRespondCode {
    /**
     * Zero means only that the task started at once. startTask returns WAITING after queueing the
     * task in the database, so a nonzero result is not always a refusal.
     */
    public static final int SUCCESS = 0;

    /**
     * 等待, 系统并发下载文件已经超过预设值，任务进入等待队列.
     */
    public static final int WAITING = 10100006;

    /**
     * 其他错误 ,尝试开启已经开启的任务.
     */
    public static final int ERROR_TASK_DUPLICATE = 10100007;
    /**
     * 任务在等待
     */
    public static final int ERROR_TASK_WAITING = 10100008;

    /**
     * 从服务器获取文件大小.
     */
    public static final int DOWNLOAD_GET_FILE_SIZE_FROM_SERVER = 10100009;

    /**
     * 下载开始.
     */
    public static final int DOWNLOAD_START = 10100010;

    /**
     * 下载停止 ,指用户主动暂停或服务内部暂停.
     */
    public static final int DOWNLOAD_STOP = 10100011;

    /**
     * 下载进度.
     */
    public static final int DOWNLOAD_UPDATE_PROGRESS = 10100012;

    /**
     * 下载成功.
     */
    public static final int DOWNLOAD_FINISHED = 10100013;

    /**
     * 下载失败.
     */
    public static final int DOWNLOAD_ERROR = 10100014;

    /**
     * 文件存取失败.
     */
    public static final int DOWNLOAD_ERROR_ACCESS_DENIED = 10100015;

    /**
     * 下载失败，外部存储器没找到.
     */
    public static final int DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE = 10100016;

    /**
     * 上传开始.
     */
    public static final int UPLOAD_START = 10100017;

    /**
     * 上传停止.
     */
    public static final int UPLOAD_STOP = 10100018;

    /**
     * 上传进度.
     */
    public static final int UPLOAD_UPDATE_PROGRESS = 10100019;

    /**
     * 上传完成.
     */
    public static final int UPLOAD_FINISHED = 10100020;

    /**
     * 上传失败.
     */
    public static final int UPLOAD_ERROR = 10100021;

    /**
     * 文件未找到.
     */
    public static final int UPLOAD_ERROR_FILE_NOT_FOUND = 10100022;

    /**
     * 上传的不是文件.
     */
    public static final int UPLOAD_ERROR_NOT_FILE = 10100023;

    /**
     * 上传的文件大小为0.
     */
    public static final int UPLOAD_ERROR_FILE_SIZE_IS_ZERO = 10100024;

    /**
     * 其他错误.
     */
    public static final int ERROR = 10100025;

    /**
     * 文件未找到.
     */
    public static final int ERROR_FILE_NOT_FOUND = 10100026;
}
