// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

/** A card status event: the slot status and what was read. */
public class CardData {
    private final byte[] raw;
    private final String answerToReset;
    private final String sredData;
    private final String sredKSN;
    private final CardStatus cardStatus;
    private final String plainTrack1Data;
    private final Track2Data plainTrack2Data;
    private final Track2Data maskedTrack2Data;

    public CardData(byte[] raw, String answerToReset, String sredData, String sredKSN, CardStatus cardStatus,
            String plainTrack1Data, Track2Data plainTrack2Data, Track2Data maskedTrack2Data) {
        this.raw = raw;
        this.answerToReset = answerToReset;
        this.sredData = sredData;
        this.sredKSN = sredKSN;
        this.cardStatus = cardStatus;
        this.plainTrack1Data = plainTrack1Data;
        this.plainTrack2Data = plainTrack2Data;
        this.maskedTrack2Data = maskedTrack2Data;
    }

    public byte[] getRaw() {
        return raw;
    }

    public String getAnswerToReset() {
        return answerToReset;
    }

    public String getSredData() {
        return sredData;
    }

    public String getSredKSN() {
        return sredKSN;
    }

    public CardStatus getCardStatus() {
        return cardStatus;
    }

    public String getPlainTrack1Data() {
        return plainTrack1Data;
    }

    public Track2Data getPlainTrack2Data() {
        return plainTrack2Data;
    }

    public Track2Data getMaskedTrack2Data() {
        return maskedTrack2Data;
    }
}
