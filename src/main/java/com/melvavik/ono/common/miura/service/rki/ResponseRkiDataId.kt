/*
 * Pairs each RKI response item's JSON name with its PED file name; the KBPK_SIG file name is the
 * KBPK file name with .sig appended.
 */
package com.melvavik.ono.common.miura.service.rki

enum class ResponseRkiDataId(val pedFileName: String, val jsonName: String) {
    HSM_CERT("HSM.crt", "hsmCert"),
    KBPK("kbpk-0001.rsa", "kbpk"),
    KBPK_SIG("kbpk-0001.rsa.sig", "kbpkSig"),
    SRED_IKSN("dukpt-sred-iksn-0001.txt", "sredIksn"),
    SRED_TR31("dukpt-sred-0001.tr31", "sredTr31"),
    PIN_IKSN("dukpt-pin-iksn-0001.txt", "pinIksn"),
    PIN_TR31("dukpt-pin-0001.tr31", "pinTr31"),
}
