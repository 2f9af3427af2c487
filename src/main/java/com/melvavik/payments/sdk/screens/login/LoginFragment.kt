/*
 * Login screen that checks an email-or-phone entry and a password, starts authentication through a
 * shared view model, and reports screen views, button presses and login results to a tracking view
 * model. onCreateView inflates the layout and binds the authentication view model to it. onAttach
 * tags the screen view with a flow type based on the host activity and registers the fragment as
 * that activity's cancel listener. init wires the login button and observes the authentication
 * result, which leads either to the splash route or to an inline error message. Both view models
 * are activity-scoped, so the host activity and its other fragments share them.
 */
package com.melvavik.payments.sdk.screens.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentLoginBinding
import com.melvavik.payments.sdk.extensions.isValidEmail
import com.melvavik.payments.sdk.extensions.isValidPhone
import com.melvavik.payments.sdk.extensions.value
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ApiErrorType
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Implements OnCancelListener so the host BaseActivity can report a cancel to it; the registration
 * happens in onAttach.
 */
internal class LoginFragment<ARouter : Router> : BaseFragment<ARouter>(), OnCancelListener {

    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    override val screenName: TrackingHelper.ScreenName = TrackingHelper.ScreenName.LOGIN

    private val authenticationViewModel: AuthenticationViewModel by activityViewModel()

    /**
     * Holds the binding only from onCreateView until onDestroyView, which is why every access to
     * it is null-safe.
     */
    private var dataBinding: FragmentLoginBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        return DataBindingUtil.inflate<FragmentLoginBinding>(
            inflater,
            R.layout.fragment_login,
            container,
            false
        ).apply {
            dataBinding = this
            // Using the view lifecycle makes layout-bound LiveData stop updating once this view is
            // destroyed, even if the fragment instance lives on.
            lifecycleOwner = viewLifecycleOwner
            viewModel = authenticationViewModel
        }.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a PaymentActivity, PairingActivity or PrintActivity host is accepted; any other
        // host throws before any tracking takes place.
        val flowType = when (context) {
            is PaymentActivity -> TrackingHelper.FlowType.CHARGE
            is PairingActivity -> TrackingHelper.FlowType.PAIRING
            is PrintActivity -> TrackingHelper.FlowType.PRINTING
            else -> throw RuntimeException(
                getString(
                    R.string.tracking_failed_login_for_unexpected_activity,
                    requireContext().toString()
                )
            )
        }
        trackingViewModel.trackEvent(TrackingHelper.EventType.SCREEN_VIEW, flowType, screenName)

