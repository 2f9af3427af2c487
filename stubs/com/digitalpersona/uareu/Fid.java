// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

/** A finger image record and its views. */
public class Fid {
    public enum Format { ANSI_381_2004 }

    private final Fiv[] views;

    Fid(Fiv... views) {
        this.views = views;
    }

    /**
     * Gives the first view's bare pixels here, not an encoded ANSI 381 record.
     */
    public byte[] getData() {
        return views[0].getImageData();
    }

    public Fiv[] getViews() {
        return views;
    }
}
