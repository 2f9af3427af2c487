// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.events;

import java.util.concurrent.CopyOnWriteArrayList;

/** One kind of reader event and its handlers; a handler registered twice is called once. */
public class MpiEvent<T> {
    private final CopyOnWriteArrayList<MpiEventHandler<T>> handlers = new CopyOnWriteArrayList<>();

    public void register(MpiEventHandler<T> handler) {
        handlers.addIfAbsent(handler);
    }

    public void deregister(MpiEventHandler<T> handler) {
        handlers.remove(handler);
    }

    public void notify(T event) {
        for (MpiEventHandler<T> handler : handlers) {
            handler.handle(event);
        }
    }
}
