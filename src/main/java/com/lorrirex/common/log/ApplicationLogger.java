/*
 * Asynchronous logger: save mirrors each message to logcat, then, while the logger runs, filters
 * it by level and tag and queues it. A background thread started by start first uploads the
 * current log file to a server. After that it drains the queue once a second and appends each
 * batch through the inherited dump(String). When the server confirms the upload, deleteLogFile
 * strips the uploaded bytes from that file but keeps anything appended since. stop ends the thread
 * and flushes what is still queued; the running flag is volatile because save, stop and the thread
 * read it from different threads.
 */
package com.lorrirex.common.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.okhttp.HttpConst;
import com.lorrirex.common.okhttp.MediaTypes;
import com.lorrirex.common.okhttp.OkHttp;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ApplicationLogger extends AbstractLogger {

    private final static String TAG = ApplicationLogger.class.getSimpleName();

    private final static String LOG_THREAD_NAME = ApplicationLogger.class.getSimpleName() + ".Thread";

    /**
     * Milliseconds the thread sleeps between drains, so a message can wait about this long in the
     * queue.
     */
    private final static int LOG_THREAD_INTERVAL = 1000;

    /**
     * At most 500 messages can wait in the queue. save waits up to LOG_QUEUE_TIMEOUT ms for space;
     * if none frees up, offer returns false and the message is dropped.
     */
    private final static int LOG_QUEUE_CAPACITY = 500;

    private final static int LOG_QUEUE_TIMEOUT = 100;

    private volatile boolean mIsRunning = false;

    private Thread mLogThread;

    private ArrayBlockingQueue<LogMsg> mLogQueue;

    /** The file getLog read for the upload, and its length then. */
    private File mUploadFile;

    /**
     * Number of bytes the upload covered; deleteLogFile keeps everything after this offset.
     */
    private long mUploadLength;

    protected ApplicationLogger(String moduleName) {
        super(moduleName);
        mIsRunning = false;
        mLogQueue = new ArrayBlockingQueue<>(LOG_QUEUE_CAPACITY);
    }

    /**
     * A second call while running returns true without starting another thread. If the base setup
     * fails, the flag is cleared and false is returned.
     */
    @Override
    protected boolean start(final Context context) {
        if (mIsRunning) {
            return true;
        }
        mIsRunning = true;
        if (!super.start(context)) {
            mIsRunning = false;
            return false;
        }
        mLogThread = new Thread(LOG_THREAD_NAME) {

            @Override
            public void run() {
                super.run();
                // The upload runs once per start, before the first drain.
                uploadLog(context);
                StringBuilder builder = new StringBuilder();
                List<LogMsg> logMsgList = new ArrayList<>();
                // Runs until stop clears the flag or interrupts the thread. Catching the
                // InterruptedException clears the interrupt status, so after an interrupt the loop
                // ends through the flag, which stop clears before interrupting.
                while (mIsRunning && !isInterrupted()) {
                    dump(logMsgList, builder);
                    try {
                        Thread.sleep(LOG_THREAD_INTERVAL);
                    } catch (InterruptedException e) {
                        android.util.Log.v(TAG, "Log thread is interrupted.", e);
                    }
                }
            }
        };
        mLogThread.start();
        return true;
    }

    /**
     * Posts the current log text as a URL-encoded form together with version, token, IP and user
     * fields, using "unknown" for any empty value. The call is asynchronous, and deleteLogFile
     * runs on the callback thread.
     */
    private void uploadLog(Context context) {
        String logMsg = getLog();
        // The upload needs the context for the version, token and user; without one it is skipped.
        if (TextUtils.isEmpty(logMsg) || context == null) {
            return;
        }
        ServiceConfig config = ServiceConfig.getInstance(context);
        Map<String, String> map = new HashMap<>();
        map.put("ver", Util.getAppVersionName(context));
        String token = config.getmToken();
        map.put("token", TextUtils.isEmpty(token) ? "unknown" : token);
        map.put("projectId", "MP2.1");
        map.put("serviceUrl", "mp/log/run/add.do");
        map.put("msg", logMsg);
        map.put("type", "0");
        map.put("browser", "9");
        String ip = getHostIP();
        map.put("ip", TextUtils.isEmpty(ip) ? "unknown" : ip);
        map.put("platType", "1");
        String userId = config.getUserId();
        map.put("userId", TextUtils.isEmpty(userId) ? "unknown" : userId);
        String userName = config.getUserName();
        map.put("userName", TextUtils.isEmpty(userName) ? "unknown" : userName);
        android.util.Log.i(TAG, "upload log, " + "userName: " + userName + ", userId: " + userId);
        String json = Util.urlEncode(map);
        String url = HttpConst.uploadLogUrl();
        android.util.Log.i(TAG, "upload log, url: " + url);
        Call request = OkHttp.newPostCall(url, RequestBody.create(MediaTypes.URL_ENCODED
                .getType(), json));
        request.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.e(TAG, "upload log failed");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.getString("result"))) {
                        android.util.Log.i(TAG, "upload log success");
                        // The server reports success with result "1"; only then is the uploaded
                        // part of the log file deleted, and any other value keeps it.
                        deleteLogFile();
                    }
                } catch (JSONException e) {
                    android.util.Log.e(TAG, "upload log failed");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For each interface, takes the first IPv4 address other than 127.0.0.1. The break leaves only
     * the inner loop, so a later interface overwrites an earlier match and the result comes from
     * the last interface that has one. Returns null if there is none or if a SocketException
     * occurs.
     */
    private static String getHostIP() {
        String hostIP = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;
                    }
                    String ip = ia.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                        hostIP = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIP;
    }

    /**
     * Reads the whole current log file into one string and records the file and its length for
     * deleteLogFile. Returns an empty string when the file is missing or an IOException occurs;
     * getLatestLogFile also creates the file if it is absent.
     */
    private String getLog() {
        StringBuilder builder = new StringBuilder();
        try {
            File file;
            if (FileUtil.checkSDCard()) {
                file = new File(getSDCardLogDirPath());
            } else {
                file = new File(getAppLogDirPath());
            }
            // getLatestLogFile returns null when the directory cannot be created, which is why it
            // is checked.
            File latestFile = getLatestLogFile(file.getPath());
            if (!file.exists() || latestFile == null || !latestFile.exists()) {
                return builder.toString();
            }
            mUploadFile = latestFile;
            mUploadLength = latestFile.length();
            BufferedReader reader = new BufferedReader(new FileReader(latestFile));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Removes what was uploaded: the file getLog read, up to the length it had then. Messages
     * written to it since are kept; dump(String) holds the same lock, so none is written meanwhile.
     */
    private synchronized void deleteLogFile() {
        File file;
        if (FileUtil.checkSDCard()) {
            file = new File(getSDCardLogDirPath());
        } else {
            file = new File(getAppLogDirPath());
        }
        try {
            File latestFile = mUploadFile;
            if (!file.exists() || latestFile == null || !latestFile.exists()) {
                return;
            }
            RandomAccessFile raf = new RandomAccessFile(latestFile, "rw");
            try {
                // Moves the unsent tail to the front. Example: the file is now 1500 bytes and the
                // upload covered 1000, so the last 500 bytes are read, written at offset 0 and the
                // file is truncated to 500. If the file has shrunk below the uploaded length, rest
                // is empty and the file is emptied.
                byte[] rest = new byte[(int) Math.max(0, raf.length() - mUploadLength)];
                raf.seek(Math.min(mUploadLength, raf.length()));
                raf.readFully(rest);
                raf.seek(0);
                raf.write(rest);
                raf.setLength(rest.length);
            } finally {
                raf.close();
            }
            // An empty file after the shift means nothing new was written since the upload, so the
            // file is deleted.
            if (latestFile.length() == 0) {
                android.util.Log.i(TAG, "delete log file " + (latestFile.delete() ? "success" : "failed"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so save stops queuing, interrupts the thread, then drains whatever
     * remains on the calling thread using a fresh list and builder.
     */
    @Override
    protected void stop() {
        super.stop();
        mIsRunning = false;
        if (mLogThread != null) {
            mLogThread.interrupt();
            mLogThread = null;
        }
        dump(null, null);
    }

    /**
     * Mirrors to logcat whenever isDebug holds, even while stopped. A message is queued only while
     * running, when its level is at or above LogConfig.LOWEST_LEVEL and its tag passes the filter.
     */
    @Override
    protected void save(LogLevel logLevel, String tag, String msg) {
        if (isDebug()) {
            print(logLevel, tag, msg);
        }
        if (!mIsRunning) {
            return;
        }
        if (logLevel.getValue() < LogConfig.LOWEST_LEVEL.getValue() || !checkTag(tag)) {
            return;
        }
        try {
            mLogQueue.offer(new LogMsg(new Date(), logLevel, tag, msg), LOG_QUEUE_TIMEOUT,
                    TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            android.util.Log.e(TAG, "Failed to save the log. LogQueue size: " + mLogQueue.size(), e);
        }
    }

    /**
     * Reuses the caller's list and builder when given, clearing them first, and otherwise makes
     * new ones. drainTo takes everything queued at that moment without blocking. The messages are
     * joined and written in a single dump(String) call, which falls back to logcat on IOException.
     */
    private void dump(List<LogMsg> logMsgList, StringBuilder builder) {
        if (logMsgList == null) {
            logMsgList = new ArrayList<>();
        } else {
            logMsgList.clear();
        }
        if (builder == null) {
            builder = new StringBuilder();
        } else {
            builder.delete(0, builder.length());
        }
        mLogQueue.drainTo(logMsgList);
        if (logMsgList.size() > 0) {
            for (LogMsg logMsg : logMsgList) {
                if (logMsg != null) {
                    builder.append(logMsg.toString());
                }
            }
            int length = builder.length();
            if (length > 0) {
                String msg = builder.toString();
                try {
                    dump(msg);
                } catch (IOException e) {
                    android.util.Log.i(TAG, msg);
                    android.util.Log.e(TAG, "Failed to dump msg.", e);
                }
                builder.delete(0, length);
            }
            logMsgList.clear();
        }
    }

    /**
     * One queued entry, timestamped when save was called rather than when it is written to the
     * file.
     */
    class LogMsg {
        private Date mTime;

        private LogLevel mLevel;

        private String mTag;

        private String mMsg;

        public LogMsg(Date time, LogLevel level, String tag, String msg) {
            mTime = time;
            mLevel = level;
            mTag = tag;
            mMsg = msg;
        }

        @Override
        public String toString() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return String.format("%1$s %2$s/%3$s %4$s\n", format.format(mTime),
                    mLevel.name(), mTag, mMsg);
        }
    }
}
