// Stand-in for io.github.binaryfoo:emv-bertlv's DecodedData (not served by any registry): one decoded
// TLV element, with the members TLVDecoderService reads.
package io.github.binaryfoo;

import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.HexUtil;

public class DecodedData {
    /** A tag, as hex text. */
    public static class Tag {
        private final String hexString;

        Tag(byte[] bytes) {
            hexString = HexUtil.toHexString(bytes);
        }

        public String getHexString() {
            return hexString;
        }
    }

    /** The element's raw value. */
    public static class Tlv {
        private final byte[] value;

        Tlv(byte[] value) {
            this.value = value;
        }

        public byte[] getValue() {
            return value;
        }
    }

    private final Tag tag;
    private final Tlv tlv;

    DecodedData(BerTlv berTlv) {
        tag = new Tag(berTlv.getTag().bytes);
        tlv = new Tlv(berTlv.isConstructed() ? children(berTlv) : berTlv.getBytesValue());
    }

    /** A constructed element's value: its children, encoded again. */
    private static byte[] children(BerTlv berTlv) {
        BerTlvBuilder builder = new BerTlvBuilder();
        for (BerTlv child : berTlv.getValues()) {
            builder.addBerTlv(child);
        }
        return builder.buildArray();
    }

    public Tag getTag() {
        return tag;
    }

    public Tlv getTlv() {
        return tlv;
    }

    /** The value as hex text. */
    public String getFullDecodedData() {
        // This stub always returns the value as hex, whereas emv-bertlv fills this with its
        // decoded reading of the element, which for many tags is not the raw hex.
        return HexUtil.toHexString(tlv.getValue());
    }
}
