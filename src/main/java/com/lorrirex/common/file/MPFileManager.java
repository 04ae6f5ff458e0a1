/*
 * Singleton that starts, queues, stops and finishes file uploads and downloads. Running tasks live
 * in mFileTasks and callback Handlers in mFileHandler, both keyed by FileKey and guarded by one
 * fair read/write lock; Handlers are also kept for tasks that are only queued. Persistent state
 * goes through MPFileTransferDbHelper: startTask inserts new items, a task beyond mMaxFileTaskSize
 * is only marked Waiting, and stopTask or finishTask then start one Waiting row on a shared thread
 * pool. Server URLs are kept in a private SharedPreferences file.
 */
package com.lorrirex.common.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.enums.CompressType;
import com.lorrirex.common.file.http.FileDownloadHttpTask;
import com.lorrirex.common.file.http.FileUploadHttpTask;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.AsyncTaskUtil;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 文件传输管理器
 */
public class MPFileManager {
    /**
     * 配置文件名称
     */
    private final static String SP_NAME = "FileConfig";
    /**
     * 配置文件配置项Key:下载地址
     */
    private final static String KEY_CONFIG_DOWNLOAD_URL = "DOWNLOAD_URL";
    /**
     * 配置文件配置项Key:上传地址
     */
    private final static String KEY_CONFIG_UPLOAD_URL = "UPLOAD_URL";
    /**
     * 最小块缓存值大小
     */
    public final static int MIN_BLOCK_SIZE = 1024;
    /**
     * 最大块缓存值大小
     */
    public final static int MAX_BLOCK_SIZE = 1024 * 1024;
    /**
     * 默认快缓存值
     */
    public final static int DEFAULT_BLOCK_SIZE = 64 * 1024;
    /**
     * 异步任务默认队列大小
     */
    private final static int DEFAULT_TASK_CAPACITY = 128;

