/*
 * Shows a progress loader while the terminal updates. It moves the loader slowly toward 0.95 in
 * stages, then runs it to full once the terminal reports connected and no longer updating. A
 * single ValueAnimator held in animator drives the progress, and each stage's end listener picks
 * the next stage from the loader's current progress. Two LiveData observers feed it: terminal
 * state triggers the final run to 1.0, and transaction state closes the screen. The screen
 * finishes with a successful result from whichever comes last, the loader reaching full or the
 * transaction completing.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentTerminalUpdateBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalConnected
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import kotlin.math.max

internal class TerminalUpdateFragment : BaseFragment<TerminalRouter>() {

    override val screenName get() = TrackingHelper.ScreenName.TERMINAL_UPDATE

    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Set in onAttach and read when tracking the update event at the end of the final stage.
     */
    lateinit var flowType: TrackingHelper.FlowType
    /**
     * Non-null only while a stage runs; both the end and cancel listeners clear it, and the
     * transaction observer relies on null to know the loader has stopped.
     */
    var animator: ValueAnimator? = null
    /**
     * Set by a cancel and cleared when a stage starts, so the end callback that follows a cancel
     * doesn't chain another stage.
     */
    var cancelled = false

    /**
     * Released in onDestroyView; every use goes through ?. so animator callbacks arriving after
     * that leave the view alone.
     */
    private var dataBinding: FragmentTerminalUpdateBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_terminal_update,
            container,
            false
        ) as FragmentTerminalUpdateBinding
        dataBinding = binding
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = terminalViewModel
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A PaymentActivity host means a charge flow; any other host is treated as pairing.
        flowType = if (context is PaymentActivity) TrackingHelper.FlowType.CHARGE else TrackingHelper.FlowType.PAIRING
        trackingViewModel.trackEvent(TrackingHelper.EventType.SCREEN_VIEW, flowType, screenName)
    }

    override fun init() {
        // The first stage crawls from 0 to 0.85 over the default 60 seconds.
        startCheckAnimation(0.0f, 0.85f)
        terminalViewModel.getTerminal().observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    it?.data?.apply {
                        // Only a connected terminal that is not updating ends the wait; this
                        // cancels the current stage and runs the rest to 1.0 in one second.
                        if (isTerminalConnected() && !isTerminalUpdating())
                            startCheckAnimation(0.85f, 1.0f)
                    }
                }
                else -> {
                }
            }
        }

        // Covers the case where the loader filled before the transaction completed; the other
        // order is handled at the end of the final stage.
        transactionViewModel.transaction.observe(viewLifecycleOwner) {
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    // If the loader already reached full, close now that the transaction is done.
                    if (it?.data?.isCompleted == true && animator == null && (dataBinding?.loader?.progress ?: 0f) >= 0.98f)
                        finishWithPaymentResult()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Returns the SDK's stored payment result to the caller under the transaction key.
     */
    private fun finishWithPaymentResult() = router.finish(ResultCode.SUCCESSFUL, Intent().apply {
        putExtra(ResultKeys.Transaction, YocoSDK.paymentResult)
    })

    /**
     * Any end of 1.0 overrides the duration to one second, so progress at 0.4 when the terminal is
     * ready runs from 0.4 to 1.0 in 1 second.
     */
    private fun startCheckAnimation(start: Float, end: Float, duration: Long = 60_000L) {
        // If a stage is running, its value is read and it is cancelled, which clears animator. The
        // call then repeats with that value as the start and takes the creation branch, using the
        // 60-second default unless end is 1.0. Taking max with the loader's progress keeps it from
        // moving backwards: a start of 0.85 with progress at 0.9 begins at 0.9.
        animator?.apply {
            val currentValue = animatedValue as Float
            cancel()
            startCheckAnimation(currentValue, end)
        } ?: ValueAnimator.ofFloat(max((dataBinding?.loader?.progress ?: 0f), start), end)
            .setDuration(if (end == 1.0f) 1_000L else duration).apply {
                animator = this
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener {
                    dataBinding?.loader?.progress = it.animatedValue as Float
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // do nothing
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        animator = null
                        if (!cancelled) {
                            val animatedValue = dataBinding?.loader?.progress ?: 0f
                            when {
                                // Each small range catches the value a stage just ended on: 0.85
                                // leads to 0.9 over 10 s, and 0.9 leads to 0.95 over 20 s. Ending
                                // at 0.95 matches nothing, so the loader waits there for the
                                // terminal.
                                animatedValue in (0.85f..0.86f) -> startCheckAnimation(animatedValue, 0.9f, 10_000L)
                                animatedValue in (0.9f..0.91f) -> startCheckAnimation(animatedValue, 0.95f, 20_000L)
                                animatedValue in (0.98f..1.0f) -> {
                                    // Only the final one-second run reaches this branch; it tracks
                                    // the update with the terminal's serial number and type, using
                                    // QPOS_MINI when the type is null.
                                    terminalViewModel.getTerminal().value?.data?.also {
                                        trackingViewModel.trackEvent(
                                            TrackingHelper.EventType.TERMINAL_UPDATED,
                                            flowType,
                                            screenName,
                                            mapOf(
                                                TrackingHelper.appendCardMachineType(it.type ?: TerminalType.QPOS_MINI),
                                                TrackingHelper.appendSerialNumber(it.serialNumber)
                                            )
                                        )
                                    }
                                    // If the transaction isn't complete yet, the transaction
                                    // observer finishes the screen later.
                                    if (transactionViewModel.transaction.value?.data?.isCompleted == true) {
                                        finishWithPaymentResult()
                                    }
                                }
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animator = null
                        cancelled = true
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Clearing the flag lets this fresh stage's end chain the next one.
                        cancelled = false
                    }
                })
                start()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataBinding = null
    }
}
