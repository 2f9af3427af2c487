// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.events;

/** A connect or disconnect of the reader link. */
public class ConnectionInfo {
    private final boolean connected;

    public ConnectionInfo(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return connected ? "ConnectionInfo: connect" : "ConnectionInfo: disconnect";
    }
}
