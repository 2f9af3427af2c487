// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.tlv;

import com.dallemex.miuralibrary.enums.ServiceCode;

/** Magnetic track 2, plain or masked. */
public class Track2Data {
    private byte[] raw;
    private String pan;
    private String expirationDate;
    private ServiceCode serviceCode;
    private boolean masked;

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    public String getPan() {
        return pan;
    }

    public void setPAN(String pan) {
        this.pan = pan;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public ServiceCode getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(ServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setIsMasked(boolean masked) {
        this.masked = masked;
    }
}
