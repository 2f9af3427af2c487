/*
 * Maps an ErrorType value onto the parts of an error screen through data binding adapters: an
 * icon, a title, a description, a primary button label, an optional help link and an optional
 * alternate action label. Each public adapter checks which ErrorType subclass it got and hands it
 * to a private helper that switches on that subclass's enum type field and updates the view. The
 * transaction title and description helpers also check paymentType and fall back to generic text
 * unless it is CARD. The adapters share no state and read only the view's own resources, so they
 * can run in any order.
 */
package com.melvavik.payments.sdk.screens.error.binding

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.melvavik.ono.common.modules.transaction.enums.PaymentType
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.PrintErrorType
import com.melvavik.payments.sdk.screens.error.data.ReceiptErrorType
import com.melvavik.payments.sdk.screens.error.data.RefundErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType.*

class ErrorViewBinding {

    // Members live in the companion and are marked JvmStatic so the generated binding code can
    // call them without an instance.
    companion object {

        /**
         * Runs when a layout sets the errorType attribute on an AppCompatImageView; a null error
         * leaves the current image untouched.
         */
        @JvmStatic
        @BindingAdapter("bind:errorType")
        fun setErrorImage(imageView: AppCompatImageView, error: ErrorType?) {
            error?.let {
                // TerminalError, TransactionError and RefundError get their own icon tables; the
                // else branch catches every other subclass, such as a print or receipt error, and
                // shows the generic error icon.
                when (it) {
                    is ErrorType.TerminalError -> setTerminalErrorImage(imageView, it)
                    is ErrorType.TransactionError -> setTransactionErrorImage(imageView, it)
                    is ErrorType.RefundError -> setRefundErrorImage(imageView, it)
                    else -> imageView.setImageResource(R.drawable.ic_generic_error)
                }
            }
        }

        /**
         * Picks a drawable per TerminalErrorType. Bluetooth troubleshooting and terminal
         * connection failures share the Bluetooth-failed icon, which is also the fallback for any
         * entry not listed, so a new entry shows that icon until it gets its own branch.
         */
        private fun setTerminalErrorImage(imageView: AppCompatImageView, error: ErrorType.TerminalError) {
            when (error.type) {
                TerminalErrorType.ALLOCATION -> imageView.setImageResource(R.drawable.ic_wrong_device_connected)
                TerminalErrorType.BLUETOOTH_TROUBLESHOOTING ->
                    imageView.setImageResource(R.drawable.ic_bluetooth_failed)
                // Update failure, cloud connection failure and no-terminals-found all use the
                // general payment-failed icon.
                TerminalErrorType.UPDATE_FAILED -> imageView.setImageResource(R.drawable.ic_payment_failed)
                TerminalErrorType.TERMINAL_CONNECTION ->
                    imageView.setImageResource(R.drawable.ic_bluetooth_failed)
                TerminalErrorType.CLOUD_TERMINAL_CONNECTION ->
                    imageView.setImageResource(R.drawable.ic_payment_failed)
                TerminalErrorType.NO_TERMINALS_FOUND ->
                    imageView.setImageResource(R.drawable.ic_payment_failed)
                else -> imageView.setImageResource(R.drawable.ic_bluetooth_failed)
            }
        }

        /**
         * Groups TransactionErrorType entries into icon families: declines, cancellation, HTTP
         * problems, timeouts, terminal or offline problems, and a few single cases. Entries with
         * no branch, for example SWITCH_REJECT or BLUETOOTH, fall through to the payment-failed
         * icon.
         */
        private fun setTransactionErrorImage(imageView: AppCompatImageView, error: ErrorType.TransactionError) {
            when (error.type) {
                TransactionErrorType.SWITCH_UNAUTHORISED -> imageView.setImageResource(R.drawable.ic_card_declined)
                TransactionErrorType.CANCELLED -> imageView.setImageResource(R.drawable.ic_payment_cancelled)
                // Every HTTP failure except the whitelist one shows the exclamation icon;
                // HTTP_WHITE_LIST is split out below so it gets the same wrong-device icon as
                // terminal ALLOCATION errors.
                TransactionErrorType.HTTP_CONNECTION,
                TransactionErrorType.HTTP_INTERNAL,
                TransactionErrorType.HTTP_IOEXCEPTION,
                TransactionErrorType.HTTP_UNAUTHORISED,
                TransactionErrorType.HTTP -> imageView.setImageResource(R.drawable.ic_exclamation_circle)
                TransactionErrorType.HTTP_WHITE_LIST -> imageView.setImageResource(R.drawable.ic_wrong_device_connected)
                // The three timeout kinds share one icon, just as the title adapter gives them one
                // timeout title.
                TransactionErrorType.APP_SELECTION_TIMED_OUT,
                TransactionErrorType.SIGNATURE_TIMED_OUT,
                TransactionErrorType.TIMED_OUT -> imageView.setImageResource(R.drawable.ic_payment_timeout)
                TransactionErrorType.OFFLINE,
                TransactionErrorType.TERMINAL_BUSY,
                TransactionErrorType.TERMINAL_DISCONNECTED,
                TransactionErrorType.CLOUD_TERMINAL_DISCONNECTED,
                TransactionErrorType.TERMINAL -> imageView.setImageResource(R.drawable.ic_payment_failed)
                TransactionErrorType.TERMINAL_UPDATE -> imageView.setImageResource(R.drawable.ic_terminal_update)
                TransactionErrorType.DECLINED -> imageView.setImageResource(R.drawable.ic_card_declined)
                TransactionErrorType.QUIT_TRANSACTION_POLL -> imageView.setImageResource(R.drawable.ic_cancel)
                // CANCEL_UNDETERMINED gets the same icon as the else branch, so removing this
                // branch would not change what is shown.
                TransactionErrorType.CANCEL_UNDETERMINED -> imageView.setImageResource(R.drawable.ic_payment_failed)
                else -> imageView.setImageResource(R.drawable.ic_payment_failed)
            }
        }

        /**
         * This when has no else, and RefundErrorType has exactly CONNECTION and FAILED (the
         * expression when in setRefundErrorDescription must cover every entry), so both refund
         * types always get an icon.
         */
        private fun setRefundErrorImage(imageView: AppCompatImageView, error: ErrorType.RefundError) {
            when (error.type) {
                RefundErrorType.CONNECTION -> imageView.setImageResource(R.drawable.ic_payment_failed)
                RefundErrorType.FAILED -> imageView.setImageResource(R.drawable.ic_refund_unsuccessful)
            }
        }

        /**
         * With requireAll false, data binding calls this when either errorTitle or text is bound
         * and passes null for whichever is not set. A non-null error always takes its title from
         * its type and ignores text; only a null error shows the plain text value, which may
         * itself be null and so clear the view.
         */
        @JvmStatic
        @BindingAdapter(value = ["bind:errorTitle", "bind:text"], requireAll = false)
        fun setErrorTitle(textView: TextView, error: ErrorType?, text: String?) {
            error?.let {
                // Print and receipt errors have title helpers here, even though the image adapter
                // sends them to the generic icon.
                when (it) {
                    is ErrorType.TerminalError -> setTerminalErrorTitle(textView, it)
                    is ErrorType.TransactionError -> setTransactionErrorTitle(textView, it)
                    is ErrorType.RefundError -> setRefundErrorTitle(textView, it)
                    is ErrorType.PrintError -> setPrintErrorTitle(textView, it)
                    is ErrorType.ReceiptError -> setReceiptErrorTitle(textView, it)
                    else -> textView.text = textView.context.getString(R.string.transactionErrors_transaction_error_title)
                }
            } ?: run {
                // Null error case: the layout-supplied text is shown as is.
                textView.text = text
            }
        }

        /**
         * An unlisted entry such as BLUETOOTH_TROUBLESHOOTING falls into else and gets the
         * Bluetooth title, the same one TERMINAL_CONNECTION uses. Example:
         * CLOUD_TERMINAL_CONNECTION gives the unable-to-connect-to-card-machine string rather than
         * a Bluetooth title.
         */
        private fun setTerminalErrorTitle(textView: TextView, error: ErrorType.TerminalError) {
            textView.text = when (error.type) {
                TerminalErrorType.ALLOCATION -> textView.context.getString(R.string.transactionErrors_whitelist_error_title)
                TerminalErrorType.UPDATE_FAILED -> textView.context.getString(R.string.transactionErrors_update_error_title)
                TerminalErrorType.TERMINAL_CONNECTION -> textView.context.getString(R.string.transactionErrors_bluetooth_error_title)
                TerminalErrorType.CLOUD_TERMINAL_CONNECTION -> textView.context.getString(R.string.paymentsSdk_unable_to_connect_to_card_machine)
                TerminalErrorType.NO_TERMINALS_FOUND -> textView.context.getString(R.string.paymentsSdk_no_terminals)
                else -> textView.context.getString(R.string.transactionErrors_bluetooth_error_title)
            }
        }

        /**
         * Only CARD payments get a type-specific title; any other paymentType gets the generic
         * transaction error title from the outer else, whatever its error type. Example: a
         * DECLINED error with a non-CARD payment type shows the generic title, not the declined
         * one.
         */
        private fun setTransactionErrorTitle(textView: TextView, error: ErrorType.TransactionError) {
            if (error.paymentType == PaymentType.CARD) {
                textView.text = when (error.type) {
                    DECLINED -> textView.context.getString(R.string.transactionErrors_transaction_declined_title)
                    // SWITCH_REJECT shares the declined title. HTTP shares the whitelist title
                    // with HTTP_WHITE_LIST, although the icon adapter gives HTTP the exclamation
                    // icon rather than the wrong-device one.
                    SWITCH_REJECT -> textView.context.getString(R.string.transactionErrors_transaction_declined_title)
                    CANCELLED -> textView.context.getString(R.string.transactionErrors_cancelled_error_title)
                    HTTP -> textView.context.getString(R.string.transactionErrors_whitelist_error_title)
                    HTTP_WHITE_LIST -> textView.context.getString(R.string.transactionErrors_whitelist_error_title)
                    // All three timeout kinds map to one title.
                    TIMED_OUT -> textView.context.getString(R.string.transactionErrors_timeout_error_title)
                    APP_SELECTION_TIMED_OUT -> textView.context.getString(R.string.transactionErrors_timeout_error_title)
                    SIGNATURE_TIMED_OUT -> textView.context.getString(R.string.transactionErrors_timeout_error_title)
                    TERMINAL_BUSY -> textView.context.getString(R.string.transactionErrors_busy_error_title)
                    TERMINAL_DISCONNECTED -> textView.context.getString(R.string.transactionErrors_disconnected_error_title)
                    CLOUD_TERMINAL_DISCONNECTED -> textView.context.getString(R.string.transactionErrors_disconnected_error_title)
                    BLUETOOTH -> textView.context.getString(R.string.transactionErrors_bluetooth_error_title)
                    BLUETOOTH_DISABLED -> textView.context.getString(R.string.transactionErrors_bluetooth_error_title)
                    TERMINAL_UPDATE -> textView.context.getString(R.string.transactionErrors_update_error_title)
                    QUIT_TRANSACTION_POLL -> textView.context.getString(R.string.paymentsSdk_quit_transaction_polling_title)
                    CANCEL_UNDETERMINED -> textView.context.getString(R.string.paymentsSdk_cancel_undetermined_title)
                    // UPDATE_REQUIRED resolves to the same generic title as the else branch; its
                    // specific wording comes from the description adapter.
                    UPDATE_REQUIRED -> textView.context.getString(R.string.transactionErrors_transaction_error_title)
                    RETRY_AUTH ->  textView.context.getString(R.string.paymentsSdk_transaction_retry_auth_title)
                    else -> textView.context.getString(R.string.transactionErrors_transaction_error_title)
                }
            } else {
                textView.text = textView.context.getString(R.string.transactionErrors_transaction_error_title)
            }
        }

        /**
         * Both refund types share one title, so only the description tells a connection failure
         * from a failed refund.
         */
        private fun setRefundErrorTitle(textView: TextView, error: ErrorType.RefundError) {
            when (error.type) {
                RefundErrorType.CONNECTION, RefundErrorType.FAILED ->
                    textView.text = textView.context.getString(R.string.transactionErrors_refund_error_title)
            }
        }

        /**
         * Only the FAILED receipt type is handled, and it reuses the receipt send failure label as
         * the title.
         */
        private fun setReceiptErrorTitle(textView: TextView, error: ErrorType.ReceiptError) {
            when (error.type) {
                ReceiptErrorType.FAILED -> {
                    textView.text = textView.context.getString(R.string.paymentsSdk_receipt_send_failed_label)
                }
            }
        }

        /**
         * Every print failure kind gets the same print error title; the specific cause shows only
         * in the description set by setPrintErrorDescription.
         */
        private fun setPrintErrorTitle(textView: TextView, error: ErrorType.PrintError) {
            when (error.type) {
                PrintErrorType.OTHER,
                PrintErrorType.BUSY,
                PrintErrorType.OUT_OF_PAPER,
                PrintErrorType.OVERHEATED,
                PrintErrorType.FAULTY,
                PrintErrorType.UNKNOWN,
                PrintErrorType.NO_DEVICE,
                PrintErrorType.TIMED_OUT,
                PrintErrorType.DATA_FAULT -> textView.text = textView.context.getString(R.string.printErrors_print_error_title)
            }
        }

        /**
         * Takes two attributes with the default requireAll, so data binding uses this adapter only
         * when a layout binds both errorDescription and errorType. errorDescription is free text
         * that some helpers prefer over their built-in strings; the terminal helper never receives
         * it. A null errorType leaves the text unchanged, even when a description was given.
         */
        @JvmStatic
        @BindingAdapter("bind:errorDescription", "bind:errorType")
        fun setErrorDescription(textView: TextView, errorDescription: String?, errorType: ErrorType?) {
            errorType?.let { error ->
                when (error) {
                    is ErrorType.TerminalError -> setTerminalErrorDescription(textView, error)
                    is ErrorType.TransactionError -> setTransactionErrorDescription(textView, errorDescription, error)
                    is ErrorType.RefundError -> setRefundErrorDescription(textView, errorDescription, error)
                    is ErrorType.PrintError -> setPrintErrorDescription(textView, errorDescription, error)
                    is ErrorType.ReceiptError -> setReceiptErrorDescription(textView, errorDescription, error)
                    else -> textView.text = textView.context.getString(R.string.transactionErrors_transaction_error_description)
                }
            }
        }

        /**
         * The device word, tablet or phone, is chosen from the isTablet boolean resource on every
         * call, but only the else branch uses it, as the format argument of the Bluetooth
         * description string.
         */
        private fun setTerminalErrorDescription(textView: TextView, error: ErrorType.TerminalError) {
            val device = if (textView.context.resources.getBoolean(R.bool.isTablet)) {
                textView.context.getString(R.string.paymentsSdk_tablet)
            } else {
                textView.context.getString(R.string.paymentsSdk_phone)
            }
            // Example: BLUETOOTH_TROUBLESHOOTING on a tablet has no branch, so the text becomes
            // the Bluetooth description formatted with the tablet string.
            // CLOUD_TERMINAL_CONNECTION and NO_TERMINALS_FOUND share the no-terminals tip.
            textView.text = when (error.type) {
                TerminalErrorType.ALLOCATION -> textView.context.getString(R.string.transactionErrors_whitelist_error_description_bt)
                TerminalErrorType.UPDATE_FAILED -> textView.context.getString(R.string.transactionErrors_update_error_description)
                TerminalErrorType.TERMINAL_CONNECTION -> textView.context.getString(R.string.transactionErrors_disconnected_error_description)
                TerminalErrorType.CLOUD_TERMINAL_CONNECTION -> textView.context.getString(R.string.paymentsSdk_no_terminals_tip)
                TerminalErrorType.NO_TERMINALS_FOUND -> textView.context.getString(R.string.paymentsSdk_no_terminals_tip)
                else -> textView.context.getString(R.string.transactionErrors_bluetooth_error_description, device)
            }
        }

        private fun setTransactionErrorDescription(
            textView: TextView,
            errorDescription: String?,
            error: ErrorType.TransactionError
        ) {
            // The same tablet-or-phone word as in the terminal helper; here only the TERMINAL and
            // BLUETOOTH_DISABLED branch uses it.
            val device = if (textView.context.resources.getBoolean(R.bool.isTablet)) {
                textView.context.getString(R.string.paymentsSdk_tablet)
            } else {
                textView.context.getString(R.string.paymentsSdk_phone)
            }
            // Non-CARD payments skip the per-type table and always get the generic description,
            // the same rule as in setTransactionErrorTitle.
            textView.text = if (error.paymentType == PaymentType.CARD) {
                when (error.type) {
                    // Four branches prefer the caller's description and use a built-in string only
                    // when it is null: SWITCH_UNAUTHORISED, HTTP, TRANSACTION_ERROR_DETAILS and
                    // TERMINAL_CARD_REMOVED. An empty but non-null description is shown as empty.
                    // Example: HTTP with a null description shows the card error description.
                    SWITCH_UNAUTHORISED -> errorDescription
                        ?: textView.context.getString(R.string.transactionErrors_declined_error_description)
                    // Cancelled payments get an empty string, so only the title describes them.
                    CANCELLED -> ""
                    HTTP_CONNECTION -> textView.context.getString(R.string.transactionErrors_connection_error_description)
                    HTTP_INTERNAL -> textView.context.getString(R.string.transactionErrors_internal_server_error_description)
                    HTTP_IOEXCEPTION -> textView.context.getString(R.string.transactionErrors_internal_server_error_description)
                    HTTP_UNAUTHORISED -> textView.context.getString(R.string.transactionErrors_whitelist_error_description_bt)
                    HTTP -> errorDescription ?: textView.context.getString(R.string.transactionErrors_transaction_card_error_description)
                    HTTP_WHITE_LIST -> textView.context.getString(R.string.transactionErrors_whitelist_error_description)
                    APP_SELECTION_TIMED_OUT -> textView.context.getString(R.string.transactionErrors_app_selection_timeout_error_description)
                    SIGNATURE_TIMED_OUT -> textView.context.getString(R.string.transactionErrors_signature_timeout_error_description)
                    TIMED_OUT -> textView.context.getString(R.string.transactionErrors_timeout_error_description)
                    // OFFLINE reuses the receipt send failure message string.
                    OFFLINE -> textView.context.getString(R.string.paymentsSdk_receipt_send_failed_message)
                    TERMINAL_BUSY -> textView.context.getString(R.string.transactionErrors_card_machine_busy_subtitle)
                    TERMINAL_DISCONNECTED -> textView.context.getString(R.string.transactionErrors_disconnected_error_description)
                    // Only these two types use the device word. BLUETOOTH itself has no branch
                    // here, so it falls into else and gets the card error description.
                    TERMINAL, BLUETOOTH_DISABLED ->
                        textView.context.getString(R.string.transactionErrors_bluetooth_error_description, device)
                    TERMINAL_UPDATE -> textView.context.getString(R.string.transactionErrors_update_error_description)
                    DECLINED -> textView.context.getString(R.string.transactionErrors_declined_error_description)
                    QUIT_TRANSACTION_POLL -> textView.context.getString(R.string.paymentsSdk_quit_transaction_polling_message)
                    CANCEL_UNDETERMINED -> textView.context.getString(R.string.paymentsSdk_cancel_undetermined_message)
                    // HTTP_NOT_FOUND has a description but no title or icon branch of its own, so
                    // a CARD payment with it shows the generic title and the payment-failed icon.
                    HTTP_NOT_FOUND -> textView.context.getString(R.string.transactionErrors_not_found)
                    TRANSACTION_ERROR_DETAILS -> errorDescription
                        ?: textView.context.getString(R.string.transactionErrors_transaction_card_error_description)
                    TERMINAL_CARD_REMOVED -> errorDescription
                        ?: textView.context.getString(R.string.transactionErrors_transaction_card_error_description)
                    // UPDATE_REQUIRED gets its specific wording here, paired with the generic
                    // title.
                    UPDATE_REQUIRED -> textView.context.getString(R.string.transactionErrors_transaction_switch_reject_update_required)
                    else -> textView.context.getString(R.string.transactionErrors_transaction_card_error_description)
                }
            } else {
                textView.context.getString(R.string.transactionErrors_transaction_error_description)
            }
        }

        /**
         * The branch list covers every PrintErrorType entry, because this when is an expression
         * with no else; a new entry will not compile until it is given a description. Only OTHER
         * and DATA_FAULT let the caller's description replace the built-in text, and both fall
         * back to the unknown error string.
         */
        private fun setPrintErrorDescription(
            textView: TextView,
            errorDescription: String?,
            errorType: ErrorType.PrintError
        ) {
            textView.text = when (errorType.type) {
                PrintErrorType.OTHER -> errorDescription
                    ?: textView.context.getString(R.string.printErrors_print_error_unknown)
                PrintErrorType.BUSY -> textView.context.getString(R.string.printErrors_print_error_busy)
                PrintErrorType.OUT_OF_PAPER -> textView.context.getString(R.string.printErrors_print_error_out_of_paper)
                PrintErrorType.OVERHEATED -> textView.context.getString(R.string.printErrors_print_error_overheated)
                PrintErrorType.FAULTY -> textView.context.getString(R.string.printErrors_print_error_faulty)
                PrintErrorType.UNKNOWN -> textView.context.getString(R.string.printErrors_print_error_unknown)
                PrintErrorType.NO_DEVICE -> textView.context.getString(R.string.printErrors_print_error_no_device)
                // A printer TIMED_OUT is worded as a no-response error.
                PrintErrorType.TIMED_OUT -> textView.context.getString(R.string.printErrors_print_error_no_response)
                PrintErrorType.DATA_FAULT -> errorDescription
                    ?: textView.context.getString(R.string.printErrors_print_error_unknown)
            }
        }

        /**
         * Prefers the caller's description and otherwise uses the receipt send failure message,
         * the same string that OFFLINE transaction errors show.
         */
        private fun setReceiptErrorDescription(
            textView: TextView,
            errorDescription: String?,
            errorType: ErrorType.ReceiptError
        ) {
            when (errorType.type) {
                ReceiptErrorType.FAILED -> {
                    textView.text = errorDescription
                        ?: textView.context.getString(R.string.paymentsSdk_receipt_send_failed_message)
                }
            }
        }

        /**
         * Both refund types let a caller's description override their built-in text; without one,
         * CONNECTION and FAILED get different messages even though they share a title.
         */
        private fun setRefundErrorDescription(
            textView: TextView,
            errorDescription: String?,
            errorType: ErrorType.RefundError
        ) {
            textView.text =
                when (errorType.type) {
                    RefundErrorType.CONNECTION -> errorDescription
                        ?: textView.context.getString(R.string.transactionErrors_refund_connection_error_description)
                    RefundErrorType.FAILED -> errorDescription
                        ?: textView.context.getString(R.string.transactionErrors_refund_error_description)
                }
        }

        /**
         * Sets only the label text of the primary button and attaches no click handling. A null
         * error leaves the label unchanged; print errors and any other unlisted subclass get
         * Dismiss.
         */
        @JvmStatic
        @BindingAdapter("bind:errorButton")
        fun setErrorButton(textView: TextView, error: ErrorType?) {
            error?.let {
                when (it) {
                    is ErrorType.TerminalError -> setTerminalErrorButton(textView, it)
                    is ErrorType.TransactionError -> setTransactionErrorButton(textView, it)
                    is ErrorType.RefundError -> setRefundErrorButton(textView, it)
                    is ErrorType.ReceiptError -> setReceiptErrorButton(textView, it)
                    else -> textView.text = textView.context.getString(R.string.common_dismiss_button)
                }
            }
        }

        /**
         * Only ALLOCATION gets Dismiss; every other terminal error offers Try again.
         */
        private fun setTerminalErrorButton(textView: TextView, error: ErrorType.TerminalError) {
            textView.text = when (error.type) {
                TerminalErrorType.ALLOCATION -> textView.context.getString(R.string.common_dismiss_button)
                else -> textView.context.getString(R.string.paymentsSdk_try_again_button)
            }
        }

        /**
         * Unlike the title and description helpers, this one ignores paymentType. Example:
         * SWITCH_REJECT gets Done, HTTP_WHITE_LIST gets Close, TERMINAL_BUSY gets OK, and DECLINED
         * falls to Dismiss.
         */
        private fun setTransactionErrorButton(textView: TextView, error: ErrorType.TransactionError) {
            textView.text = when (error.type) {
                SWITCH_UNAUTHORISED -> textView.context.getString(R.string.common_done_button)
                OFFLINE, SWITCH_REJECT -> textView.context.getString(R.string.common_done_button)
                HTTP_UNAUTHORISED -> textView.context.getString(R.string.common_close_button)
                HTTP_WHITE_LIST -> textView.context.getString(R.string.common_close_button)
                TERMINAL_BUSY -> textView.context.getString(R.string.common_ok_button)
                QUIT_TRANSACTION_POLL -> textView.context.getString(R.string.common_ok_button)
                CANCEL_UNDETERMINED -> textView.context.getString(R.string.common_ok_button)
                else -> textView.context.getString(R.string.common_dismiss_button)
            }
        }

        /**
         * Both refund types get Dismiss; as an expression when, this must list every
         * RefundErrorType entry.
         */
        private fun setRefundErrorButton(textView: TextView, error: ErrorType.RefundError) {
            textView.text = when (error.type) {
                RefundErrorType.CONNECTION,
                RefundErrorType.FAILED -> textView.context.getString(R.string.common_dismiss_button)
            }
        }

        /**
         * A failed receipt send offers Try again, the same label most terminal errors use.
         */
        private fun setReceiptErrorButton(textView: TextView, error: ErrorType.ReceiptError) {
            when (error.type) {
                ReceiptErrorType.FAILED -> {
                    textView.text = textView.context.getString(R.string.paymentsSdk_try_again_button)
                }
            }
        }

        /**
         * A help link appears in three cases only: terminal ALLOCATION, transaction
         * HTTP_WHITE_LIST and refund FAILED. Every other non-null error hides the view with GONE,
         * and a null error leaves it as it is. The link branches set the text and link handling
         * but do not set visibility, so they keep whatever visibility the view already has.
         */
        @JvmStatic
        @BindingAdapter("bind:errorLink")
        fun setErrorLink(textView: TextView, error: ErrorType?) {
            error?.let {
                when (it) {
                    is ErrorType.TerminalError -> setTerminalErrorLink(textView, it)
                    is ErrorType.TransactionError -> setTransactionErrorLink(textView, it)
                    is ErrorType.RefundError -> setRefundErrorLink(textView, it)
                    else -> textView.visibility = View.GONE
                }
            }
        }

        /**
         * ALLOCATION shares this help article with HTTP_WHITE_LIST, matching their shared
         * wrong-device icon.
         */
        private fun setTerminalErrorLink(textView: TextView, error: ErrorType.TerminalError) {
            when (error.type) {
                TerminalErrorType.ALLOCATION -> {
                    // Html.fromHtml turns the help string's markup into spans; the overload with
                    // flags exists only from Android N, so older versions use the single-argument
                    // form.
                    textView.text =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                            textView.context.getString(R.string.paymentsSdk_help_article),
                            Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(textView.context.getString(R.string.paymentsSdk_help_article))
                    // LinkMovementMethod makes the URL spans from fromHtml respond to taps, and
                    // without it the link would render but not open. The view is also set
                    // clickable so that it accepts touches.
                    textView.isClickable = true
                    textView.movementMethod = LinkMovementMethod.getInstance()
                }
                else -> textView.visibility = View.GONE
            }
        }

        private fun setTransactionErrorLink(textView: TextView, error: ErrorType.TransactionError) {
            when (error.type) {
                // Same help article and link setup as the terminal ALLOCATION case.
                HTTP_WHITE_LIST -> {
                    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        textView.context.getString(R.string.paymentsSdk_help_article),
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(textView.context.getString(R.string.paymentsSdk_help_article))
                    textView.isClickable = true
                    textView.movementMethod = LinkMovementMethod.getInstance()
                }
                else -> textView.visibility = View.GONE
            }
        }

        private fun setRefundErrorLink(textView: TextView, error: ErrorType.RefundError) {
            when (error.type) {
                // A failed refund links to a refund-specific article; a CONNECTION refund error
                // hides the link.
                RefundErrorType.FAILED -> {
                    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        textView.context.getString(R.string.paymentsSdk_refund_help_article),
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(textView.context.getString(R.string.paymentsSdk_refund_help_article))
                    textView.isClickable = true
                    textView.movementMethod = LinkMovementMethod.getInstance()
                }
                else -> textView.visibility = View.GONE
            }
        }

        /**
         * Controls a secondary action label: only three terminal connection errors make it
         * visible, every other non-null error hides it, and a null error leaves the view alone.
         */
        @JvmStatic
        @BindingAdapter("bind:alternateActionButton")
        fun setAlternateActionButton(textView: TextView, error: ErrorType?) {
            error?.let {
                when (it) {
                    is ErrorType.TerminalError -> setTerminalAlternateActionButton(textView, it)
                    is ErrorType.TransactionError -> setTransactionAlternateActionButton(textView, it)
                    is ErrorType.RefundError -> setRefundAlternateActionButton(textView, it)
                    is ErrorType.ReceiptError -> setReceiptAlternateActionButton(textView, it)
                    else -> textView.visibility = View.GONE
                }
            }
        }

        /**
         * The when both returns the text and sets visibility inside each branch. The three
         * connection cases show the view with the connect-to-another-card-machine label, while
         * else hides it and returns null so no older text is left. Example: ALLOCATION hides the
         * view and clears its text.
         */
        private fun setTerminalAlternateActionButton(textView: TextView, error: ErrorType.TerminalError) {
            textView.text = when (error.type) {
                TerminalErrorType.TERMINAL_CONNECTION -> {
                    textView.visibility = View.VISIBLE
                    textView.context.getString(R.string.paymentsSdk_connect_to_another_card_machine)
                }
                TerminalErrorType.CLOUD_TERMINAL_CONNECTION -> {
                    textView.visibility = View.VISIBLE
                    textView.context.getString(R.string.paymentsSdk_connect_to_another_card_machine)
                }
                TerminalErrorType.NO_TERMINALS_FOUND -> {
                    textView.visibility = View.VISIBLE
                    textView.context.getString(R.string.paymentsSdk_connect_to_another_card_machine)
                }
                else -> {
                    textView.visibility = View.GONE
                    null
                }
            }
        }

        /**
         * Transaction errors never offer an alternate action: the view is hidden and its text
         * cleared whatever the type.
         */
        private fun setTransactionAlternateActionButton(textView: TextView, error: ErrorType.TransactionError) {
            textView.visibility = View.GONE
            textView.text = null
        }

        /**
         * Refund errors, like transaction errors, always hide and clear the alternate action.
         */
        private fun setRefundAlternateActionButton(textView: TextView, error: ErrorType.RefundError) {
            textView.visibility = View.GONE
            textView.text = null
        }

        /**
         * Receipt errors also always hide and clear the alternate action.
         */
        private fun setReceiptAlternateActionButton(textView: TextView, error: ErrorType.ReceiptError) {
            textView.visibility = View.GONE
            textView.text = null
        }
    }
}
