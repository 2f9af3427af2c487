// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.events;

public interface MpiEventHandler<T> {
    void handle(T event);
}
