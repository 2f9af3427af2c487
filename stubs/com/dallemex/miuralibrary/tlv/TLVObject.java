// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A BER-TLV data object: primitive (data) or constructed (children). */
public class TLVObject {
    private final int tag;
    private final byte[] data;
    private final List<TLVObject> children;

    public TLVObject(Description description, ArrayList<TLVObject> children) {
        this(description.tag, null, children);
    }

    public TLVObject(int tag, byte[] data) {
        this(tag, data, null);
    }

    public TLVObject(int tag, byte[] data, List<TLVObject> children) {
        this.tag = tag;
        this.data = data;
        this.children = children;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getData() {
        return data != null ? data : encodeAll(children);
    }

    public List<TLVObject> getChildren() {
        return children;
    }

    /** The first object with this tag, here or below. */
    public static TLVObject find(Collection<TLVObject> objects, int tag) {
        if (objects == null) return null;
        for (TLVObject o : objects) {
            if (o.tag == tag) return o;
            TLVObject inner = find(o.children, tag);
            if (inner != null) return inner;
        }
        return null;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytes = tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        for (int i = bytes - 1; i >= 0; i--) out.write(tag >> (8 * i));
        byte[] value = getData();
        int length = value.length;
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 0x7F) {
            out.write(0x81);
        }
        out.write(length);
        out.write(value, 0, length);
        return out.toByteArray();
    }

    public static byte[] encodeAll(Collection<TLVObject> objects) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (objects != null) for (TLVObject o : objects) out.writeBytes(o.encode());
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return Integer.toHexString(tag).toUpperCase() + (children != null ? children.toString() : "");
    }
}
