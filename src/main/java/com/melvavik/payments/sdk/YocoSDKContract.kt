/*
 * Declares the client-facing API of a payment SDK as an interface with no behaviour of its own.
 * Setup runs through two initialise overloads and configure, which takes a secret and an
 * environment; the other methods open flows or query state. Flow methods take a Context and an
 * optional ActivityResultLauncher<Intent>, so results can come back through the Activity Result
 * API. Lookups report through callbacks whose parameters are all nullable, so each caller must
 * check which ones are set.
 */
package com.melvavik.payments.sdk

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.SDKEnvironment
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import com.melvavik.payments.sdk.data.params.PaymentParameters
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.params.RefundParameters
import com.melvavik.payments.sdk.data.params.TippingConfig
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.payments.sdk.data.result.ReceiptInfo

interface YocoSDKContract {

    fun initialise(context: Context,
                   locale: String? = null)

    fun initialise(context: Context,
                   mode: Int = 1,
                   locale: String? = null)

    fun configure(context: Context,
                  secret: String,
                  environment: SDKEnvironment = SDKEnvironment.PRODUCTION,
                  enableLogging: Boolean = false,
                  locale: String? = null)

    fun pairTerminal(context: Context,
                             result: ActivityResultLauncher<Intent>? = null,
                             userInfo: Map<String, Any>? = null)

    fun unpairTerminal()

    fun isLoggedIn(): Boolean

    fun logout(context: Context)

    fun isProcessingPayment(context: Context): Boolean

    fun cancelTransaction()

    @Throws(IllegalArgumentException::class)
    fun charge(context: Context,
               amountInCents: Long,
               paymentType: PaymentType,
               currency: SupportedCurrency,
               tippingConfig: TippingConfig = TippingConfig.DO_NOT_ASK_FOR_TIP,
               printerConfig: PrinterConfig?,
               params: PaymentParameters?,
               result: ActivityResultLauncher<Intent>? = null
    ): String

    @Throws(IllegalArgumentException::class)
    fun refund(context: Context,
               transactionId: String,
               params: RefundParameters,
               printerConfig: PrinterConfig?,
               result: ActivityResultLauncher<Intent>? = null
    )

    @Throws(IllegalArgumentException::class)
    fun print(context: Context,
              params: PrintParameters,
              result: ActivityResultLauncher<Intent>? = null
    )

    fun printReceipt(context: Context,
                     printParameters: PrintParameters,
                     receiptInfo: ReceiptInfo,
                     completionHandler: (result: PrintResult) -> Unit
    )

    /**
     * isAvailable is a nullable Boolean, so callers must handle true, false and null alongside the
     * optional error string.
     */
    fun isPrinterAvailable(callback: (
        isAvailable: Boolean?,
        error: String?
    ) -> Unit)

    fun getPaymentResult(transactionId: String,
                         completionHandler: (
                             errorCode: Int?,
                             paymentResult: PaymentResult?,
                             errorMsg: String?
                         ) -> Unit)

    fun getIntegratorTransactions(receiptNumber: String,
                                  completionHandler: (
                                      errorCode: Int?,
                                      result: List<PaymentResult>?,
                                      errorMessages: String?
                                  ) -> Unit)

    fun showPaymentResult(context: Context,
                             paymentResult: PaymentResult,
                             params: PaymentParameters?,
                             result: ActivityResultLauncher<Intent>? = null)

    fun viewReceipt(context: Context,
                    receiptData: String)

    fun setPrintParameters(params: PrintParameters)
}
