/*
 * Compresses bytes into GZIP form and expands GZIP bytes back into a UTF-8 string, both wholly in
 * memory.
 */
package com.lorrirex.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩
 */
public class GZipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            // Closing finishes the deflater and writes the GZIP trailer, so the bytes are read
            // from out only after this.
            gzip.close();
        }
        return out.toByteArray();
    }

    /** 解压, 内容按UTF-8转成字符串 */
    public static String decompress(byte[] data) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            gzip.close();
        }
        // Decoded only after the whole stream is read, so a multi-byte character split across two
        // 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
