/*
 * Turns card data events from the terminal into the app's OnoMiuraCardData and hands the result to
 * the listener. The companion extensions convert the library's CardData, Track2Data and CardStatus
 * in turn. Card numbers, track data and raw bytes are wrapped in SensitiveString or
 * SensitiveByteArray rather than passed on as plain values.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.enums.ServiceCode
import com.dallemex.miuralibrary.events.MpiEventHandler
import com.dallemex.miuralibrary.tlv.CardData
import com.dallemex.miuralibrary.tlv.CardStatus
import com.dallemex.miuralibrary.tlv.Track2Data
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol
import com.melvavik.ono.common.models.SensitiveByteArray
import com.melvavik.ono.common.models.SensitiveString

class CardDataEventHandler(private val listener: OnoMiuraListenerProtocol) : MpiEventHandler<CardData> {
    override fun handle(cardData: CardData) {
        listener.onCardDataProvided(cardData.toOnoMiuraCardData())
    }

    companion object {

        /**
         * Each optional field stays null when its source is null. Note that sredData fills
         * track1Data and sredKSN fills ksnTrack2.
         */
        fun CardData.toOnoMiuraCardData() = OnoMiuraCardData(
                raw = raw?.run { SensitiveByteArray(this) },
                atr = answerToReset,
                track1Data = sredData?.run { SensitiveString(this) },
                cardStatus = cardStatus?.toOnoMiuraCardStatus(),
                ksnTrack2 = sredKSN?.run { SensitiveString(this) },
                plainTrack1Data = plainTrack1Data?.run { SensitiveString(this) },
                plainTrack2Data = plainTrack2Data?.toOnoMiuraTrack2Data(),
                maskedTrack2Data = maskedTrack2Data?.toOnoMiuraTrack2Data()
        )

        /**
         * Used for both plain and masked track 2. isMasked is copied so consumers can tell the two
         * apart, and serviceCode is unwrapped to its inner value.
         */
        fun Track2Data.toOnoMiuraTrack2Data() = OnoMiuraCardData.OnoMiuraTrack2Data(
                sensitizedRaw = raw?.run { SensitiveByteArray(this) },
                pan = pan?.run { SensitiveString(this) },
                expirationDate = expirationDate?.run { SensitiveString(this) },
                serviceCode = serviceCode?.serviceCode,
                isMasked = isMasked
        )

        /**
         * Copies each availability flag one to one under a shorter name.
         */
        fun CardStatus.toOnoMiuraCardStatus() = OnoMiuraCardData.OnoMiuraCardStatus(
                cardPresent = isCardPresent,
                emvCompatible = isEMVCompatible,
                msrDataAvailable = isMSRDataAvailable,
                track1DataAvailable = isTrack1DataAvailable,
                track2DataAvailable = isTrack2DataAvailable,
                track3DataAvailable = isTrack3DataAvailable
        )

    }
}
