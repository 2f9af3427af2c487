// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.comms;

import java.io.InputStream;
import java.io.OutputStream;

/** An open session over a connector: the streams the connector gave. */
public class MpiProtocolSession {
    public final InputStream input;
    public final OutputStream output;

    public MpiProtocolSession(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }
}
