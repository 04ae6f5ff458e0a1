/*
 * File-system helpers for external storage state, directory creation, parent paths and recursive
 * deletion.
 */
package com.lorrirex.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /** 外部存储(SD卡)是否可读写 */
    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** 目录已存在或创建成功时返回true */
    public static boolean createDirectory(File directory) {
        // mkdirs also creates missing parents; it returns false when a plain file already sits at
        // that path.
        return directory.isDirectory() || directory.mkdirs();
    }

    /** 应用的外部存储目录; 没有外部存储时为应用的files目录 */
    public static String getAppExternalStorageDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    public static String getParentPath(String path) {
        // Returns null when the path has no parent part, as with "a.txt".
        return new File(path).getParent();
    }

    /** 删除文件, 或连同内容删除目录 */
    public static boolean deleteFileOrDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable directory, so the recursion stops
        // there. Failures among the children are ignored; only the final delete sets the result,
        // which is false if anything was left behind.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
