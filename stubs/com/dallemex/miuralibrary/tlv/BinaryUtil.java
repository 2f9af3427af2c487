// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

public final class BinaryUtil {
    private BinaryUtil() {
    }

    public static int ubyteToInt(byte value) {
        return value & 0xFF;
    }
}
