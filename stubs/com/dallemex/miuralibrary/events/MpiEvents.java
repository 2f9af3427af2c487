// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.events;

import com.dallemex.miuralibrary.tlv.CardData;

/** The events a reader sends, shared by the manager and its client. */
public class MpiEvents {
    public final MpiEvent<ConnectionInfo> Connected = new MpiEvent<>();
    public final MpiEvent<ConnectionInfo> Disconnected = new MpiEvent<>();
    public final MpiEvent<Integer> KeyPressed = new MpiEvent<>();
    public final MpiEvent<CardData> CardStatusChanged = new MpiEvent<>();
    public final MpiEvent<DeviceStatusChange> DeviceStatusChanged = new MpiEvent<>();
}
