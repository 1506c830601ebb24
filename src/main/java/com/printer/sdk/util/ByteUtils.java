/*
 * Joins byte arrays in their array order into one new array; an empty input gives an empty array.
 */
package com.printer.sdk.util;

import java.io.ByteArrayOutputStream;

/**
 * 字节数组工具
 *
 */
public final class ByteUtils {

    /**
     * 按顺序拼接字节数组
     */
    public static byte[] concat(byte[][] arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            out.write(array, 0, array.length);
        }
        return out.toByteArray();
    }
}
