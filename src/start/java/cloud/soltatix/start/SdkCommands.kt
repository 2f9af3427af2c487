/*
 * Maps `sdk <call>` lines onto the SDK's public calls, passing the session's MainActivity wherever
 * an activity is needed. Calls that answer through a callback print the answer, with objects
 * rendered as JSON by Gson. Calls that open a screen print nothing here, and an unknown call
 * prints the usage list instead of failing.
 */
package cloud.soltatix.start

import com.google.gson.GsonBuilder
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.enums.ReceiptCopyType
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.params.MerchantInfo
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.result.PrintResult

/**
 * The payments SDK's public API as an app that bundles it calls it (`sdk <call> ...`), with
 * MainActivity as the calling activity. Flows open their activity (see ScreenCommands); the answers
 * of the calls with a callback are printed as `sdk <- <call> ...`.
 */
class SdkCommands(console: Console) : Commands(console) {
    /**
     * Nulls are written out, so a missing field shows as null rather than vanishing from the
     * printed JSON.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    override fun run(name: String, rest: String): Boolean {
        if (name != "sdk") return false
        // At most two parts, with empty ones dropped: the call name, then everything after it as
        // one argument. An empty rest therefore gives no call and prints the usage line.
        val words = rest.split(Regex("\\s+"), limit = 2).filter { it.isNotEmpty() }
        val argument = words.getOrNull(1)
        val activity = console.activity
        when (words.firstOrNull()) {
            "pair" -> YocoSDK.pairTerminal(activity)
            "unpair" -> YocoSDK.unpairTerminal().also { console.print("sdk: unpaired") }
            "logout" -> YocoSDK.logout(activity).also { console.print("sdk: logged out") }
            "is-logged-in" -> console.print("sdk: logged in ${YocoSDK.isLoggedIn()}")
            "is-processing" -> console.print("sdk: processing payment ${YocoSDK.isProcessingPayment(activity)}")
            "cancel" -> YocoSDK.cancelTransaction()
            "payment-result" -> YocoSDK.getPaymentResult(required(argument, "payment-result <clientTransactionId>")) { code, result, message ->
                console.print("sdk <- payment-result $code ${gson.toJson(result)} $message")
            }
            "show-payment-result" -> YocoSDK.getPaymentResult(required(argument, "show-payment-result <clientTransactionId>")) { code, result, message ->
                console.print("sdk <- payment-result $code $message")
                // The result screen opens only when a result came back; the code and message are
                // printed either way.
                result?.let { YocoSDK.showPaymentResult(activity, it, null) }
            }
            "integrator-transactions" -> YocoSDK.getIntegratorTransactions(required(argument, "integrator-transactions <receiptNumber>")) { code, results, message ->
                console.print("sdk <- integrator-transactions $code ${gson.toJson(results)} $message")
            }
            "print" -> YocoSDK.print(activity, printParameters(required(argument, "print <clientTransactionId> [refund]")))
            "print-receipt" -> {
                val parameters = printParameters(required(argument, "print-receipt <clientTransactionId> [refund]"))
                // Throws when the SDK holds no receipt info. The parameters are built first, so a
                // missing id is reported before this.
                val receiptInfo = YocoSDK.receiptInfo ?: throw IllegalStateException("no receipt of a transaction yet")
                YocoSDK.printReceipt(activity, parameters, receiptInfo) { console.print("sdk <- print-receipt ${show(it)}") }
            }
            "printer-available" -> YocoSDK.isPrinterAvailable { available, error -> console.print("sdk <- printer-available $available $error") }
            "view-receipt" -> YocoSDK.viewReceipt(activity, required(argument, "view-receipt <html>"))
            "fetch-receipt" -> YocoSDK.fetchHtmlReceipt(activity, required(argument, "fetch-receipt <transactionId>")) { html, error ->
                console.print("sdk <- fetch-receipt ${html?.length?.let { "$it characters of html" }} $error")
            }
            "send-receipt" -> {
                // Takes three words: the transaction id, the channel and the destination, as in
                // `send-receipt <id> sms <number>`. The payment result is fetched first, so an id
                // with no result prints its code and message instead of sending.
                val words = required(argument, "send-receipt <clientTransactionId> email|sms <destination>").split(Regex("\\s+"))
                YocoSDK.getPaymentResult(words[0]) { code, result, message ->
                    result?.let { YocoSDK.sendReceipt(words[1], words[2], it) { sent -> console.print("sdk <- send-receipt ${sent.data?.receiptSent} ${sent.data?.message}") } }
                        ?: console.print("sdk <- send-receipt $code $message")
                }
            }
            else -> console.print("usage: sdk pair|unpair|logout|is-logged-in|is-processing|cancel|payment-result|show-payment-result|" +
                "integrator-transactions|print|print-receipt|printer-available|view-receipt|fetch-receipt|send-receipt")
        }
        return true
    }

    /**
     * One line from a print result: the transaction id, whether it completed, the printer status,
     * the error code and the error message.
     */
    private fun show(result: PrintResult) =
        "${result.printParameters.clientTransactionId} completed ${result.completed} ${result.printerStatus} ${result.errorCode} ${result.errorMessage}"

    /**
     * Throws IllegalArgumentException with the call's usage when the argument is missing.
     */
    private fun required(argument: String?, usage: String) = argument ?: throw IllegalArgumentException("usage: sdk $usage")

    /** A customer copy of the transaction's receipt (a refund's with `refund` after the id), for a test merchant. */
    private fun printParameters(arguments: String): PrintParameters {
        // The first word is the transaction id. A second word of exactly `refund` makes it a
        // refund, and anything else a goods sale. The copy is always the customer's, and results
        // print through the listener as `sdk <- print`.
        val words = arguments.split(Regex("\\s+"))
        return PrintParameters(
            clientTransactionId = words[0],
            printerConfig = PrinterConfig(receiptType = ReceiptCopyType.CUSTOMER),
            merchantInfo = MerchantInfo("merchant", "Console Merchant", "0100000000", "1 Main Road"),
            transactionType = if (words.getOrNull(1) == "refund") TransactionType.REFUND else TransactionType.GOODS,
            signature = null,
            printResultListener = { console.print("sdk <- print ${show(it)}") },
            metadata = null
        )
    }
}
