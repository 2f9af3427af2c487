// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.printer;

import java.util.Map;

/** The printer's status as it was when read. */
public class PrinterStatusInfo {
    private final Map<String, Integer> values;

    PrinterStatusInfo(Map<String, Integer> values) {
        this.values = values;
    }

    /**
     * A field the console never set reads 0 here, whatever 0 means for that field, where the SDK
     * reports the device's value.
     */
    private int get(String name) {
        return values.getOrDefault(name, 0);
    }

    public int getConnection() { return get("connection"); }
    public int getOnline() { return get("online"); }
    public int getCoverOpen() { return get("coverOpen"); }
    public int getPaper() { return get("paper"); }
    public int getPaperFeed() { return get("paperFeed"); }
    public int getPanelSwitch() { return get("panelSwitch"); }
    public int getWaitOnline() { return get("waitOnline"); }
    public int getDrawer() { return get("drawer"); }
    public int getErrorStatus() { return get("errorStatus"); }
    public int getAutoRecoverError() { return get("autoRecoverError"); }
    public int getBuzzer() { return get("buzzer"); }
    public int getAdapter() { return get("adapter"); }
    public int getBatteryLevel() { return get("batteryLevel"); }
    public int getRemovalWaiting() { return get("removalWaiting"); }
    public int getUnrecoverError() { return get("unrecoverError"); }
}
