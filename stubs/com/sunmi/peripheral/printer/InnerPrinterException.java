// Stand-in for the Sunmi printer service library (com.sunmi.peripheral.printer, a vendor SDK not served by
// any registry): the members this app calls.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
