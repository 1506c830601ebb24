// Stand-in for the vendor's serial port finder: lists the ports that jSerialComm finds.
package com.szzk.serialport;

import com.fazecast.jSerialComm.SerialPort;

public class SerialPortFinder {

    /** Names under /dev, e.g. ttyS0. */
    public String[] getAllDevices() {
        return list(false);
    }

    /** Paths, e.g. /dev/ttyS0. */
    public String[] getAllDevicesPath() {
        return list(true);
    }

    private static String[] list(boolean path) {
        SerialPort[] ports = SerialPort.getCommPorts();
        String[] names = new String[ports.length];
        for (int i = 0; i < ports.length; i++) {
            String devicePath = ports[i].getSystemPortPath();
            names[i] = path ? devicePath : devicePath.substring("/dev/".length());
        }
        return names;
    }
}
