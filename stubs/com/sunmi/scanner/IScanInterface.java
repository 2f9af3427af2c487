// Stand-in for the Sunmi built-in scanner service's AIDL interface (com.sunmi.scanner, a vendor app's
// interface, not served by any registry): the members this app calls. The service itself is played at the
// console (HardwareCommands), which binds a Stub under the scanner's intent.
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {
    void scan() throws RemoteException;

    void stop() throws RemoteException;

    /** The service side: a binder that carries the interface in-process. */
    abstract class Stub extends Binder implements IScanInterface {
        private static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, while a generated AIDL Stub wraps
            // such a binder in a proxy.
            return local instanceof IScanInterface ? (IScanInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
