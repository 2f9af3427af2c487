// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Decodes BER-TLV bytes; constructed objects are decoded into their children. */
public final class TLVParser {
    private TLVParser() {
    }

    public static List<TLVObject> decode(byte[] bytes) {
        List<TLVObject> objects = new ArrayList<>();
        int i = 0;
        while (i < bytes.length) {
            int first = bytes[i++] & 0xFF;
            int tag = first;
            if ((first & 0x1F) == 0x1F) {
                int next;
                do {
                    next = bytes[i++] & 0xFF;
                    tag = (tag << 8) | next;
                } while ((next & 0x80) != 0);
            }
            int length = bytes[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count; k++) length = (length << 8) | (bytes[i++] & 0xFF);
            }
            if (i + length > bytes.length) throw new IllegalArgumentException("TLV length past the end at tag " + Integer.toHexString(tag));
            byte[] value = Arrays.copyOfRange(bytes, i, i + length);
            i += length;
            objects.add((first & 0x20) != 0 ? new TLVObject(tag, null, decode(value)) : new TLVObject(tag, value));
        }
        return objects;
    }
}
