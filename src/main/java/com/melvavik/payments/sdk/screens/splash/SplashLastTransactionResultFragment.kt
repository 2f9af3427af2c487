/*
 * Decides where a payment flow goes at startup: it checks whether the user is authenticated and
 * either ends the flow or loads the last transaction and routes on its outcome. Both view models
 * are activity-scoped, so their state is shared with other screens of the same host activity.
 * Calls run in order: init requests the authentication status and observes it. A true result
 * registers the transaction observer and then starts the fetch. Transaction results are routed
 * only when their clientTransactionId matches the SDK's current one, or when an error arrives
 * without data.
 */
package com.melvavik.payments.sdk.screens.splash

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentSplashBinding
import com.melvavik.payments.sdk.extensions.observeOnce
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.auth.AuthenticationViewModel
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.shared.extensions.TAG
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber
import java.io.Serializable

class SplashLastTransactionResultFragment : BaseFragment<LastTransactionResultRouter>() {

    /**
     * Resolved from the host activity's scope, so other fragments in the same activity get these
     * same instances.
     */
    private val authenticationViewModel: AuthenticationViewModel by activityViewModel()
    private val transactionViewModel: TransactionViewModel by activityViewModel()

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.LAST_TRANSACTION
    }

    /**
     * Holds the binding only between onCreateView and onDestroyView, so the fragment keeps no
     * reference to a destroyed view.
     */
    private var dataBinding: FragmentSplashBinding? = null

    private var fromError: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate<FragmentSplashBinding>(
            inflater,
            R.layout.fragment_splash,
            container,
            false
        ) as FragmentSplashBinding

        dataBinding?.lifecycleOwner = viewLifecycleOwner

        return dataBinding?.root
    }

    override fun init() {
        // A missing arguments bundle or a missing "from_error" key both give false.
        fromError = arguments?.getBoolean("from_error", false) ?: false
        authenticationViewModel.isAuthenticated()
        addAuthenticationObserver()
    }

    private fun addAuthenticationObserver() {
        // Null emissions are skipped, and the LOADING and ERROR states cause no action here.
        authenticationViewModel.authenticated().observe(viewLifecycleOwner) { result ->

            if (result == null)
                return@observe

            when (result.status) {
                ViewState.Status.LOADING -> {

                }
                ViewState.Status.ERROR -> {

                }
                ViewState.Status.SUCCESS -> {
                    result.data?.let { isAuthenticated ->
                        Timber.tag(TAG()).d("Step 1 Result: isAuthenticated ${isAuthenticated} -> Yes: [Check Bluetooth Enabled] | No: [Show Login]")
                        // True re-validates the session and loads the last transaction. False ends
                        // the flow and returns the stored payment result under
                        // ResultKeys.Transaction.
                        if (isAuthenticated) {
                            authenticationViewModel.validateAuthentication()
                            // The observer is registered before the fetch starts, so it is already
                            // attached when this request's result is posted.
                            addLastTransactionObserver()
                            transactionViewModel.getLastTransactionResult()
                        } else {
                            router.let {
                                val intent = Intent()
                                // The cast throws if paymentResult is null or does not implement
                                // Serializable.
                                intent.putExtra(
                                    ResultKeys.Transaction,
                                    YocoSDK.paymentResult as Serializable
                                )
                                // Returns the intent through the router with result code 5.
                                router.finish(5, intent)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun addLastTransactionObserver() {
        // observeOnce means this handler is for a single transaction result, not for later
        // updates.
        transactionViewModel.transaction.observeOnce(viewLifecycleOwner) { result ->

            when (result.status) {
                ViewState.Status.LOADING -> {

                }
                ViewState.Status.ERROR -> {
                    // When data is present, the error is shown only if the data matches the
                    // current clientTransactionId. Without data, any attached error is shown.
                    result.data?.let { thisResult ->
                        if (thisResult.clientTransactionId == YocoSDK.clientTransactionId) {
                            result.error?.let {
                                router.showError(it)
                            }
                        }
                    } ?: run {
                        result.error?.let { router.showError(it) }
                    }
                }
                ViewState.Status.SUCCESS -> {
                    result.data?.let { thisResult ->
                        Timber.tag(TAG()).d("Result: Last Transaction [${thisResult.clientTransactionId} -> Success: | Error")
                        // A success that belongs to a different transaction, or is not a
                        // TransactionBinding, causes no action. A matching result in a state other
                        // than APPROVED shows an error only if one is attached; if none is,
                        // nothing happens.
                        if (thisResult.clientTransactionId == YocoSDK.clientTransactionId && thisResult is TransactionBinding) {
                            if (thisResult.state == TransactionState.APPROVED) {
                                router.showCompleteTransaction()
                            } else {
                                result.error?.let {
                                    router.showError(it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not retained.
        dataBinding = null
    }
}
