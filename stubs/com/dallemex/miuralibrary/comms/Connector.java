// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.comms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The link to a reader, written by the app (over Bluetooth RFCOMM). */
public abstract class Connector {
    public abstract boolean isConnected();

    public abstract void connect() throws IOException;

    public abstract void disconnect(MpiProtocolSession closingSession) throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;
}