    /**
     * 文件压缩类型
     */
    public static CompressType COMPRESS_TYPE = CompressType.None;
    /**
     * 日志输出TAG标示符
     */
    private final static String TAG = "FileManager";
    /**
     * 任务线程池
     */
    private static final Executor FILE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 6, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(DEFAULT_TASK_CAPACITY), new ThreadFactory() {
                // Numbers pool threads "FileTask #1", "FileTask #2" and so on, using an
                // AtomicInteger because newThread may run on several threads. With 5 core threads
                // and a bounded queue of 128, ThreadPoolExecutor adds the sixth thread only when
                // five are busy and the queue is full. Past that, execute is rejected.
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "FileTask #" + mCount.getAndIncrement());
                }
            });
    /**
     * 当前实例对象，双重锁模式实现单例。
     */
    private volatile static MPFileManager mInstance;

    /**
     * 读写锁的读锁
     */
    private Lock mRLock;
    /**
     * 读写锁的写锁
     */
    private Lock mWLock;
    /**
     * 应用实例
     */
    private BaseApplication mApp;
    /**
     * 正在执行的文件任务
     */
    private HashMap<FileKey, AbsFileAsyncTask<?, ?>> mFileTasks;
    /**
     * 文件任务对应的Handler
     */
    private HashMap<FileKey, Handler> mFileHandler;
    /**
     * 最大文件任务数，默认同时下载数量
     */
    private int mMaxFileTaskSize = 5;
    /**
     * 下载地址
     */
    private String mDownloadServiceUrl;
    /**
     * 上传地址
     */
    private String mUploadServiceUrl;
    /**
     * 文件传输数据库操作
     */
    private MPFileTransferDbHelper mMPFileTransferDbHelper;

    /**
     * 文件任务管理器构造器
     *
     * @param context 上下文完整信息
     */
    private MPFileManager(final Context context) {
        // 使用Application上下文
        mApp = (BaseApplication) context.getApplicationContext();
        // 创建映射表
        mFileTasks = new HashMap<>();
        mFileHandler = new HashMap<>();

        // 创建锁
        final ReadWriteLock lock = new ReentrantReadWriteLock(true);
        // Fair ordering grants the lock roughly in arrival order, so a steady stream of readers
        // cannot starve the writers in startTask, stopTask and the setters.
        mRLock = lock.readLock();
        mWLock = lock.writeLock();

        mMPFileTransferDbHelper = new MPFileTransferDbHelper(context);

        // 将在执行和等待状态的数据库数据更新为暂停状态
        List<FileTransferItem> fileTransferItemList = mMPFileTransferDbHelper.getFileTransferItemList(
                new FileTaskStatus[] {FileTaskStatus.Running, FileTaskStatus.Waiting}, null, -1, -1);
        // The manager is built once per process while mFileTasks is still empty, so any Running or
        // Waiting row has no live task. Leaving them would make startTask answer
        // ERROR_TASK_DUPLICATE for a Running row or ERROR_TASK_WAITING for a Waiting row instead
        // of restarting it.
        for (FileTransferItem item : fileTransferItemList) {
            mMPFileTransferDbHelper.update(item.getGuid(), item.isDownload(), FileTaskStatus.Paused);
        }

        // 从配置文件读取信息
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // If a URL was never saved it stays null until the matching setter is called.
        if (sp.contains(KEY_CONFIG_DOWNLOAD_URL)) {
            mDownloadServiceUrl = sp.getString(KEY_CONFIG_DOWNLOAD_URL, null);
        }
        if (sp.contains(KEY_CONFIG_UPLOAD_URL)) {
            mUploadServiceUrl = sp.getString(KEY_CONFIG_UPLOAD_URL, null);
        }
    }

    /**
     * 获取文件管理器，使用单例
     *
     * @param context 上下文信息
     * @return 文件管理器实例
     */
    public static MPFileManager getInstance(Context context) {
        // Double-checked locking is correct only because mInstance is volatile, which makes other
        // threads see a fully constructed manager. On later calls the context argument is ignored.
        if (mInstance == null) {
            synchronized (MPFileManager.class) {
                if (mInstance == null) {
                    mInstance = new MPFileManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取最大下载文件数
     *
     * @return 最大下载文件数
     */
    public int getMaxFileTaskSize() {
        mRLock.lock();
        try {
            return mMaxFileTaskSize;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 设置获取最大下载数
     *
     * @param maxFileTaskSize 最大下载数
     */
    public void setMaxFileTaskSize(int maxFileTaskSize) {
        mWLock.lock();
        try {
            // Zero or negative throws IllegalArgumentException inside the try, so finally still
            // releases the lock. Lowering the limit stops no running task; it affects only the
            // admission check in startTask and the refill checks in stopTask and finishTask.
            if (maxFileTaskSize > 0) {
                mMaxFileTaskSize = maxFileTaskSize;
            } else {
                throw new IllegalArgumentException("maxFileTaskSize <= 0");
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 获取下载服务器地址
     *
     * @return 下载服务器地址
     */
    public String getDownloadServiceUrl() {
        mRLock.lock();
        try {
            return mDownloadServiceUrl;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 设置下载服务器地址
     *
     * @param downloadServiceUrl 下载服务器地址
     */
    public void setDownloadServiceUrl(String downloadServiceUrl) {
        mWLock.lock();
        try {
            mDownloadServiceUrl = downloadServiceUrl;

            SharedPreferences.Editor editor = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_CONFIG_DOWNLOAD_URL, downloadServiceUrl);
            // commit writes synchronously while the write lock is held, so readers of the manager
            // wait for the disk write. Per SharedPreferences.Editor, putting null removes the key,
            // so the next process starts with a null URL.
            editor.commit();
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 获取上传服务器地址
     *
     * @return 上传服务器地址
     */
    public String getUploadServiceUrl() {
        mRLock.lock();
        try {
            return mUploadServiceUrl;
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 设置上传路径
     *
     * @param uploadServiceUrl 上传路径
     */
    public void setUploadServiceUrl(String uploadServiceUrl) {
        mWLock.lock();
        try {
            mUploadServiceUrl = uploadServiceUrl;

            SharedPreferences.Editor editor = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
            // Saved the same way as the download URL, including removal of the key for null.
            editor.putString(KEY_CONFIG_UPLOAD_URL, mUploadServiceUrl);
            editor.commit();
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 设置任务Handler.
     *
     * @param guid       文件唯一id
     * @param isDownload 是否是下载
     * @param handler    消息管理器
     */
    public void setHandler(String guid, boolean isDownload, Handler handler) {

        // 如果传递参数为非法值，则返回
        if (Util.isNullOrEmpty(guid)) {
            return;
        }

        mWLock.lock();
        try {
            FileKey fileKey = new FileKey(guid, isDownload);
            // Stored even when no task runs for the key, so a task started later by
            // startWaitingTask receives this Handler.
            mFileHandler.put(fileKey, handler);
            AbsFileAsyncTask<?, ?> task = mFileTasks.get(fileKey);
            if (task != null) {
                // A running task switches to the new Handler at once.
                task.setHandler(handler);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 移除已经设置的Handler
     *
     * @param guid       文件唯一id
     * @param isDownload 是否是下载
     */
    public void removeHandler(String guid, boolean isDownload) {

        // guid为空时直接返回
        if (Util.isNullOrEmpty(guid)) {
            return;
        }

        mWLock.lock();
        try {
            FileKey fileKey = new FileKey(guid, isDownload);
            mFileHandler.remove(fileKey);
            AbsFileAsyncTask<?, ?> task = mFileTasks.get(fileKey);
            if (task != null) {
                // The task keeps running with no Handler, and because the map entry is gone, a
                // task later started by startWaitingTask for this key also gets null.
                task.setHandler(null);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 是否包含文件任务键
     *
     * @param guid       文件唯一id
     * @param isDownload 是否是下载
     * @return true: 已存在; false: 不存在
     */
    public boolean containsTask(String guid, boolean isDownload) {
        mRLock.lock();
        try {
            // True only for tasks in mFileTasks. A task queued as Waiting has a database row and
            // possibly a Handler entry, but no map entry, so this returns false for it.
            return mFileTasks.containsKey(new FileKey(guid, isDownload));
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 获取文件任务
     *
     * @param guid       文件唯一id
     * @param isDownload 是否是下载
     * @return 文件任务
     */
    public AbsFileAsyncTask<?, ?> getTask(String guid, boolean isDownload) {
        mRLock.lock();
        try {
            return mFileTasks.get(new FileKey(guid, isDownload));
        } finally {
            mRLock.unlock();
        }
    }

    /**
     * 创建并开始文件传输任务.
     *
     * @param item    需要传输的文件信息
     * @param handler 事件回调消息队列
     * @return 运行结果
     */
    public int startTask(FileTransferItem item, Handler handler) {

        // Checked before any state changes, so a call off the UI thread throws
        // IllegalThreadStateException and leaves nothing behind.
        if (!Util.isUiThread()) {
            throw new IllegalThreadStateException("Only run on the main thread.");
        }

        int bufferSize = item.getTransferBufferSize();
        // The item itself is corrected, e.g. 512 or 2097152 become 65536, and that corrected size
        // is what is inserted or compared with the stored row below.
        if (bufferSize < MIN_BLOCK_SIZE || bufferSize > MAX_BLOCK_SIZE) {
            bufferSize = DEFAULT_BLOCK_SIZE;
            item.setTransferBufferSize(DEFAULT_BLOCK_SIZE);
        }

        // 判断该任务是否是下载
        final boolean isDownload = item.isDownload();
        final String filePath = item.getFilePath();
        Log.d(TAG, "filePath: " + filePath);
        if (isDownload) {
            if (!FileUtil.checkSDCard()) {// 未插SD卡
                // Without external storage, a download is still allowed when its target lies under
                // the app's own data directory; the prefix test ignores case.
                if (!filePath.toLowerCase().startsWith(
                        mApp.getApplicationInfo().dataDir.toLowerCase())){// 文件路径非系统data目录
                    // 下载失败，外部存储器没找到
                    Logger.w(TAG, "external storage not found: " + filePath);
                    return FileRespondCode.DOWNLOAD_ERROR_NOT_FOUND_EXTERNAL_STORAGE;
                }
            }
        } else {
            // An upload source that is missing, is a directory or has length 0 is refused before
            // the database is touched, so no row is inserted for it.
            final File file = new File(filePath);
            if (!file.exists()) {
                // 不存在
                Logger.w(TAG, "file not found: " + filePath);
                return FileRespondCode.UPLOAD_ERROR_FILE_NOT_FOUND;
            } else if (!file.isFile()) {
                // 是文件夹
                Logger.w(TAG, "it is not a file : " + filePath);
                return FileRespondCode.UPLOAD_ERROR_NOT_FILE;
            } else if (file.length() == 0) {
                // 文件为空
                Logger.w(TAG, "file length is 0: " + filePath);
                return FileRespondCode.UPLOAD_ERROR_FILE_SIZE_IS_ZERO;
            }
        }

        // The database lookup, insert and map updates happen under one write lock, so they change
        // together relative to stopTask, finishTask and the other locked methods.
        mWLock.lock();
        try {
            // 生成任务Key
            String guid = item.getGuid();
            FileKey fileKey = new FileKey(guid, isDownload);
            // 查询此任务是否已经存在数据库
            FileTransferItem query = mMPFileTransferDbHelper.getFileTransferItem(guid, isDownload);
            // For a known guid the stored row replaces the caller's item, so saved progress is
            // kept and the caller's other settings are ignored. Only the buffer size must match; a
            // mismatch throws IllegalArgumentException and finally still releases the lock.
            if (query == null) {// 新建文件任务
                mMPFileTransferDbHelper.insert(item);
            } else {// 任务已存在，使用数据库中的记录
                if (query.getTransferBufferSize() != bufferSize) {
                    throw new IllegalArgumentException("Transfer buffer size has been changed in other operation.");
                }
                item = query;
            }

            // Cases: a key already in mFileTasks or a Running row gives ERROR_TASK_DUPLICATE, a
            // Waiting row gives ERROR_TASK_WAITING, and any other status such as Paused or Default
            // is started or queued.
            FileTaskStatus status = item.getTaskStatus();
            // 任务是否已经执行
            if (!mFileTasks.containsKey(fileKey) && status != FileTaskStatus.Running) {

                // 任务已在等待中
                if (status == FileTaskStatus.Waiting) {
                    Logger.i(TAG, "Task is waitting, " + fileKey);
                    return FileRespondCode.ERROR_TASK_WAITING;
                }

                // 任务未开始，且非Running状态，进入等待列队
                if (mFileTasks.size() >= mMaxFileTaskSize) {
                    // With the default limit 5 and five tasks running, a sixth call ends here.
                    // Only the database row becomes Waiting and the Handler is remembered; no task
                    // object exists until startWaitingTask creates one.
                    Logger.i(TAG, "已达到最大任务数" + mMaxFileTaskSize);
                    // 更新任务状态，等待中
                    mMPFileTransferDbHelper.update(item.getGuid(), item.isDownload(), FileTaskStatus.Waiting);

                    // 添加Handler
                    mFileHandler.put(fileKey, handler);
                    return FileRespondCode.WAITING;
                }

                // 通过参数执行异步操作
                AbsFileAsyncTask<?, ?> task;
                if (isDownload) {
                    // item may be the database copy here, not the object the caller passed.
                    task = new FileDownloadHttpTask(mApp, item);
                } else {
                    task = new FileUploadHttpTask(mApp, item);
                }
                // The task is put into mFileTasks after it is handed to the pool, but the write
                // lock is held until return, so other locked calls see the entry only once it is
                // stored.
                task.setHandler(handler);
                // 执行任务
                AsyncTaskUtil.execute(task, FILE_THREAD_POOL_EXECUTOR);
                // 以HashMap的方式保存此任务
                mFileTasks.put(fileKey, task);
                // 保存Handler
                mFileHandler.put(fileKey, handler);
                return FileRespondCode.SUCCESS;
            }

            // Also reached for a Running row with no live task, which the constructor and
            // stopAllTask turn into Paused.
            Logger.i(TAG, "Task exist, " + fileKey);
            return FileRespondCode.ERROR_TASK_DUPLICATE;

        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 停止文件传输任务
     *
     * @param guid       文件唯一id
     * @param isDownload 是否是下载
     */
    public void stopTask(String guid, boolean isDownload) {
        mWLock.lock();
        try {
            FileKey fileKey = new FileKey(guid, isDownload);
            AbsFileAsyncTask<?, ?> task = mFileTasks.get(fileKey);
            if (task != null) {
                // stop is skipped for a task that already reports itself stopped, but its key and
                // Handler are removed either way.
                if (!task.isStopped()) {
                    task.stop();
                }

                mFileTasks.remove(fileKey);
                mFileHandler.remove(fileKey);
            }

            // 更新任务状态
            mMPFileTransferDbHelper.update(guid, isDownload, FileTaskStatus.Paused);

            // With limit 5 and five running, stopping one leaves 4 < 5, so one Waiting row starts
            // and the count returns to 5.
            if (mFileTasks.size() < mMaxFileTaskSize) {
                startWaitingTask();
            }
        } finally {

            mWLock.unlock();
        }
    }

    /**
     * 结束文件传输任务.
     *
     * @param guid       文件唯一标识码
     * @param isDownload 是否是下载
     */
    public void finishTask(String guid, boolean isDownload) {
        // Unlike stopTask, this neither stops the task nor changes its database status; it only
        // frees the slot for a waiting task.
        if (!Util.isUiThread()) {
            throw new IllegalThreadStateException("Only run on the main thread.");
        }
        mWLock.lock();
        try {
            FileKey fileKey = new FileKey(guid, isDownload);
            // An unknown key is only logged, so finishing the same key twice does not start a
            // second waiting task.
            if (!mFileTasks.containsKey(fileKey)) {
                Logger.w(TAG, "'fileKey' does not exist, " + fileKey);
                return;
            }

            mFileTasks.remove(fileKey);
            mFileHandler.remove(fileKey);

            if (mFileTasks.size() < mMaxFileTaskSize) {
                startWaitingTask();
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 结束所有文件传送任务
     */
    public void stopAllTask() {
        mWLock.lock();
        try {
            // mFileHandler is left as it is. No waiting task is started afterwards, because the
            // Waiting rows are paused as well.
            for (AbsFileAsyncTask<?, ?> task : mFileTasks.values()) {
                if (task == null || task.isStopped()) {
                    continue;
                }
                task.stop();
            }
            mFileTasks.clear();

            // 将执行和等待状态的任务更新为暂停状态
            List<FileTransferItem> fileTransferItemList = mMPFileTransferDbHelper.getFileTransferItemList(
                    new FileTaskStatus[] {FileTaskStatus.Running, FileTaskStatus.Waiting}, null, -1, -1);
            for (FileTransferItem fileTransferItem : fileTransferItemList) {
                // 更新任务状态
                mMPFileTransferDbHelper.update(fileTransferItem.getGuid(), fileTransferItem.isDownload(),
                        FileTaskStatus.Paused);
            }
        } finally {
            mWLock.unlock();
        }
    }

    /**
     * 一个任务已经停止,查询出一个等待的任务进行执行.
     */
    private void startWaitingTask() {
        // 取出一个等待的文件任务
        List<FileTransferItem> fileTransferItemList = mMPFileTransferDbHelper.getFileTransferItemList(
                new FileTaskStatus[] {FileTaskStatus.Waiting}, null, 0, 1);
        // Must run with the write lock held, as it is in stopTask and finishTask, because it reads
        // mFileHandler and writes mFileTasks without locking. The query asks for at most one
        // Waiting row; if more come back, the error is logged and only the first is used.
        if (fileTransferItemList != null && !fileTransferItemList.isEmpty()) {
            if (fileTransferItemList.size() > 1) {
                Log.e(TAG, "finishTask: fileTransferItemList error.");
            }
            // 生成任务Key
            FileTransferItem item = fileTransferItemList.get(0);
            // Rebuilt from the row's guid and direction, so it equals the key under which
            // startTask or setHandler stored the Handler; if none was stored, the task gets null.
            FileKey newFileKey = new FileKey(item.getGuid(), item.isDownload());

            // 根据任务类型执行不同的任务
            AbsFileAsyncTask<?, ?> task;
            if (item.isDownload()) {
                task = new FileDownloadHttpTask(mApp, item);
            } else {
                task = new FileUploadHttpTask(mApp, item);
            }
            // 设置Handler
            task.setHandler(mFileHandler.get(newFileKey));
            // 执行任务
            AsyncTaskUtil.execute(task, FILE_THREAD_POOL_EXECUTOR);
            // 以HashMap的方式保存此任务
            mFileTasks.put(newFileKey, task);
        }
    }
}
