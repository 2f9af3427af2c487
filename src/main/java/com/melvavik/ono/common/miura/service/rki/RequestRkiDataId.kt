/*
 * Pairs each item of an RKI request with its file name and with its key in JSON.
 */
package com.melvavik.ono.common.miura.service.rki

enum class RequestRkiDataId(val fileName: String, val jsonKey: String) {
    PROD_SIGNING_CERTIFICATE("prod-sign.crt", "prodSignCert"),
    TERMINAL_CERTIFICATE("terminal.crt", "terminalCert"),
    TEMP_KEYLOAD_CERTIFICATE("temp-keyload.crt", "tempLoadCert"),
    SUGGESTED_IKSN("suggested-iksn.txt", "suggestedIKSN"),
}
