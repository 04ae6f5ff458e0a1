/*
 * Reads 16- and 32-bit integers from a byte array at an offset, in a chosen byte order.
 */
package com.lorrirex.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 字节与数字转换
 */
public class NumberConvert {

    /** data[offset..offset+1] 按字节序读出的short */
    public static short convertShort(byte[] data, int offset, ByteOrder order) {
        // An offset that leaves fewer than 2 bytes (4 for convertInt) makes wrap throw
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(data, offset, 2).order(order).getShort();
    }

    /** data[offset..offset+3] 按字节序读出的int */
    public static int convertInt(byte[] data, int offset, ByteOrder order) {
        return ByteBuffer.wrap(data, offset, 4).order(order).getInt();
    }
}
