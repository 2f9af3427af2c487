// Stand-in for the Sunmi printer service library (com.sunmi.peripheral.printer, a vendor SDK not served by
// any registry): the members this app calls.
package com.sunmi.peripheral.printer;

/** Told when the printer service is connected and when it goes away. */
public abstract class InnerPrinterCallback {
    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
