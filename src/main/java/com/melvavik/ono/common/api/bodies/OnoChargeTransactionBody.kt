/*
 * Builds the charge request body for a transaction and flattens it to a map. bodyFromTransaction
 * makes a body without card data, while bodyFromTerminalAndTransaction picks a builder by
 * presentation mode, and that builder attaches CardInfo made from the terminal and transaction.
 * Those builders return a RetrievedBody holding either the body or a null body with a reason
 * message. App and device info default to snapshots constructed when the body is created.
 */
package com.melvavik.ono.common.api.bodies

import com.melvavik.ono.common.api.bodies.models.AppInfo
import com.melvavik.ono.common.api.bodies.models.CardInfo
import com.melvavik.ono.common.api.bodies.models.DeviceInfo
import com.melvavik.ono.common.api.bodies.models.OnoMetadata
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.ATransaction
import com.melvavik.ono.common.modules.transaction.models.Transaction

/**
 * Both private constructors store currency as the currency's name lowercased, so a name of USD is
 * sent as usd.
 */
data class OnoChargeTransactionBody(
        val merchantId: String,
        val clientTransactionId: String,
        val amountInCents: Long,
        val currency: String,
        val paymentMethodInfo: Map<String, Any>,
        val appInfo: Map<String, String> = AppInfo.construct().getMappedData(),
        val deviceInfo: Map<String, String> = DeviceInfo.construct().getMappedData(),
        val metadata: Map<String, Any?>? = null
) {
    companion object {
        /**
         * The result's paymentMethodInfo has only a paymentMethod entry and no cardInfo, and this
         * path never returns a failure.
         */
        fun bodyFromTransaction(merchantId: String, transaction: ATransaction): OnoChargeTransactionBody {
            return OnoChargeTransactionBody(merchantId, transaction)
        }

        /**
         * Only NFC, CHIP and SWIPE yield bodies; any other type returns a null body with a message
         * naming that type.
         */
        fun bodyFromTerminalAndTransaction(merchantId: String, terminal: Terminal, transaction: Transaction): RetrievedBody<OnoChargeTransactionBody> {
            return when(transaction.type) {
                PresentationMode.NFC -> nfcChargeBody(merchantId, terminal, transaction)
                PresentationMode.CHIP -> chipChargeBody(merchantId, terminal, transaction)
                PresentationMode.SWIPE -> swipeChargeBody(merchantId, terminal, transaction)
                else -> RetrievedBody(null, "${transaction.type} transaction not implemented yet")
            }
        }

        /**
         * Swipe never fails: the TLV and transaction data are passed to CardInfo as they are, even
         * when null.
         */
        private fun swipeChargeBody(merchantId: String, terminal: Terminal, transaction: Transaction): RetrievedBody<OnoChargeTransactionBody> {
            return RetrievedBody(OnoChargeTransactionBody(
                    merchantId,
                    transaction,
                    CardInfo(terminal, transaction.fallbackHistory, transaction.authorizationTLV, transactionData = transaction.transactionData)
            ))
        }

        /**
         * Chip requires the authorization TLV and does not forward transactionData, so CardInfo
         * uses its own default for that argument.
         */
        private fun chipChargeBody(merchantId: String, terminal: Terminal, transaction: Transaction): RetrievedBody<OnoChargeTransactionBody> {
            return if (transaction.authorizationTLV != null) {
                RetrievedBody(OnoChargeTransactionBody(
                        merchantId,
                        transaction,
                        CardInfo(terminal, transaction.fallbackHistory, transaction.authorizationTLV)
                ))
            } else {
                RetrievedBody(null, "CHIP payments require a authorizationTLV")
            }
        }

        /**
         * NFC fails only when the TLV and transaction data are both null, and it is the only mode
         * that forwards singleTapAndPin.
         */
        private fun nfcChargeBody(merchantId: String, terminal: Terminal, transaction: Transaction): RetrievedBody<OnoChargeTransactionBody> {
            return if(transaction.authorizationTLV != null ||
               transaction.transactionData != null) {
                RetrievedBody(OnoChargeTransactionBody(
                        merchantId,
                        transaction,
                        CardInfo(
                                terminal,
                                transaction.fallbackHistory,
                                transaction.authorizationTLV,
                                transactionData = transaction.transactionData,
                                singleTapAndPin = transaction.singleTapAndPin
                        )
                ))
            } else RetrievedBody(null, "NFC body require TLV or transaction data")
        }
    }

    /**
     * paymentMethodInfo holds paymentMethod from the payment type's onoSwitchName, and metadata
     * comes from OnoMetadata; appInfo and deviceInfo keep their defaults.
     */
    private constructor(merchantId: String, transaction: ATransaction) : this(
            merchantId,
            transaction.clientTransactionId,
            transaction.amountInCents,
            transaction.currency.name.lowercase(),
            mapOf("paymentMethod" to transaction.paymentType.onoSwitchName),
            metadata=OnoMetadata(transaction).getMappedData()
    )


    /**
     * Same as the card-less constructor, plus a cardInfo entry holding the CardInfo's mapped data.
     */
    private constructor(merchantId: String, transaction: ATransaction, cardInfo: CardInfo) : this(
            merchantId,
            transaction.clientTransactionId,
            transaction.amountInCents,
            transaction.currency.name.lowercase(),
            mapOf("paymentMethod" to transaction.paymentType.onoSwitchName, "cardInfo" to cardInfo.getMappedData()),
            metadata=OnoMetadata(transaction).getMappedData()
    )


    /**
     * Keys match the property names; a null metadata stays in the map as a null entry rather than
     * being dropped.
     */
    fun getMappedData(): Map<String, Any?> {
        return mapOf(
                "merchantId" to merchantId,
                "clientTransactionId" to clientTransactionId,
                "amountInCents" to amountInCents,
                "currency" to currency,
                "paymentMethodInfo" to paymentMethodInfo,
                "appInfo" to appInfo,
                "deviceInfo" to deviceInfo,
                "metadata" to metadata
        )
    }

    /**
     * Returns a fixed mask instead of the data-class default, so toString never prints fields such
     * as card data.
     */
    override fun toString(): String {
        return "***"
    }
}
