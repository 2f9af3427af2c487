// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.api.executor;

import com.dallemex.miuralibrary.MpiClient;
import com.dallemex.miuralibrary.comms.Connector;
import com.dallemex.miuralibrary.events.MpiEvents;

/** Holds the connector to the reader and the client that talks over it. */
public class MiuraManager {
    private static final MiuraManager INSTANCE = new MiuraManager();
    private final MpiEvents mpiEvents = new MpiEvents();
    private Connector connector;
    private MpiClient mpiClient;

    public static MiuraManager getInstance() {
        return INSTANCE;
    }

    public synchronized Connector getConnector() {
        return connector;
    }

    /** A new connector gets a new client; without one there is no client. */
    public synchronized void setConnector(Connector connector) {
        this.connector = connector;
        mpiClient = connector == null ? null : new MpiClient(connector, mpiEvents);
    }

    public synchronized MpiClient getMpiClient() {
        return mpiClient;
    }

    public MpiEvents getMpiEvents() {
        return mpiEvents;
    }
}
