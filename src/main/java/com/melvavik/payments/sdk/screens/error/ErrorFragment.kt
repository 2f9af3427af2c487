/*
 * Base class for the payment flow's error screens. It reads an ErrorBinding from the fragment
 * arguments and shows or hides the hosting PaymentActivity's cancel button according to the kind
 * of error. It also decides what dismissing the error does: pop back, move to the terminal update
 * screen, or finish with a failed-transaction result. Its view models are activity-scoped through
 * Koin, so they share state with the other screens of the same activity.
 */
package com.melvavik.payments.sdk.screens.error

import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.error.data.TransactionErrorType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

abstract class ErrorFragment<DB : ViewDataBinding, R : Router> : BaseFragment<R>(), OnCancelListener {

    protected var dataBinding: DB? = null
    /**
     * This must arrive as the "error" argument; if it is absent, the later reads in
     * configureCancelButton and onDismiss throw UninitializedPropertyAccessException.
     */
    protected lateinit var error: ErrorBinding

    /**
     * Defaults to false. When true, onDismiss only calls router.back() and skips the
     * terminal-update check and the result delivery.
     */
    protected var canPopFromStack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.getParcelable<ErrorBinding>("error")?.let {
            error = it
        }
    }

    override fun onResume() {
        super.onResume()
        configureCancelButton()
    }

    private fun configureCancelButton() {
        (activity as? PaymentActivity)?.let {
            // The button shows only for terminal ALLOCATION errors, HTTP_WHITE_LIST transaction
            // errors and any print error. Running this from onResume reapplies it whenever the
            // screen returns to the front.
            it.showCancelButton(
                error.type.let { errorType ->
                    (errorType is ErrorType.TerminalError && errorType.type == TerminalErrorType.ALLOCATION) ||
                            (errorType is ErrorType.TransactionError && errorType.type == TransactionErrorType.HTTP_WHITE_LIST) ||
                            errorType is ErrorType.PrintError
                }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding with the view, since the fragment can outlive it.
        dataBinding = null
    }

    open fun onDismiss() {
        if (canPopFromStack) {
            router.back()
            return
        }

        // A terminal that is updating takes priority over finishing. A router that is not a
        // PaymentRouter still returns here without navigating.
        terminalViewModel.getTerminalValue()?.let {
            if (it.isTerminalUpdating()) {
                if (router is PaymentRouter) {
                    (router as PaymentRouter).showTerminalUpdate()

                }
                return
            }
        }

        OnoSDK.transactionDismissed()
        val intent = Intent()
        val result = YocoSDK.getPaymentResult()
        result.errorMessage = error.error
        // The shared payment result carries error.error back under ResultKeys.Transaction, with
        // the ERROR_TRANSACTION_FAILED code.
        intent.putExtra(ResultKeys.Transaction, result)
        router.finish(
            ResultCode.ERROR_TRANSACTION_FAILED, intent
        )
    }

    /*********************************
     * Global scoped models
     *********************************/

    protected val trackingViewModel: EventTrackingViewModel by activityViewModel()

    private val transactionViewModel: TransactionViewModel by activityViewModel()

    protected val authenticationViewModel: AuthenticationViewModel by activityViewModel()

    protected val terminalViewModel: TerminalViewModel by activityViewModel()
}