        // Must be a BaseActivity so it can call back into onCancel; any other host throws.
        if (context is BaseActivity) {
            context.cancelListener = this
        } else throw RuntimeException(requireContext().toString())
    }

    override fun init() {
        dataBinding?.loginButton?.setOnClickListener {
            // Hides the error left by the last attempt before the input is checked again.
            dataBinding?.error?.visibility = View.GONE

            // The payload is null when the input field gives no value. Input that passes the phone
            // check is logged as a mobile number, and anything else, even invalid text, is logged
            // as an email.
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                dataBinding?.input?.value()?.let {
                    mapOf(
                        TrackingHelper.appendButtonName(dataBinding?.loginButton?.text.toString()),
                        (if (validateMobileNumber(it)) TrackingHelper.appendMobileNumber(it) else TrackingHelper.appendEmail(
                            it
                        ))
                    )
                }
            )

            // Passes only when the input is a valid email or phone and the password is not blank;
            // otherwise nothing is sent to the view model.
            if (validateInput()) {
                authenticate()
            } else {
                dataBinding?.error?.visibility = View.VISIBLE
                dataBinding?.error?.text =
                    getString(R.string.paymentsSdk_enter_valid_email_number)

                // Logs a validation failure and always records the input under the email key,
                // whatever the input looks like.
                trackingViewModel.trackEvent(
                    TrackingHelper.EventType.LOGIN_FAILED,
                    TrackingHelper.FlowType.CHARGE,
                    screenName,
                    dataBinding?.input?.value()?.let {
                        mapOf(
                            TrackingHelper.appendEmail(it),
                            TrackingHelper.appendErrorType(TrackingHelper.EventErrorType.VALIDATION),
                            TrackingHelper.appendErrorMessage(
                                getString(R.string.paymentsSdk_enter_valid_email_number)
                            )
                        )
                    }
                )
            }
        }

        authenticationViewModel.isAuthenticated()
        authenticationViewModel.authenticated().let {
            // The observer is bound to the view lifecycle, so it is removed with the view and is
            // not registered twice when the view is recreated.
            it.observe(viewLifecycleOwner) { state ->

                state ?: return@observe

                // Only SUCCESS and ERROR have an effect; every other status is ignored.
                when (state.status) {
                    ViewState.Status.SUCCESS -> {
                        // A null or false result does nothing, so the user stays on the login
                        // form.
                        state.data?.let { isSuccessful ->
                            if (isSuccessful) {
                                trackingViewModel.trackEvent(
                                    TrackingHelper.EventType.LOGIN_SUCCESS,
                                    TrackingHelper.FlowType.CHARGE,
                                    screenName,
                                    dataBinding?.input?.value()?.let {
                                        (if (validateEmail(it)) mapOf(
                                            TrackingHelper.appendEmail(it)
                                        ) else mapOf(TrackingHelper.appendMobileNumber(it)))
                                    }
                                )

                                router.showSplash()
                            }
                        }
                    }
                    ViewState.Status.ERROR -> {
                        state.error?.let { error ->

                            val errorType: TrackingHelper.EventErrorType =
                                if (error.type is ErrorType.ApiError) {
                                    // API errors map to SERVER or NETWORK by their subtype, and
                                    // any other error type is counted as SERVER.
                                    when ((error.type as ErrorType.ApiError).type) {
                                        ApiErrorType.API_ERROR -> TrackingHelper.EventErrorType.SERVER
                                        ApiErrorType.API_NETWORK -> TrackingHelper.EventErrorType.NETWORK
                                    }
                                } else {
                                    TrackingHelper.EventErrorType.SERVER
                                }

                            // The tracked message falls back to "Login error" when the error text
                            // is null, while the on-screen text uses error.error as it is.
                            trackingViewModel.trackEvent(
                                TrackingHelper.EventType.LOGIN_FAILED,
                                TrackingHelper.FlowType.CHARGE,
                                screenName,
                                dataBinding?.input?.value()?.let {
                                    (if (validateEmail(it)) {
                                        mapOf(
                                            TrackingHelper.appendEmail(it),
                                            TrackingHelper.appendErrorType(errorType),
                                            TrackingHelper.appendErrorMessage(
                                                error.error ?: "Login error"
                                            )
                                        )
                                    } else {
                                        mapOf(
                                            TrackingHelper.appendMobileNumber(it),
                                            TrackingHelper.appendErrorType(errorType),
                                            TrackingHelper.appendErrorMessage(
                                                error.error ?: "Login error"
                                            )
                                        )
                                    })
                                }
                            )

                            dataBinding?.error?.visibility = View.VISIBLE
                            dataBinding?.error?.text = error.error
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun authenticate() {
        // With no binding both values become empty strings, which match neither branch below.
        val input = dataBinding?.input?.value() ?: ""
        val password = dataBinding?.passwordInput?.value() ?: ""

        // The email check wins over the phone check; when neither matches, no request is made.
        // validateInput normally rules that case out before this point.
        when {
            validateEmail(input) -> authenticationViewModel.authenticateWithEmail(
                input, password
            )
            validateMobileNumber(
                input
            ) -> authenticationViewModel.authenticateWithMobileNumber(
                input, password
            )
        }
    }

    private fun validateInput(): Boolean {
        val input = dataBinding?.input?.value() ?: ""
        val password = dataBinding?.passwordInput?.value() ?: ""
        return (validateInput(input) &&
                password.isNotBlank())
    }

    /**
     * Overload that checks only the format of the identifier; the no-argument version above also
     * checks the password.
     */
    private fun validateInput(input: String) =
        (validateEmail(input) || validateMobileNumber(input))

    private fun validateMobileNumber(number: String) = number.isValidPhone()

    private fun validateEmail(email: String) = email.isValidEmail()

    override fun onCancel() {
        // Tracks the cancel only while attached, because getString needs a context.
        if (isAdded) {
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                mapOf(
                    TrackingHelper.appendButtonName(
                        getString(R.string.paymentsSdk_cancel_button)
                    )
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no references to destroyed views.
        dataBinding = null
    }
}
