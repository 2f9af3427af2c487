// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2.printer;

public interface StatusChangeListener {
    void onPtrStatusChange(Printer printer, int eventType);
}
