/*
 * Models one card-data report from the Miura reader and derives decisions from it. It tells
 * whether a chip card is inserted, whether a swipe should try the chip first, whether and why a
 * PIN is needed, and which map goes to authorisation. The service code behind these decisions
 * comes from the masked track 2 data first, then from the plain track 2 data.
 */
package com.melvavik.ono.common.miura.models

import com.melvavik.ono.common.models.SensitiveByteArray
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.OnoTransactionUtils
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.models.PinEnforcedBy

/**
 * What the reader reports about the card in it: its status, the encrypted (SRED) track data with
 * its KSN, the plain and masked track data, and the online PIN once it is entered.
 */
data class OnoMiuraCardData(
    val raw: SensitiveByteArray? = null,
    val atr: String? = null,
    val track1Data: SensitiveString? = null,
    val cardStatus: OnoMiuraCardStatus? = null,
    val ksnTrack2: SensitiveString? = null,
    val plainTrack1Data: SensitiveString? = null,
    val plainTrack2Data: OnoMiuraTrack2Data? = null,
    val maskedTrack2Data: OnoMiuraTrack2Data? = null,
    val pinData: SensitiveString? = null,
    val pinKsn: SensitiveString? = null
) {
    /**
     * Every flag defaults to false, so a status built with no arguments reads as no card present
     * and no data available.
     */
    data class OnoMiuraCardStatus(
        val cardPresent: Boolean = false,
        val emvCompatible: Boolean = false,
        val msrDataAvailable: Boolean = false,
        val track1DataAvailable: Boolean = false,
        val track2DataAvailable: Boolean = false,
        val track3DataAvailable: Boolean = false
    )

    /**
     * isMasked tells which form this track 2 holds. The same type serves both plainTrack2Data and
     * maskedTrack2Data.
     */
    data class OnoMiuraTrack2Data(
        val sensitizedRaw: SensitiveByteArray?,
        val isMasked: Boolean,
        val pan: SensitiveString?,
        val expirationDate: SensitiveString?,
        val serviceCode: String?
    )

    /**
     * A chip card sits in the slot and can run EMV.
     */
    val isIccCardData: Boolean
        get() = cardStatus?.cardPresent == true && cardStatus.emvCompatible

    /**
     * The status the reader sends when card events are enabled: no card in the slot and nothing
     * swiped.
     */
    fun isInitializationData() = cardStatus?.let { !it.cardPresent && !it.msrDataAvailable } ?: true

    /**
     * Prefers the masked track's code, and an empty result counts as missing. For example, a
     * masked code "" with a plain code "201" gives null, not "201", because the elvis operator
     * falls back only on null.
     */
    private val serviceCode: String?
        get() = (maskedTrack2Data?.serviceCode ?: plainTrack2Data?.serviceCode)?.takeIf { it.isNotEmpty() }

    /**
     * A swiped card whose service code says it has a chip is read by chip first.
     */
    fun shouldFirstTryChip() = serviceCode?.let { OnoTransactionUtils.shouldAttemptChip(it) } ?: false

    /**
     * Null when the PIN is already held or nothing asks for one; otherwise the prompt mode that
     * forces a PIN on a swipe, or the service code that asks for one.
     */
    fun getPinEnforcer(cardPromptMode: CardPromptMode): PinEnforcedBy? = when {
        // Both the PIN block and the PIN KSN must be present for the PIN to count as held. One
        // without the other falls through to the checks below.
        pinData != null && pinKsn != null -> null
        // The prompt mode takes precedence over the card. A mode that forces a PIN on swipe wins
        // even when the service code would not ask for one. The last branch gives null when there
        // is no service code.
        cardPromptMode.mustForceAskForPinOnSwipe() -> PinEnforcedBy.OnoCardPromptMode(cardPromptMode)
        else -> serviceCode?.takeIf { OnoTransactionUtils.shouldAskForPin(it) }?.let { PinEnforcedBy.CardServiceCode(it) }
    }

    /**
     * The swiped card's data for authorisation, without the fields the reader did not give.
     */
    fun asMap() = SensitiveMap(
        listOfNotNull(
            track1Data?.let { "track1Data" to it.value },
            ksnTrack2?.let { "ksn" to it.value },
            plainTrack1Data?.let { "plainTrack1Data" to it.value },
            maskedTrack2Data?.pan?.let { "maskedPan" to it.value },
            maskedTrack2Data?.expirationDate?.let { "expirationDate" to it.value },
            serviceCode?.let { "serviceCode" to it },
            pinData?.let { "pinBlock" to it.value },
            pinKsn?.let { "pinKsn" to it.value }
        ).toMap()
    )
}
