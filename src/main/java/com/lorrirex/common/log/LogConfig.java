package com.lorrirex.common.log;

import java.io.File;

/**
 * 日志配置
 */
public class LogConfig {

    /**
     * SD卡日志目录: %1$s SD卡目录, %2$s 应用名称, %3$s 设备名称; 不以 %1$s 开头时按固定路径使用
     */
    public static String DIR_PATH = "%1$s" + File.separator + "%2$s" + File.separator + "log"
            + File.separator + "%3$s";

    /** 写入文件的最低级别 */
    public static LogLevel LOWEST_LEVEL = LogLevel.V;
}
