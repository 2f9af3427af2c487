// Stand-in for the Sunmi printer service library (com.sunmi.peripheral.printer, a vendor SDK not served by
// any registry): the members this app calls.
package com.sunmi.peripheral.printer;

import android.os.IBinder;
import android.os.IInterface;

/** Receives the printer's answers to a print job. */
public abstract class InnerResultCallback implements IInterface {
    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);

    /**
     * Gives null here, while the library's callback is a binder stub that the printer service
     * calls across processes.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
}
