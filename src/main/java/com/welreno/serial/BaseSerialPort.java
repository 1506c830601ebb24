/*
 * Wraps a native serial port opened at a path and baud rate, offering byte writes and delivering
 * reads to the subclass's onDataReceived. open() must run before write, since it creates the
 * streams. It also starts the read thread, which feeds onDataReceived, and a write thread that is
 * left paused and, when running, sends getPollBytes every pollIntervalMs. close() interrupts both
 * threads and releases the port.
 */
package com.welreno.serial;

import com.printer.sdk.command.SerialPacket;
import com.szzk.serialport.SzzkSerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseSerialPort {

    // 路径
    private String portPath = "/dev/s3c2410_serial0";
    // 波特率
    private int baudRate = 9600;

    // 是否已打开
    private boolean open = false;

    // 串口 来自szzk
    private SzzkSerialPort serialPort;
    // InputStream
    InputStream inputStream;
    // OutputStream
    private OutputStream outputStream;

    // 读线程
    private ReadThread readThread;
    // 写线程
    private WriteThread writeThread;

    // 轮询指令
    private byte[] pollBytes = new byte[] { 0x30 };
    // 轮询的间隔，单位毫秒
    int pollIntervalMs = 500;

    /**
     * 默认的构造函数
     */
    public BaseSerialPort() {
        this("/dev/s3c2410_serial0", 9600);
    }

    /**
     * 带参数的构造函数
     */
    private BaseSerialPort(String portPath, int baudRate) {
        this.portPath = portPath;
        this.baudRate = baudRate;
    }

    /**
     * 打开串口
     *
     */
    public final void open() throws IOException {
        // 初始化串口
        serialPort = new SzzkSerialPort(new File(this.portPath), this.baudRate, 0);
        // 获取outputStream
        outputStream = serialPort.getOutputStream();
        // 获取inputStream
        inputStream = serialPort.getInputStream();
        // 读数据线程
        readThread = new ReadThread(this);
        readThread.start();
        // 写数据线程
        writeThread = new WriteThread(this);
        // 默认暂停写数据
        writeThread.pause();
        writeThread.start();

        // Set only after every step above succeeds; an exception from the native port leaves it
        // false.
        open = true;
    }

    /**
     * 关闭串口
     */
    public final void close() {
        // 中断读线程
        if (readThread != null) {
            // Interrupting flags the threads to stop; the read thread checks the flag between
            // reads and during its sleep.
            readThread.interrupt();
        }
        if (writeThread != null) {
            writeThread.interrupt();
        }
        // 释放串口
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        open = false;
    }

    /**
     * 数据接收———————————————由子类实现
     * 
     */
    protected abstract void onDataReceived(SerialPacket serialPacket);

    /**
     * 写数据
     */
    public final void write(byte[] data) {
        // Write errors are printed and swallowed, so callers get no failure signal.
        try {
            outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写数据
     *
     */
    public final void write(byte[] data, int start, int length) {
        try {
            outputStream.write(data, start, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置波特率
     *
     */
    public final boolean setBaudRate(int baudRate) {
        // Path and baud rate are read only by open(), so changes are refused, returning false,
        // while the port is open.
        if (open) {
            return false;
        }
        this.baudRate = baudRate;
        return true;
    }

    /**
     * 设置端口（/dev/下的）
     *
     */
    public final boolean setPortPath(String portPath) {
        if (open) {
            return false;
        }
        this.portPath = portPath;
        return true;
    }

    /**
     * 得到当前串口状态
     */
    public final boolean isOpen() {
        return open;
    }

    public final byte[] getPollBytes() {
        return pollBytes;
    }

}
