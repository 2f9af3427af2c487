// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

/** What the card slot and the magnetic reader hold. */
public class CardStatus {
    private final boolean cardPresent;
    private final boolean emvCompatible;
    private final boolean msrDataAvailable;
    private final boolean track1DataAvailable;
    private final boolean track2DataAvailable;
    private final boolean track3DataAvailable;

    public CardStatus(boolean cardPresent, boolean emvCompatible, boolean msrDataAvailable,
            boolean track1DataAvailable, boolean track2DataAvailable, boolean track3DataAvailable) {
        this.cardPresent = cardPresent;
        this.emvCompatible = emvCompatible;
        this.msrDataAvailable = msrDataAvailable;
        this.track1DataAvailable = track1DataAvailable;
        this.track2DataAvailable = track2DataAvailable;
        this.track3DataAvailable = track3DataAvailable;
    }

    public boolean isCardPresent() {
        return cardPresent;
    }

    public boolean isEMVCompatible() {
        return emvCompatible;
    }

    public boolean isMSRDataAvailable() {
        return msrDataAvailable;
    }

    public boolean isTrack1DataAvailable() {
        return track1DataAvailable;
    }

    public boolean isTrack2DataAvailable() {
        return track2DataAvailable;
    }

    public boolean isTrack3DataAvailable() {
        return track3DataAvailable;
    }

    @Override
    public String toString() {
        return "CardStatus(present=" + cardPresent + ", emv=" + emvCompatible + ", msr=" + msrDataAvailable + ")";
    }
}
