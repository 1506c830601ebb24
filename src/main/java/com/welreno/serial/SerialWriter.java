package com.welreno.serial;

/**
 * 向打印机发送数据：先查询序列号，打印机应答后 status 为 1
 *
 */
public final class SerialWriter {

    // 随机码
    public static int randomCode;
    // -1：打印机尚未应答序列号查询，1：已应答
    public static int status = -1;
    // 是否在等待序列号应答
    public static boolean waitingResponse = false;

    /**
     * 查询打印机序列号（GS I 68），应答交给 onResponse
     */
    public static void attach(BaseSerialPort port) {
        waitingResponse = true;
        port.write(new byte[] { 0x1d, 0x49, 0x44 });
    }

    /**
     * 打印机应答的序列号，如 "12 34 56 78 9A BC DE F0"
     */
    public static void onResponse(String sn, BaseSerialPort port) {
        status = 1;
    }

    /**
     * 发送小票数据
     */
    public static void sendPrintData(byte[] data, BaseSerialPort port) {
        port.write(data);
    }

    /**
     * 发送标签数据
     */
    public static void sendLabelData(byte[] data, BaseSerialPort port) {
        port.write(data);
    }
}
