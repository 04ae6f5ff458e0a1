/*
 * Lets through only log entries with a non-null, non-empty tag.
 */
package com.lorrirex.common.log;

import com.lorrirex.common.util.Util;

/**
 * 日志标签过滤: 没有标签的日志不写入文件
 */
class LogTagFilter {

    public boolean accept(String tag) {
        return !Util.isNullOrEmpty(tag);
    }
}
