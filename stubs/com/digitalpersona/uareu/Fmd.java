// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

/** A finger template: the features the engine takes from an image. */
public class Fmd {
    public enum Format { ANSI_378_2004 }

    private final byte[] data;

    Fmd(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
