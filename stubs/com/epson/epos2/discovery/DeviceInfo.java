// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.discovery;

/** A printer found on the network or over Bluetooth. */
public class DeviceInfo {
    private final String target;
    private final String deviceName;

    DeviceInfo(String target, String deviceName) {
        this.target = target;
        this.deviceName = deviceName;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return target.startsWith("TCP:") ? target.substring(4) : "";
    }

    /**
     * Always empty in this stub, whereas the SDK gives a network printer's MAC address.
     */
    public String getMacAddress() {
        return "";
    }

    public String getBdAddress() {
        return target.startsWith("BT:") ? target.substring(3) : "";
    }
}
