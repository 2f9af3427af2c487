// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.events;

import com.dallemex.miuralibrary.enums.DeviceStatus;

/** An unsolicited status message of the reader. */
public class DeviceStatusChange {
    public final DeviceStatus deviceStatus;
    public final String statusText;

    public DeviceStatusChange(DeviceStatus deviceStatus, String statusText) {
        this.deviceStatus = deviceStatus;
        this.statusText = statusText;
    }

    @Override
    public String toString() {
        return "DeviceStatusChange(" + deviceStatus + ", " + statusText + ")";
    }
}
