// Stand-in for the EMV BER-TLV decoder of io.github.binaryfoo:emv-bertlv (not served by any registry):
// only what TLVDecoderService calls. The parsing is handed on to the served com.payneteasy:ber-tlv.
package io.github.binaryfoo;

import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class RootDecoder {
    /**
     * Decodes hex text holding a run of TLV elements into one entry per top-level element; the kind
     * and tag-set arguments name the caller's format (EMV, constructed), which is the only one read here.
     */
    public List<DecodedData> decode(String value, String meta, String tagInfo) {
        List<DecodedData> results = new ArrayList<>();
        for (BerTlv tlv : new BerTlvParser().parse(HexUtil.parseHex(value)).getList()) {
            results.add(new DecodedData(tlv));
        }
        return results;
    }
}
