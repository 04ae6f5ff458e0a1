package com.lorrirex.common.log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the log names AbstractLogger writes: yyyyMMdd_NNN.log, the number zero-padded to at
 * least three digits (up to 999999999).
 */
class LogFileNameFilter implements FilenameFilter {

    private static final Pattern NAME = Pattern.compile("\\d{8}_\\d{3,9}\\.log", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean accept(File dir, String filename) {
        return NAME.matcher(filename).matches();
    }
}
