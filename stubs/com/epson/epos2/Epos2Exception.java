// Stand-in for Epson ePOS2 (com.epson.epos2, a vendor SDK with native code, not served by any registry):
// the members this app calls.
package com.epson.epos2;

/** A failed ePOS2 call, with its error status. */
public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_TIMEOUT = 3;
    public static final int ERR_ILLEGAL = 4;
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("ePOS2 error " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
