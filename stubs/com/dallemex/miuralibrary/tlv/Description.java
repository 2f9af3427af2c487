// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

/** Named tags. */
public enum Description {
    Command_Data(0xE0);

    public final int tag;

    Description(int tag) {
        this.tag = tag;
    }
}
