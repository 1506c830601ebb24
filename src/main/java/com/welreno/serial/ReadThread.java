/*
 * Polls the owner's input stream in a loop, reading up to 512 bytes at a time into a fresh buffer.
 * Each non-empty read goes to onDataReceived on this thread, followed by a 50 ms pause.
 */
package com.welreno.serial;

import com.printer.sdk.command.SerialPacket;

/**
 * 串口读线程
 *
 */
final class ReadThread extends Thread {

    private BaseSerialPort owner;

    ReadThread(BaseSerialPort owner) {
        super();
        this.owner = owner;
    }

    /**
     * 线程运行
     */
    @Override
    public final void run() {
        super.run();
        while (!isInterrupted()) {
            try {
                // A port that was never given an input stream ends the thread at once.
                if (owner.inputStream == null) {
                    return;
                }
                // 初始化缓冲区
                byte[] buff = new byte[512];
                // 读取输入流并获取读取到的字节
                int size = owner.inputStream.read(buff);
                // 如果字节数大于0返回数据
                if (size > 0) {
                    // 串口数据对象
                    SerialPacket serialPacket = new SerialPacket(buff, size);

                    owner.onDataReceived(serialPacket);
                }

                try {
                    // An interrupt during this sleep clears the flag, so it ends the thread here.
                    sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            } catch (Throwable e) {
                // Any error from reading or from the subclass callback stops reading for good;
                // only reopening the port starts a new thread.
                e.printStackTrace();
                return;
            }
        }
    }

}
