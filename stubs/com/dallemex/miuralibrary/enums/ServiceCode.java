// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.enums;

/** The three-digit service code of a magnetic track. */
public class ServiceCode {
    private final String serviceCode;

    public ServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public String toString() {
        return String.valueOf(serviceCode);
    }
}
