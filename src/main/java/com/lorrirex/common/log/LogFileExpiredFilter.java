/*
 * Accepts file names that sort, ignoring case, before a cutoff name built from the date keepDays
 * before a given day plus "_0.log", so listing a log directory with this filter picks out files
 * older than the kept window.
 */
package com.lorrirex.common.log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class LogFileExpiredFilter implements FilenameFilter {
    /** 需要被删除的日志文件名 */
    private String mExpiredFileName;

    /** 构造 */
    public LogFileExpiredFilter() {
        this(new Date(), 7);
    }
    /** 构造 */
    public LogFileExpiredFilter(int keepDays) {
        this(new Date(), keepDays);
    }
    /** 构造 */
    public LogFileExpiredFilter(Date today, int keepDays) {
        // 要删除的日志日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // A keepDays of zero or less falls back to the same 7 days as the no-argument constructor.
        calendar.add(Calendar.DAY_OF_MONTH, -1 * (keepDays <= 0 ? 7 : keepDays));
        Date expiredDate = calendar.getTime();
        // 生成过期文件名
        mExpiredFileName = new SimpleDateFormat("yyyyMMdd").format(expiredDate) + "_0.log";
    }

    @Override
    public boolean accept(File dir, String filename) {
        // 如果日志文件名小于要计算的日志文件名
        return filename.compareToIgnoreCase(mExpiredFileName) < 0;
    }
}
