/*
 * Maps file task states to fixed int codes and back again.
 */
package com.lorrirex.common.file;

/**
 * 文件任务状态
 */
public enum FileTaskStatus {
    Default(0),
    Running(1),
    Waiting(2),
    Paused(3),
    Completed(4);

    private int mValue;

    private FileTaskStatus(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Unknown codes give Default.
     */
    public static FileTaskStatus valueOf(int value) {
        // Searches the five constants in order; an unmatched code such as 9 or -1 falls back to
        // Default instead of throwing.
        for (FileTaskStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return Default;
    }
}
