/*
 * Shared base for receipt screens. It inflates the receipt layout, shows the total paid, reads an
 * email address or phone number and sends the receipt through the activity-scoped receipt view
 * model. The nested receipt container view calls back into this fragment through three handler
 * interfaces (button taps, print errors and input state changes), which become tracking events and
 * the done-button validity flag. Subclasses supply the done-button tracking event, the flow type
 * and the refund flag, and may provide a delegate. While resumed, the window's soft input mode is
 * switched to resize, and it is put back on pause.
 */
package com.melvavik.payments.sdk.screens.receipt

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.data.delegates.ReceiptDelegate
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.databinding.FragmentReceiptBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.isValidPhone
import com.melvavik.payments.sdk.extensions.removeScreenFlags
import com.melvavik.payments.sdk.presentation.receipt.ReceiptViewModel
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptContainerView
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * The fragment implements all three container handler interfaces itself, so onViewCreated passes
 * this same instance three times to bind.
 */
abstract class ReceiptBaseFragment : BaseFragment<Router>(),
    ReceiptContainerView.ReceiptButtonHandler, ReceiptContainerView.ReceiptPrintErrorHandler,
    ReceiptContainerView.ReceiptStateChangeHandler {

    /**
     * Every use goes through ?., so once onDestroyView clears it, later calls quietly do nothing.
     */
    protected open var dataBinding: FragmentReceiptBinding? = null
    /**
     * Holds the window's own soft input mode, captured in onResume and restored in onPause. The
     * initial value is only used if onResume could not read the window attributes.
     */
    private var currentInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    /**
     * activityViewModel scopes these view models to the host activity, so they are shared with
     * other screens in that activity rather than created per fragment.
     */
    private val receiptViewModel: ReceiptViewModel by activityViewModel()

    protected val trackingViewModel: EventTrackingViewModel by activityViewModel()
    protected val transactionViewModel: TransactionViewModel by activityViewModel()
    protected lateinit var error: ErrorBinding
    /**
     * Filled from the "from_error" argument in init and mirrored into the binding there.
     */
    protected var fromError: Boolean = false
    /**
     * When null, onViewCreated skips binding the receipt container entirely.
     */
    protected open var delegate: ReceiptDelegate? = null

    abstract val trackingDoneButtonPressed: EventType
    abstract val trackingFlowType: FlowType
    abstract val isRefund: Boolean

    /**
     * Amount and tip are added in cents and divided by 100 for display, so 1250 + 250 = 1500 cents
     * shows as 15.0. The currency comes from the card transaction when present. Otherwise the
     * payment result's currency name is mapped with OnoCurrency.valueOf, which throws if no
     * constant has that name.
     */
    protected fun amount(): String {
        val totalAmount = (YocoSDK.getPaymentResult().amountInCents + YocoSDK.getPaymentResult().tipInCents).toLong()
        return transactionViewModel.cardTransaction?.currency?.let {
            Localise.currencyAndAmount(totalAmount / 100F, it)
        }
            ?: Localise.currencyAndAmount(
                totalAmount / 100F,
                OnoCurrency.valueOf(YocoSDK.getPaymentResult().currency.name)
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The generic inflate result is cast to FragmentReceiptBinding, which holds while
        // fragment_receipt is the layout that class was generated from.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_receipt,
            container,
            false
        ) as FragmentReceiptBinding

        dataBinding?.amountString = amount()
        dataBinding?.let {
            it.lifecycleOwner = viewLifecycleOwner
            // Input starts invalid until onStateChanged reports PreValidation or Valid.
            it.isValidInput = false
            return it.root
        }
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.window?.removeScreenFlags(context)

        // Tracked on attach, so the screen view is counted once per attachment rather than on
        // every resume.
        trackingViewModel.trackEvent(
            EventType.SCREEN_VIEW,
            trackingFlowType,
            screenName
        )
    }

    override fun onResume() {
        super.onResume()
        // Saves the activity's current mode first, so the resize mode set below only applies while
        // this screen is resumed.
        activity?.window?.let { window ->
            window.attributes?.let {
                currentInputMode = it.softInputMode
            }
        }
        // Both the attributes field and setSoftInputMode are updated; setSoftInputMode is the call
        // that pushes the change to the window.
        activity?.window?.attributes?.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate?.let {
            it.supportedReceiptTypes()
            // The first argument is false only when the runtime type is ReceiptRefundFragment,
            // independent of the isRefund property.
            dataBinding?.receiptContainerView?.bind(
                !((this is ReceiptRefundFragment)),
                it,
                this,
                this,
                this
            )
        }
    }

    override fun onPause() {
        super.onPause()

        // Puts back the mode captured in onResume.
        activity?.window?.attributes?.softInputMode = currentInputMode
        activity?.window?.setSoftInputMode(currentInputMode)
    }

    override fun init() {
        // A missing arguments bundle or key yields false. The error binding is only copied into
        // the layout when an "error" parcelable is present.
        fromError = arguments?.getBoolean("from_error", false) ?: false
        arguments?.getParcelable<ErrorBinding>("error")?.let {
            dataBinding?.error = it
        }

        dataBinding?.fromError = fromError
        dataBinding?.isRefund = isRefund

        // Tapping the background dismisses the keyboard using the tapped view's window token.
        dataBinding?.mainContainer?.setOnClickListener {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
                it.windowToken,
                0
            )
        }

        dataBinding?.doneButton?.setOnClickListener {
            submitReceipt()
        }

        // Hides the keyboard, tracks the back press with button name "<-", then navigates back
        // through the router.
        dataBinding?.backButton?.setOnClickListener {
            ((context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                dataBinding?.mainContainer?.windowToken,
                0
            ))
            trackingViewModel.trackEvent(
                EventType.BACK_BUTTON_PRESSED,
                trackingFlowType,
                screenName,
                mapOf(TrackingHelper.appendButtonName("<-"))
            )
            router.back()
        }
    }


    /**
     * Only records a tracking event per receipt type; sending happens in onSubmitClicked. Types
     * not listed fall to else and are not tracked.
     */
    override fun onButtonClicked(type: SupportedReceiptType) {
        when (type) {
            SupportedReceiptType.EMAIL -> {
                trackingViewModel.trackEvent(
                    EventType.EMAIL_RECEIPT_SEND,
                    trackingFlowType,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName("Send Email"))
                )
            }
            SupportedReceiptType.SMS -> {
                trackingViewModel.trackEvent(
                    EventType.SMS_RECEIPT_SEND,
                    trackingFlowType,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName("Send SMS"))
                )
            }
            SupportedReceiptType.EMAIL_OR_SMS -> {
                trackingViewModel.trackEvent(
                    EventType.EMAIL_OR_SMS_RECEIPT_SEND,
                    trackingFlowType,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName("Send Email or SMS"))
                )
            }
            SupportedReceiptType.PRINT -> {
                trackingViewModel.trackEvent(
                    EventType.PRINT_RECEIPT,
                    trackingFlowType,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName("Print"))
                )
            }
            SupportedReceiptType.VIEW -> {
                trackingViewModel.trackEvent(
                    EventType.VIEW_RECEIPT,
                    trackingFlowType,
                    screenName,
                    mapOf(TrackingHelper.appendButtonName("View"))
                )
            }
            else -> Unit
        }
    }

    override fun onClearPrintError() {
    }

    /**
     * The type is ignored; submitReceipt always reads the EMAIL_OR_SMS input.
     */
    override fun onSubmitClicked(type: SupportedReceiptType) {
        submitReceipt()
    }

    /**
     * PreValidation and Valid both mark input valid. Any other state, including the Error that
     * submitReceipt sets, marks it invalid.
     */
    override fun onStateChanged(state: ReceiptState) {
        when (state) {
            is ReceiptState.PreValidation, is ReceiptState.Valid -> {
                dataBinding?.isValidInput = true
            }
            else -> {
                dataBinding?.isValidInput = false
            }
        }
    }

    /**
     * Only tracks that a print error was shown; the message itself is not used here.
     */
    override fun onPrintError(message: String) {
        trackingViewModel.trackEvent(
            EventType.PRINT_ERROR_SHOWN,
            trackingFlowType,
            screenName,
            mapOf(TrackingHelper.appendButtonName("Print"))
        )
    }

    /**
     * Tracks the done press using the button's current text, hides the keyboard, then validates
     * the single EMAIL_OR_SMS field before sending.
     */
    private fun submitReceipt() {
        trackingViewModel.trackEvent(
            trackingDoneButtonPressed,
            trackingFlowType,
            screenName,
            mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString()))
        )
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            dataBinding?.mainContainer?.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
        // Null when the binding or container is gone, and that is treated the same as invalid
        // input.
        val providedInput =
            dataBinding?.receiptContainerView?.getInput(SupportedReceiptType.EMAIL_OR_SMS)

        // Input passes if it is either a valid email or a valid phone. Otherwise the field gets an
        // error state with a localised message, and nothing is sent.
        if (providedInput == null || !(providedInput.isValidEmail() || providedInput.isValidPhone())) {
            context?.let {
                dataBinding?.receiptContainerView?.setState(
                    SupportedReceiptType.EMAIL_OR_SMS,
                    ReceiptState.Error(it.getString(R.string.paymentsSdk_invalid_mobile_or_email))
                )
            }
        } else {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                dataBinding?.mainContainer?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            // Email is checked first, so input that passes both checks is sent as "email".
            val sendMethod = if (providedInput.isValidEmail()) {
                "email"
            } else {
                "sms"
            }

            // The chosen method, the raw input, the client transaction id and the whole payment
            // result as a map go to the view model in a single call.
            receiptViewModel.sendReceipt(
                sendMethod,
                providedInput,
                YocoSDK.getPaymentResult().clientTransactionId,
                YocoSDK.getPaymentResult().toMap()
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view, since the fragment instance can outlive its view.
        dataBinding = null
    }
}
