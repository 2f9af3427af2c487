package com.melvavik.payments.sdk.data.delegates

import android.content.Context
import android.content.Intent
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.result.PaymentResult

/**
 * Receipt Delegate that enables receipt functionality
 */
interface ReceiptDelegate {

    /**
     * List of supported receipt types
     * @return List of [SupportedReceiptType]
     */
    fun supportedReceiptTypes(): List<SupportedReceiptType>

    /**
     * Handle sending receipt via SMS
     * @param context [Context] that can be used for string resource access etc
     * @param phoneNumber Phone number to send the sms receipt to
     * @param paymentResult Result of the payment
     * @param progress Report the state of progress to the user
     * @see [com.melvavik.payments.sdk.YocoSDK.sendReceipt]
     * @see [PaymentResult]
     */
    fun sendSMSReceipt(context: Context, phoneNumber: String, paymentResult: PaymentResult, progress: (ReceiptState) -> Unit) {}

    /**
     * Handle sending receipt via Email
     * @param context [Context] that can be used for string resource access etc
     * @param address Email address to send the email receipt to
     * @param paymentResult Result of the payment
     * @param progress Report the state of progress to the user
     * @see [com.melvavik.payments.sdk.YocoSDK.sendReceipt]
     * @see [PaymentResult]
     */
    fun sendEmailReceipt(context: Context, address: String, paymentResult: PaymentResult, progress: (ReceiptState) -> Unit) {}

    /**
     * Handle printing of receipts
     * @param printOnDevice Whether or not this should be printed on the device
     * @param message String message to display when printing
     * @param paymentResult Result of the payment
     * @param progress Report the state of progress to the user
     * @see [PaymentResult]
     */
    fun printReceipt(printOnDevice: Boolean,
                     message: String?,
                     paymentResult: PaymentResult,
                     progress: (ReceiptState) -> Unit) { }

    /**
     * Handle viewing of receipts
     * @param context [Context] that can be used for string resource access etc
     * @param transactionId Transaction ID
     * @param progress Report the state of progress to the user
     */
    fun viewReceipt(context: Context, transactionId: String, progress: (ReceiptState) -> Unit) { }

    /**
     * This function is called when the user tries to update their printer config
     * @param action Action name
     * @param context Context that can be used for string resource access etc
     */
    fun openPrinterSettings(action: String, context: Context?) {}

    /**
     * This function is called when the delegate is told to intercept the result of the updated printer details
     * @param data [Intent] data returned that was called by the [openPrinterSettings] activity
     * @return Boolean determines whether to stop processing
     */
    fun shouldUpdatePrinterConfig(data: Intent?): Boolean? {
        // The default is null rather than false, so a delegate that does not override this gives
        // no answer either way. An override should return a Boolean only when it has actually
        // inspected the Intent returned by the screen it opened in openPrinterSettings.
        return null
    }

    /**
     * This function is called when the delegate is told to intercept the result of the updated printer details
     * @param data [Intent] data returned that was called by the [openPrinterSettings] activity
     * @return [PrinterConfig] that contains the updated printer config details from the user
     */
    fun updatePrinterConfig(data: Intent?): PrinterConfig? {
        // The default is null, meaning no updated printer config is produced. An override reads
        // the details from the same Intent that shouldUpdatePrinterConfig inspected and returns
        // them as a PrinterConfig. Returning null should mean that nothing changed.
        return null
    }
}
