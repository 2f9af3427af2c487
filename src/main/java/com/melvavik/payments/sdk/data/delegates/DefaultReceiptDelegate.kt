/*
 * Implements receipt handling with SMS and email sending and HTML receipt viewing through YocoSDK,
 * while advertising only the combined email-or-SMS type. Both send paths share sendReceipt and
 * differ only in the type string passed on. Each one reports InProgress before the SDK call and
 * one final state from its callback, with the message text taken from string resources through the
 * given context.
 */
package com.melvavik.payments.sdk.data.delegates

import android.content.Context
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.data.result.PaymentResult

internal class DefaultReceiptDelegate : ReceiptDelegate {
    override fun supportedReceiptTypes(): List<SupportedReceiptType> {
        return listOf(SupportedReceiptType.EMAIL_OR_SMS)
    }

    /**
     * The type is the literal "sms" or "email" chosen by the public methods, and the destination
     * is the phone number or address passed in unchanged.
     */
    private fun sendReceipt(context: Context,
                            type: String,
                            destination: String,
                            paymentResult: PaymentResult,
                            progress: (ReceiptState) -> Unit) {
        progress(ReceiptState.InProgress())
        YocoSDK.sendReceipt(type, destination, paymentResult) { response ->
            response?.let {
                // Only an explicit false counts as a failure, so a response with null data or a
                // null receiptSent is reported as sent, while a null response reaches the Error
                // branch below.
                if(it.data?.receiptSent == false) {
                    progress(ReceiptState.Error(context.getString(R.string.paymentsSdk_receipt_failed)))
                } else {
                    progress(ReceiptState.Complete(context.getString(R.string.paymentsSdk_receipt_sent)))
                }
            } ?: progress(ReceiptState.Error(context.getString(R.string.paymentsSdk_receipt_failed)))
        }
    }

    override fun sendSMSReceipt(context: Context, phoneNumber: String, paymentResult: PaymentResult, progress: (ReceiptState) -> Unit) {
        sendReceipt(context, "sms", phoneNumber, paymentResult, progress)
    }

    override fun sendEmailReceipt(context: Context, address: String, paymentResult: PaymentResult, progress: (ReceiptState) -> Unit) {
        sendReceipt(context, "email", address, paymentResult, progress)
    }

    override fun viewReceipt(context: Context, transactionId: String, progress: (ReceiptState) -> Unit) {
        progress(ReceiptState.InProgress())
        // Complete is always reported first; fetchHtmlReceipt shows a receipt it fetched, else
        // Error follows. If both are null, Complete is the only state.
        YocoSDK.fetchHtmlReceipt(context, transactionId) { receipt, error ->
            progress(ReceiptState.Complete())
            if (receipt == null) error?.let { progress(ReceiptState.Error(error)) }
        }
    }
}
