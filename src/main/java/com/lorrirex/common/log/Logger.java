package com.lorrirex.common.log;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/** 日志 */
public class Logger {
    /**
     * Uses the fully qualified class name as the tag for the logger's own errors.
     */
    private static final String TAG = Logger.class.getName();
    
    /**
     * Holds the active logger; null means every call falls through to android.util.Log.
     */
    private static AbstractLogger mLogger;
    
    /**
     * Guards start and stop only; the logging methods read mLogger without taking this lock.
     */
    private static ReentrantLock mLogLock = new ReentrantLock();

    /**
     * 启动日志记录
     * @param context 上下文
     * @return true：启动成功；false：启动失败；
     */
    public static boolean start(Context context, String logDirName) {
        boolean success = false;
        mLogLock.lock();
        try {
            // A second start is a no-op and reports success even if the directory name differs
            // from the first call.
            if(mLogger != null) {
                return true;
            }
            try {
                mLogger = new ApplicationLogger(logDirName);
                // An exception from construction or start leaves success false, so the partly
                // built logger is torn down below.
                success = mLogger.start(context);
            } 
            catch(Exception ex) {
              Log.e(TAG, "Failed to start logger.", ex);
            }
            if(!success) { 
                // The lock is reentrant, so calling stop while already holding it does not
                // deadlock.
                stop();
            }
        }
        finally {
            mLogLock.unlock();
        }
        // Only reached after the try block; the early return inside it also releases the lock
        // through finally.
        return success;
    }

    /** 停止日志记录 */
    public static void stop() {
        mLogLock.lock();
        try {
            // Stopping twice or before any start is harmless because the logger is cleared after
            // its own stop.
            if(mLogger != null) {
                mLogger.stop();
                mLogger = null;
            }
        }
        finally {
            mLogLock.unlock();
        }
    }

    /**
     * Verbose
     * @param tag 标签
     * @param content 内容
     */
    public static void v(String tag, String content) {
        // Reads mLogger once, without the lock, into a local, so a concurrent stop that clears it
        // cannot null it between the check and the call.
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.v(tag, content);
        }
        else {
            Log.v(tag, content);
        }
    }
    
    /**
     * Verbose
     * @param tag 标签
     * @param content 内容
     */
    public static void v(String tag, Object content) {
        // String.valueOf turns a null content into the text "null" instead of throwing.
        v(tag, String.valueOf(content));
    }

    /**
     * Verbose
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void v(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.v(tag, content, throwable);
        }
        else {
            Log.v(tag, content, throwable);
        }
    }
    
    /**
     * Verbose
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void v(String tag, Object content, Throwable throwable) {
        // Same null-to-"null" conversion as the two-argument overload, keeping the throwable.
        v(tag, String.valueOf(content), throwable);
    }

    /**
     * Debug
     * @param tag 标签
     * @param content 内容
     */
    public static void d(String tag, String content) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.d(tag, content);
        }
        else {
            Log.d(tag, content);
        }
    }
    
    /**
     * Debug
     * @param tag 标签
     * @param content 内容
     */
    public static void d(String tag, Object content) {
        // Null content is logged as "null".
        d(tag, String.valueOf(content));
    }

    /**
     * Debug
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void d(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.d(tag, content, throwable);
        }
        else {
            Log.d(tag, content, throwable);
        }
    }
    
    /**
     * Debug
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void d(String tag, Object content, Throwable throwable) {
        d(tag, String.valueOf(content), throwable);
    }

    /**
     * Info
     * @param tag 标签
     * @param content 内容
     */
    public static void i(String tag, String content) {
        // Falls back to the platform log when no logger has been started or start failed.
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.i(tag, content);
        }
        else {
            Log.i(tag, content);
        }
    }
    
    /**
     * Info
     * @param tag 标签
     * @param content 内容
     */
    public static void i(String tag, Object content) {
        // Null content is logged as "null".
        i(tag, String.valueOf(content));
    }

    /**
     * Info
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void i(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.i(tag, content, throwable);
        }
        else {
            Log.i(tag, content, throwable);
        }
    }
    
    /**
     * Info
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void i(String tag, Object content, Throwable throwable) {
        i(tag, String.valueOf(content), throwable);
    }

    /**
     * Warning
     * @param tag 标签
     * @param content 内容
     */
    public static void w(String tag, String content) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.w(tag, content);
        }
        else {
            Log.w(tag, content);
        }
    }
    
    /**
     * Warning
     * @param tag 标签
     * @param content 内容
     */
    public static void w(String tag, Object content) {
        w(tag, String.valueOf(content));
    }

    /**
     * Warning
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void w(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.w(tag, content, throwable);
        }
        else {
            Log.w(tag, content, throwable);
        }
    }
    
    /**
     * Warning
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void w(String tag, Object content, Throwable throwable) {
        w(tag, String.valueOf(content), throwable);
    }

    /**
     * Error
     * @param tag 标签
     * @param content 内容
     */
    public static void e(String tag, String content) {
        // With no active logger, errors go only to logcat and are not written to a file.
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.e(tag, content);
        }
        else {
            Log.e(tag, content);
        }
    }
    
    /**
     * Error
     * @param tag 标签
     * @param content 内容
     */
    public static void e(String tag, Object content) {
        e(tag, String.valueOf(content));
    }

    /**
     * Error
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void e(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.e(tag, content, throwable);
        }
        else {
            Log.e(tag, content, throwable);
        }
    }
    
    /**
     * Error
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void e(String tag, Object content, Throwable throwable) {
        e(tag, String.valueOf(content), throwable);
    }

    /**
     * What a Terrible Failure
     * @param tag 标签
     * @param content 内容
     */
    public static void wtf(String tag, String content) {
        // Log.wtf on the platform path may be treated by the system as a serious failure.
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.wtf(tag, content);
        }
        else {
            Log.wtf(tag, content);
        }
    }
    
    /**
     * What a Terrible Failure
     * @param tag 标签
     * @param content 内容
     */
    public static void wtf(String tag, Object content) {
        // Null content is logged as "null".
        wtf(tag, String.valueOf(content));
    }

    /**
     * What a Terrible Failure
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void wtf(String tag, String content, Throwable throwable) {
        AbstractLogger logger = mLogger;
        if(logger != null) {
            logger.wtf(tag, content, throwable);
        }
        else {
            Log.wtf(tag, content, throwable);
        }
    }
    
    /**
     * What a Terrible Failure
     * @param tag 标签
     * @param content 内容
     * @param throwable 要输出的错误
     */
    public static void wtf(String tag, Object content, Throwable throwable) {
        wtf(tag, String.valueOf(content), throwable);
    }
}
