/*
 * Holds EMV data-object tags as uppercase hex strings, grouped by role, for building and reading
 * TLV data. Tags are one, two or three bytes long, so values have 2, 4 or 6 hex characters, for
 * example "9C", "9F02" and "DF8118", and code that splits raw TLV must not assume a fixed tag
 * width. Every value here is distinct, so each tag maps back to one name. They are const, so each
 * use is inlined where it is compiled.
 */
package com.melvavik.ono.common.utils

internal object EmvConstants {
    // Application data elements
    const val applicationIdentifier = "4F"
    /**
     * Terminal-side tag, different from the card's "4F" above, so the two are not interchangeable.
     */
    const val applicationIdentifierTerminal = "9F06"
    const val applicationLabel = "50"
    const val applicationPreferredName = "9F12"
    const val applicationPrimaryAccountNumber = "5A"
    const val applicationPrimaryAccountNumberSequenceNumber = "5F34"
    /**
     * Card-side version number; the terminal's own version uses the separate tag on the next line.
     */
    const val applicationVersionNumberCard = "9F08"
    const val applicationVersionNumber = "9F09"
    const val applicationUsageControl = "9F07"
    const val applicationInterchangeProfile = "82"
    const val applicationTransactionCounter = "9F36"
    const val applicationCryptogram = "9F26"
    const val applicationExpirationDate = "5F24"

    // Transaction data elements
    const val amountAuthorised = "9F02"
    const val amountOther = "9F03"
    const val transactionType = "9C"
    const val transactionStatusInformation = "9B"
    const val transactionDate = "9A"
    const val transactionTime = "9F21"
    const val transactionSequenceCounter = "9F41"
    const val transactionCurrencyCode = "5F2A"
    const val authorisationResponseCode = "8A"
    const val terminalType = "9F35"
    const val track2EquivalentData = "57"
    const val cardholderName = "5F20"
    const val merchantNameAndLocation = "9F4E"
    const val pointOfServiceEntryMode = "9F39"
    const val consecutiveTransactionCounterInternationalLimit = "9F53"
    const val cardTransactionQualifiers = "9F6C"
    /**
     * Terminal counterpart of the card qualifiers on the line above, under a different tag.
     */
    const val terminalTransactionQualifier = "9F66"
    const val merchantIdentifier = "9F16"

    // CVM/terminal data elements
    const val cardholderVerificationMethodCapabilityRequired = "DF8118"
    const val cardholderVerificationMethodCapabilityNotRequired = "DF8119"
    const val cardholderVerificationMethodResults = "9F34"
    const val kernelConfiguration = "DF811B"
    const val terminalVerificationResults = "95"
    const val interfaceDeviceSerialNumber = "9F1E"
    const val terminalCapabilities = "9F33"
    const val terminalCountryCode = "9F1A"
    const val serviceCode = "5F30"
    const val cardCVMLimit = "9F6B"
    const val dedicatedFileName = "84"
    const val terminalRiskManagementData = "9F1D"
    const val certificationAuthorityPublicKeyIndex = "8F"
    const val iCCDynamicNumber = "9F4C"
    const val cryptogramInformationData = "9F27"
    const val issuerApplicationData = "9F10"
    /**
     * Issuer-side country code; the terminal's country uses "9F1A" above.
     */
    const val issuerCountryCode = "5F28"
    const val issuerActionCodeDefault = "9F0D"
    const val issuerActionCodeDenial = "9F0E"
    const val issuerActionCodeOnline = "9F0F"
    const val unpredictableNumber = "9F37"
    const val issuerAuthenticationData = "91"
    const val thirdPartyData = "9F6E"

    // Issuer script data elements
    const val issuerScriptTemplate1 = "71"
    const val issuerScriptTemplate2 = "72"
}
