/*
 * Wraps a byte array as a ZIP archive, held in memory, with a single entry.
 */
package com.lorrirex.common.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP 压缩
 */
public class ZipUtil {

    /** 把数据压缩成只有一项("data")的ZIP */
    public static byte[] zipBuffer(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        try {
            zip.putNextEntry(new ZipEntry("data"));
            zip.write(data);
            zip.closeEntry();
        } finally {
            // Closing writes the archive's central directory; bytes taken from out before this
            // would lack it.
            zip.close();
        }
        return out.toByteArray();
    }
}
