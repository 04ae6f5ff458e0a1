/*
 * Base logger in which every level method (v, d, i, w, e, wtf) feeds the abstract save, while the
 * class supplies file helpers for subclasses. start prepares the log directories on the SD card
 * and/or in the app's data directory and prunes them. dump appends text to the current log file,
 * which getLatestLogFile chooses from files named yyyyMMdd_NNN.log. The current file's date and
 * counter, and a sorted list of known files, are cached in fields on the first lookup. They
 * advance when a file passes 1 MB or the day changes. start must run before dump, because the
 * directory paths depend on the context and names it sets.
 */
package com.lorrirex.common.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class AbstractLogger implements ILogger {

    private final static String TAG = AbstractLogger.class.getName();

    private String mModuleName;

    private Context mContext;

    private String mAppName;

    private String mDeviceName;

    private LogTagFilter mTagFilter;

    private LogFileNameFilter mFileNameFilter;

    /**
     * -1 means the counter has not yet been read from disk; getCurLogFileInfo only loads it while
     * it is still -1.
     */
    private int mFileCount = -1;

    /**
     * Day of the current log file; it stays null until getCurLogFileInfo sets it on the first
     * lookup.
     */
    private Date mFileDate = null;

    private DecimalFormat mFileCountFormat;

    /**
     * Name-sorted list of log files, loaded once on the first lookup; rollovers append to it, and
     * beyond 50 entries the oldest is removed and deleted.
     */
    private List<File> mSortedLogFiles = null;

    private Comparator<File> mFileComparator;

    protected AbstractLogger(String moduleName) {
        mModuleName = moduleName;
        mTagFilter = new LogTagFilter();
        mFileNameFilter = new LogFileNameFilter();
        // Builds the pattern "000", so counters are zero-padded to at least three digits: 7
        // becomes "007", while 1234 stays "1234".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            builder.append('0');
        }
        mFileCountFormat = new DecimalFormat(builder.toString());
        // Nulls sort first, then names compare case-insensitively; because names begin with
        // yyyyMMdd and a padded counter, this puts files oldest first as long as counters stay
        // within three digits.
        mFileComparator = new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                } else {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            }
        };
    }

    /**
     * Each level method forwards to save. The Object overloads use String.valueOf, so a null
     * message becomes "null", and the Throwable overloads append the stack trace through concat.
     */
    @Override
    public void v(String tag, String msg) {
        save(LogLevel.V, tag, msg);
    }

    @Override
    public void v(String tag, Object msg) {
        save(LogLevel.V, tag, String.valueOf(msg));
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        save(LogLevel.V, tag, concat(msg, tr));
    }

    @Override
    public void v(String tag, Object msg, Throwable tr) {
        save(LogLevel.V, tag, concat(String.valueOf(msg), tr));
    }

    @Override
    public void d(String tag, String msg) {
        save(LogLevel.D, tag, msg);
    }

    @Override
    public void d(String tag, Object msg) {
        save(LogLevel.D, tag, String.valueOf(msg));
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        save(LogLevel.D, tag, concat(msg, tr));
    }

    @Override
    public void d(String tag, Object msg, Throwable tr) {
        save(LogLevel.D, tag, concat(String.valueOf(msg), tr));
    }

    @Override
    public void i(String tag, String msg) {
        save(LogLevel.I, tag, msg);
    }

    @Override
    public void i(String tag, Object msg) {
        save(LogLevel.I, tag, String.valueOf(msg));
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        save(LogLevel.I, tag, concat(msg, tr));
    }

    @Override
    public void i(String tag, Object msg, Throwable tr) {
        save(LogLevel.I, tag, concat(String.valueOf(msg), tr));
    }

    @Override
    public void w(String tag, String msg) {
        save(LogLevel.W, tag, msg);
    }

    @Override
    public void w(String tag, Object msg) {
        save(LogLevel.W, tag, String.valueOf(msg));
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        save(LogLevel.W, tag, concat(msg, tr));
    }

    @Override
    public void w(String tag, Object msg, Throwable tr) {
        save(LogLevel.W, tag, concat(String.valueOf(msg), tr));
    }

    @Override
    public void e(String tag, String msg) {
        save(LogLevel.E, tag, msg);
    }

    @Override
    public void e(String tag, Object msg) {
        save(LogLevel.E, tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        save(LogLevel.E, tag, concat(msg, tr));
    }

    @Override
    public void e(String tag, Object msg, Throwable tr) {
        save(LogLevel.E, tag, concat(String.valueOf(msg), tr));
    }

    @Override
    public void wtf(String tag, String msg) {
        save(LogLevel.F, tag, msg);
    }

    @Override
    public void wtf(String tag, Object msg) {
        save(LogLevel.F, tag, String.valueOf(msg));
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        save(LogLevel.F, tag, concat(msg, tr));
    }

    @Override
    public void wtf(String tag, Object msg, Throwable tr) {
        save(LogLevel.F, tag, concat(String.valueOf(msg), tr));
    }

    public String getModuleName() {
        return mModuleName;
    }

    /**
     * Returns false only when there is neither a context nor an SD card. The application context
     * must be a BaseApplication, or the cast throws ClassCastException.
     */
    protected boolean start(Context context) {
        mContext = context;
        if (mContext == null && !FileUtil.checkSDCard()) {
            return false;
        }
        // Without a context (an SD card exists) the app and device names stay null.
        if (mContext != null) {
            BaseApplication app = (BaseApplication) mContext.getApplicationContext();
            mAppName = app.getName();
            mDeviceName = app.getDeviceType().getName();
        }
        File file;
        // Each available location has its directory created and its stale files pruned; when both
        // an SD card and a context are present, both locations are prepared.
        if (FileUtil.checkSDCard()) {
            file = new File(getSDCardLogDirPath());
            if (createLogDirectory(file)) {
                deleteUselessLogFiles(file);
            }
        }
        if (mContext != null) {
            file = new File(getAppLogDirPath());
            if (createLogDirectory(file)) {
                deleteUselessLogFiles(file);
            }
        }
        return true;
    }

    protected void stop() {
    }

    protected boolean isDebug() {
        return true;
    }

    protected boolean checkTag(String tag) {
        return mTagFilter.accept(tag);
    }

    protected abstract void save(LogLevel logLevel, String tag, String msg);

    /**
     * Appends msg in UTF-8 to the current log file, preferring the SD card directory, and falls
     * back to logcat when there is neither an SD card nor a context. Synchronized, so writes and
     * the file bookkeeping happen one caller at a time.
     */
    protected synchronized void dump(String msg) throws IOException {
        if (!FileUtil.checkSDCard() && mContext == null) {
            android.util.Log.i(TAG, msg);
            return;
        }
        File file;
        if (FileUtil.checkSDCard()) {
            file = getLatestLogFile(getSDCardLogDirPath());
        } else {
            file = getLatestLogFile(getAppLogDirPath());
        }
        BufferedWriter writer = null;
        try {
            // The file is opened in append mode on every call and closed in finally. If
            // getLatestLogFile returned null, the stream constructor throws, and the catch logs
            // that failure.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),
                    "UTF-8"));
            writer.write(msg);
        } catch (Exception e) {
            android.util.Log.e(TAG, "Failed to write msg: " + msg, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Failed to close the BufferedWriter.", e);
                }
            }
        }
    }

    /**
     * Mirrors the message to logcat at the matching level and ignores a null level; F maps to
     * Log.wtf, which needs the Froyo API level.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void print(LogLevel logLevel, String tag, String msg) {
        if (logLevel == null) {
            return;
        }
        switch (logLevel) {
            case V:
                android.util.Log.v(tag, msg);
                break;
            case D:
                android.util.Log.d(tag, msg);
                break;
            case I:
                android.util.Log.i(tag, msg);
                break;
            case W:
                android.util.Log.w(tag, msg);
                break;
            case E:
                android.util.Log.e(tag, msg);
                break;
            case F:
                android.util.Log.wtf(tag, msg);
                break;
        }
    }

    /**
     * When LogConfig.DIR_PATH begins with the %1$s placeholder, it is used as a format filled in
     * order with the SD card dir, the app name and the device name (the names are null if start
     * ran without a context). Otherwise DIR_PATH is used as a fixed path.
     */
    protected String getSDCardLogDirPath() {
        if (LogConfig.DIR_PATH.startsWith("%1$s")) {
            return String.format(LogConfig.DIR_PATH, FileUtil.getSDCardDir(), mAppName,
                    mDeviceName);
        } else {
            return LogConfig.DIR_PATH;
        }
    }

    /**
     * Requires the non-null context that start stores.
     */
    protected String getAppLogDirPath() {
        return mContext.getApplicationInfo().dataDir + File.separator + "log";
    }

    /**
     * Makes sure the directory exists, then picks the current file and creates it if it is
     * missing; returns null only if the directory cannot be created.
     */
    protected synchronized File getLatestLogFile(String dirPath) throws IOException {
        File file = new File(dirPath);
        if (!createLogDirectory(file)) {
            return null;
        }
        final File latestFile = getLatestLogFile(file, new Date());
        if (!latestFile.exists()) {
            latestFile.createNewFile();
        }
        return latestFile;
    }

    /**
     * On first use, loads the sorted list and reads the current date and counter from the last
     * file's name. Example: with counter 3 and a full 1 MB _003.log, the counter moves to 4 and
     * gives _004.log; that file does not exist, so its length of 0 ends the loop.
     */
    private File getLatestLogFile(File directory, Date date) {
        if (directory == null || !directory.isDirectory()) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        if (mSortedLogFiles == null) {
            mSortedLogFiles = getSortedLogFiles(directory);
            getCurLogFileInfo(date, dateFormat);
        }
        File result;
        String parentPath = directory.getPath() + File.separator;
        String newDateStr = dateFormat.format(date);
        String curDateStr;
        // Compares formatted day strings, so a later time on the same day keeps the current file.
        // A new day removes expired files and restarts the counter at 1.
        if (newDateStr.compareToIgnoreCase(curDateStr = dateFormat.format(mFileDate)) != 0) {
            deleteExpiredLogFiles();
            mFileCount = 1;
            mFileDate = date;
            curDateStr = newDateStr;
        }
        result = new File(parentPath + curDateStr + "_"
                + mFileCountFormat.format(mFileCount) + ".log");
        // Roll over to the next numbered file once the current one reaches 1 MB
        while (result.length() >= 1048576L) {
            // Wraps back to 1 after 999999999 instead of overflowing int.
            mFileCount = mFileCount == 999999999 ? 1 : mFileCount + 1;
            result = new File(parentPath + curDateStr + "_"
                    + mFileCountFormat.format(mFileCount) + ".log");
            // The new file is tracked; once more than 50 files are tracked, the first (oldest) one
            // is removed from the list and deleted from disk.
            mSortedLogFiles.add(result);
            if (mSortedLogFiles.size() > 50) {
                mSortedLogFiles.remove(0).delete();
            }
        }
        return result;
    }

    /**
     * Lists only the files that mFileNameFilter accepts, sorted by mFileComparator; returns an
     * empty list when the directory is missing or holds no such files.
     */
    private List<File> getSortedLogFiles(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return new ArrayList<>();
        }
        File[] files = directory.listFiles(mFileNameFilter);
        if (files == null || files.length == 0) {
            return new ArrayList<>();
        }
        Arrays.sort(files, mFileComparator);
        List<File> sortedFiles = new ArrayList<>();
        for (File file : files) {
            sortedFiles.add(file);
        }
        return sortedFiles;
    }

    /**
     * Does its work only while mFileCount is -1. With no files, it starts counter 1 on the given
     * date. Otherwise it splits the last sorted name at its final underscore: D_012.log gives date
     * part D, parsed as yyyyMMdd, and counter 12. A part that fails to parse falls back to the
     * given date or to 1.
     */
    private void getCurLogFileInfo(Date date, SimpleDateFormat dateFormat) {
        if (mFileCount != -1) {
            return;
        }
        String fileName;
        int index, count = mSortedLogFiles.size();
        if (count == 0) {
            mFileCount = 1;
            mFileDate = date;
        } else {
            File file = mSortedLogFiles.get(count - 1);
            fileName = file.getName().replace(".log", "");
            index = fileName.lastIndexOf("_");
            String fileDateStr = fileName.substring(0, index);
            try {
                mFileDate = dateFormat.parse(fileDateStr);
            } catch (ParseException e) {
                android.util.Log.e(TAG, "Failed to parse the file name.", e);
                mFileDate = date;
            }
            String fileCountStr = fileName.substring(index + 1);
            try {
                mFileCount = Integer.parseInt(fileCountStr);
            } catch (NumberFormatException e) {
                android.util.Log.e(TAG, "Failed to parse the file name.", e);
                mFileCount = 1;
            }
        }
    }

    /**
     * Deletes every tracked file that LogFileExpiredFilter accepts, both from disk and from the
     * cache. It loops over a copy so that removing from the cache during the loop is allowed.
     */
    private void deleteExpiredLogFiles() {
        if (mSortedLogFiles == null || mSortedLogFiles.isEmpty()) {
            return;
        }
        List<File> files = new ArrayList<>(mSortedLogFiles);
        LogFileExpiredFilter expiredFilter = new LogFileExpiredFilter();
        for (File file : files) {
            if (expiredFilter.accept(file.getParentFile(), file.getName())) {
                file.delete();
                mSortedLogFiles.remove(file);
            }
        }
    }

    /**
     * Deletes every directory entry that the name filter rejects or the expiry filter accepts,
     * then trims the remaining log files to 50.
     */
    private void deleteUselessLogFiles(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            String name;
            LogFileExpiredFilter expiredFilter = new LogFileExpiredFilter();
            for (File file : files) {
                name = file.getName();
                if (!mFileNameFilter.accept(directory, name) || expiredFilter.accept(directory, name)) {
                    file.delete();
                }
            }
            deleteExcessLogFiles(directory);
        }
    }

    /**
     * Keeps the last 50 files in comparator order and deletes the earlier ones; for example, with
     * 53 files the first 3 are deleted.
     */
    private void deleteExcessLogFiles(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles(mFileNameFilter);
        if (files == null || files.length <= 50) {
            return;
        }
        Arrays.sort(files, mFileComparator);
        int count = files.length - 50;
        for (int i = 0; i < count; i++) {
            files[i].delete();
        }
    }

    /**
     * A plain file sitting on the directory path is deleted first so the directory can be created;
     * the return value is that of FileUtil.createDirectory.
     */
    private boolean createLogDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        if (directory.isFile()) {
            directory.delete();
        }
        return FileUtil.createDirectory(directory);
    }

    /**
     * Adds a newline and the full stack trace only when tr is non-null; otherwise msg is returned
     * unchanged.
     */
    private String concat(String msg, Throwable tr) {
        return tr != null ? msg + "\n" + getStackTraceString(tr) : msg;
    }

    private String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "Throwable is null.";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }
}
