/*
 * Runs the refund screen, where the user enters an email and password before a transaction is
 * refunded. A button click checks the form, then asks the authentication view model for the
 * session state. The authenticated() observer either logs in with the form credentials or, once a
 * session exists, submits the refund. The refund result is copied into shared SDK fields and
 * handed to the caller's notifier, and then the router shows completion or an error. Tracking
 * events are logged at each step, the binding is reachable only between onCreateView and
 * onDestroyView, and the host must be a BaseActivity that routes cancel presses here.
 */
package com.melvavik.payments.sdk.screens.refund

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.databinding.FragmentRefundBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.value
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.binding.transaction.RefundConverter
import com.melvavik.payments.sdk.presentation.refund.RefundViewModel
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ApiErrorType
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

@Suppress("TooManyFunctions")
internal class RefundFragment : BaseFragment<RefundRouter>(), OnCancelListener {

    /**
     * All three view models are scoped to the host activity, so their state and LiveData outlive
     * this fragment's view and are shared with other fragments of the same activity.
     */
    private val authenticationViewModel by activityViewModel<AuthenticationViewModel>()
    private val refundViewModel by activityViewModel<RefundViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    /**
     * Set in onCreateView and cleared in onDestroyView, which is why every view access below goes
     * through safe calls.
     */
    private var dataBinding: FragmentRefundBinding? = null
    /**
     * True only between a login request sent by authenticate() and the next successful
     * authenticated emission, so LOGIN_SUCCESS is tracked only for logins this screen started, not
     * for a session that already existed.
     */
    private var loginAttempted: Boolean = false

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.REFUND

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's generated binding class is FragmentRefundBinding, so the generic inflate
        // result is cast to it.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_refund, container, false) as FragmentRefundBinding
        return dataBinding?.let {
            // The view lifecycle owner lets LiveData bound in the layout update the views, and
            // stops those updates when the view is destroyed.
            it.lifecycleOwner = viewLifecycleOwner
            it.viewModel = refundViewModel
            it.root
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(TrackingHelper.EventType.SCREEN_VIEW, TrackingHelper.FlowType.REFUND, screenName)
        // Any host other than BaseActivity fails fast, because the cancel listener below can only
        // be registered on that type.
        if (context !is BaseActivity) throw RuntimeException(requireContext().toString())
        context.cancelListener = this@RefundFragment
    }

