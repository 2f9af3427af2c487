// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

/** Reads templates that were stored as bytes. */
public class Importer {
    /**
     * Accepts only this stub's 32-byte templates and ignores both formats, where the library
     * parses and converts real records.
     */
    public Fmd ImportFmd(byte[] data, Fmd.Format from, Fmd.Format to) throws UareUException {
        if (data == null || data.length != Engine.FEATURES) throw new UareUException("not a template of format " + from);
        return new Fmd(data.clone());
    }
}
