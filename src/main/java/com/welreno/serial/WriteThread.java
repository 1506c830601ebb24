package com.welreno.serial;

/**
 * 串口写线程
 *
 */
final class WriteThread extends Thread {

    // 父对象
    private BaseSerialPort owner;
    // 是否暂停
    private boolean paused = true;

    // 构造函数
    WriteThread(BaseSerialPort owner) {
        super();
        this.owner = owner;
    }

    // 线程运行
    @Override
    public final void run() {
        super.run();
        while (!isInterrupted()) {
            synchronized (this) {
                // Waits in a loop so that a wakeup continues only once paused is false. An
                // interrupt during wait ends the thread.
                while (paused) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            owner.write(owner.getPollBytes());
            try {
                // Sends the poll bytes once per pollIntervalMs, which is 500 ms by default.
                sleep(owner.pollIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // 暂停
    public final void pause() {
        paused = true;
    }

}
