/*
 * A bean filled through its setters, each field null until set. The vendor and product ids stay
 * raw byte arrays, stored and returned without copying. toString turns each into hexadecimal text
 * and prints null for one not set, so an unfilled instance can still be logged.
 */
package com.ralmevio.velnotia.device.internal.tools.serial;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

/**
 * A serial port found on this computer, with the USB vendor and product ids of its device.
 */
public class SerialDeviceInfo {

    private byte[] vid;

    private byte[] pid;

    private String name;

    private String port;

    public byte[] getVid() {
        return vid;
    }

    public void setVid(byte[] vid) {
        this.vid = vid;
    }

    public byte[] getPid() {
        return pid;
    }

    public void setPid(byte[] pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "SerialDeviceInfo [vid=" + (vid == null ? null : ByteHelper.toHexString(vid)) + ", pid="
                + (pid == null ? null : ByteHelper.toHexString(pid)) + ", name=" + name + ", port=" + port + "]";
    }
}