    override fun init() {
        // The stored email arrives later through the savedRefundEmail() observer registered at the
        // end of this method, which fills the form.
        refundViewModel.getSavedRefundEmail()

        dataBinding?.refundButton?.setOnClickListener {
            // Clears an error left over from an earlier attempt before this click is checked.
            dataBinding?.error?.visibility = View.GONE

            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.REFUND,
                screenName,
                dataBinding?.input?.value()?.let {
                    mapOf(TrackingHelper.appendButtonName(dataBinding?.refundButton?.text.toString()))
                    mapOf(TrackingHelper.appendEmail(it))
                }
            )

            // With valid input, the next step runs in the authenticated() observer below.
            // Otherwise, the inline error is shown and tracked as a validation failure.
            if (validateInput()) authenticationViewModel.isAuthenticated() else {
                dataBinding?.error?.visibility = View.VISIBLE
                dataBinding?.error?.text = getString(R.string.paymentsSdk_enter_valid_email)

                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.REFUND_FAILED,
                    TrackingHelper.FlowType.REFUND,
                    screenName,
                    dataBinding?.input?.value()?.let {
                        mapOf(
                            TrackingHelper.appendEmail(it),
                            TrackingHelper.appendErrorType(TrackingHelper.EventErrorType.VALIDATION),
                            TrackingHelper.appendErrorMessage(
                                getString(R.string.paymentsSdk_enter_valid_email)
                            )
                        )
                    }
                )
            }
        }

        authenticationViewModel.authenticated().observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored, so the screen reacts only to real state changes.
            if (it == null) return@Observer
            when (it.status) {
                ViewState.Status.SUCCESS -> it.data?.let { authenticated ->
                    if (authenticated) {
                        // Tracks the login only when this screen requested it, then resets the
                        // flag so later emissions are not counted twice.
                        loginAttempted.takeIf { attempted -> attempted }?.run {
                            trackingViewModel.trackEvent(
                                TrackingHelper.EventType.LOGIN_SUCCESS,
                                TrackingHelper.FlowType.REFUND,
                                screenName,
                                dataBinding?.input?.value()?.let { mapOf(TrackingHelper.appendEmail(it)) }
                            )
                            loginAttempted = false
                        }
                        // A session exists, so the refund is submitted with the current form
                        // values.
                        authenticateRefund()
                    } else {
                        // With no session, this sends a login request. A later successful emission
                        // then reaches authenticateRefund() through the branch above.
                        authenticate()
                    }
                }
                ViewState.Status.ERROR -> it.error?.let { error ->
                    // Network failures are tracked as such; any other error counts as a server error
                    val errorType = if (error.type is ErrorType.ApiError) {
                        when ((error.type as ErrorType.ApiError).type) {
                            ApiErrorType.API_ERROR -> TrackingHelper.EventErrorType.SERVER
                            ApiErrorType.API_NETWORK -> TrackingHelper.EventErrorType.NETWORK
                        }
                    } else {
                        TrackingHelper.EventErrorType.SERVER
                    }

                    trackingViewModel.trackEvent(
                        TrackingHelper.EventType.LOGIN_FAILED,
                        TrackingHelper.FlowType.REFUND,
                        screenName,
                        dataBinding?.input?.value()?.let {
                            mapOf(
                                TrackingHelper.appendEmail(it),
                                TrackingHelper.appendErrorType(errorType),
                                TrackingHelper.appendErrorMessage(error.error ?: "Login error")
                            )
                        }
                    )

                    // Shows the server's message under the form so the user can correct the
                    // credentials and try again.
                    dataBinding?.error?.visibility = View.VISIBLE
                    dataBinding?.error?.text = error.error
                }
                ViewState.Status.LOADING -> Unit
            }
        })

        refundViewModel.refunded().observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when (it.status) {
                ViewState.Status.SUCCESS -> it.data?.let { refundInfo ->
                    trackingViewModel.trackEvent(
                        TrackingHelper.EventType.REFUND_SUCCEEDED,
                        TrackingHelper.FlowType.REFUND,
                        screenName
                    )

                    // All four shared fields are assigned before the notifier runs, so anything
                    // that reads them during the callback sees this refund's values.
                    val paymentResult = RefundConverter.paymentResultFromRefundInfo(refundInfo)
                    YocoSDK.transactionId = paymentResult.transactionId
                    YocoSDK.userInfo = paymentResult.userInfo
                    YocoSDK.receiptInfo = paymentResult.receiptInfo
                    YocoSDK.clientTransactionId = paymentResult.clientTransactionId
                    // The caller is told only when refund params with a notifier were supplied,
                    // and only after that does the screen move on.
                    YocoSDK.refundParams?.let { params ->
                        params.refundCompleteNotifier?.let { callback ->
                            callback(ResultCode.SUCCESSFUL, YocoSDK.getRefundResult())
                        }
                    }

                    router.showCompleteRefund()
                }
                ViewState.Status.ERROR -> {
                    // The notifier gets ERROR_REFUND_FAILED with the error text set on the result
                    // object, before any tracking or navigation takes place.
                    YocoSDK.refundParams?.let { params ->
                        params.refundCompleteNotifier?.let { callback ->
                            YocoSDK.getRefundResult().run {
                                // Inside run, this is the result from getRefundResult(), and it
                                // here is the emitted state, so the message comes from the view
                                // state's error.
                                errorMessage = it.error?.error
                                callback(ResultCode.ERROR_REFUND_FAILED, this)
                            }
                        }
                    }

                    it.error?.let { refundError ->
                        // Network failures are tracked as such; any other error counts as a server error
                        val errorType = if (refundError.type is ErrorType.ApiError) {
                            when ((refundError.type as ErrorType.ApiError).type) {
                                ApiErrorType.API_ERROR -> TrackingHelper.EventErrorType.SERVER
                                ApiErrorType.API_NETWORK -> TrackingHelper.EventErrorType.NETWORK
                            }
                        } else {
                            TrackingHelper.EventErrorType.SERVER
                        }

                        trackingViewModel.trackEvent(
                            TrackingHelper.EventType.REFUND_FAILED,
                            TrackingHelper.FlowType.REFUND,
                            screenName,
                            dataBinding?.input?.value()?.let {
                                mapOf(
                                    TrackingHelper.appendEmail(it),
                                    TrackingHelper.appendErrorType(errorType),
                                    TrackingHelper.appendErrorMessage(refundError.error ?: "Refund error")
                                )
                            }
                        )

                        // The error screen is shown only when the state carries an error object. A
                        // failure without one informs the notifier but stays on this screen.
                        router.showError(refundError)
                    }
                }
                ViewState.Status.LOADING -> Unit
            }
        })

        refundViewModel.savedRefundEmail().observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when (it.status) {
                ViewState.Status.SUCCESS -> {
                    val email = it.data
                    // A blank or missing email leaves the form untouched. Otherwise, the email is
                    // filled in, remember-me is ticked to match, and focus moves to the password
                    // as the next field to enter.
                    if (!email.isNullOrBlank()) {
                        dataBinding?.let { binding ->
                            binding.input.setText(email)
                            binding.passwordInput.requestFocus()
                            binding.rememberMeCheckbox.isChecked = true
                        }
                    }
                }
                ViewState.Status.LOADING -> Unit
                // If loading the stored email fails, the form simply stays empty.
                ViewState.Status.ERROR -> Unit
            }
        })
    }

    private fun authenticate() {
        // Without a binding, both values become empty strings, which fail validation, so no
        // request is sent.
        val email = dataBinding?.input?.value() ?: ""
        val password = dataBinding?.passwordInput?.value() ?: ""

        if (validateEmail(email)) {
            // The flag is set before the call so that the resulting success emission can be
            // attributed to this login.
            loginAttempted = true
            authenticationViewModel.authenticateWithEmail(email, password)
        }
    }

    private fun authenticateRefund() {
        val email = dataBinding?.input?.value() ?: ""
        val password = dataBinding?.passwordInput?.value() ?: ""
        // The remember-me checkbox controls whether the refund call keeps the email, and a missing
        // binding counts as unchecked.
        val shouldSaveEmail = dataBinding?.rememberMeCheckbox?.isChecked ?: false

        // The email is checked again because this runs from the observer, possibly after the field
        // was edited since the click.
        if (validateEmail(email)) refundViewModel.refundTransaction(email, password, shouldSaveEmail)
    }

    private fun validateInput(): Boolean {
        val email = dataBinding?.input?.value() ?: ""
        val password = dataBinding?.passwordInput?.value() ?: ""
        // Both fields must pass: for example, a valid email with a password of only spaces returns
        // false.
        return validateInput(email) && password.isNotBlank()
    }

    /**
     * This overload only forwards to the email check, so the input field is judged purely as an
     * email.
     */
    private fun validateInput(input: String) = validateEmail(input)

    private fun validateEmail(email: String) = email.isValidEmail()

    override fun onCancel() {
        // getString needs the fragment to be attached, so cancel presses arriving after removal
        // are not tracked.
        if (isAdded) trackingViewModel.trackEvent(
            TrackingHelper.EventType.BUTTON_PRESSED,
            TrackingHelper.FlowType.REFUND,
            screenName,
            mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
        )
    }

    override fun onDetach() {
        super.onDetach()
        // This undoes the registration made in onAttach, so the activity no longer sends cancel
        // presses to a detached fragment.
        if (context is BaseActivity) (context as BaseActivity).cancelListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy, while the fragment itself
        // may stay alive on the back stack.
        dataBinding = null
    }
}
