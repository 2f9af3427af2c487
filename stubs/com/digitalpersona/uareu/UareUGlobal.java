// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

import android.content.Context;

public class UareUGlobal {
    private static final Engine ENGINE = new Engine();

    public static Engine GetEngine() {
        return ENGINE;
    }

    public static Importer GetImporter() {
        return new Importer();
    }

    public static ReaderCollection GetReaderCollection(Context context) throws UareUException {
        if (context == null) throw new UareUException("no context");
        return new ReaderCollection(context);
    }
}
