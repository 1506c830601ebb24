/*
 * Keeps a copy of the first size bytes of a read buffer, and formats bytes as uppercase two-digit
 * hex separated by spaces.
 */
package com.printer.sdk.command;

import java.util.Arrays;

/**
 * 串口数据包
 *
 */
public final class SerialPacket {

    // 读取到的数据（副本）
    public final byte[] data;

    public SerialPacket(byte[] buff, int size) {
        data = Arrays.copyOf(buff, size);
    }

    /**
     * 字节转十六进制文本，如 "12 AB 00"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // On a byte, %02X prints negative values unsigned, so -1 gives FF.
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
