// Stand-in for the vendor's native serial port (libszzkserialport.so): it hands on to jSerialComm.
package com.szzk.serialport;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SzzkSerialPort {

    private final SerialPort port;

    /**
     * Opens the device at the baud rate. Reads return as soon as any byte is there.
     */
    public SzzkSerialPort(File device, int baudrate, int flags) throws IOException {
        if (baudrate < 1) {
            throw new InvalidParameterException("baud rate " + baudrate);
        }
        if (device.exists() && !(device.canRead() && device.canWrite())) {
            throw new SecurityException("no read/write permission on " + device);
        }
        try {
            port = SerialPort.getCommPort(device.getPath());
        } catch (SerialPortInvalidPortException e) {
            throw new IOException("no port " + device, e);
        }
        port.setBaudRate(baudrate);
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        if (!port.openPort()) {
            throw new IOException("cannot open " + device);
        }
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    /**
     * Releases the device; a read blocked on it then fails.
     */
    public void close() {
        port.closePort();
    }
}
