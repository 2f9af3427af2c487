/*
 * Runs a timed terminal search and lets the user pick a found terminal to pair with. Each resume
 * restarts a 15-second countdown from where it left off and asks the shared view model for
 * readers. An observer binds each successful non-empty terminal list into the list view, and the
 * pair button routes the selected terminal to the connection screen. Pause and stop set flags that
 * end the running countdown at its next tick. The host must be a BaseActivity, which gets this
 * fragment as its cancel listener while attached.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.databinding.FragmentTerminalSearchBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.terminal.views.TerminalListView
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Searches for terminals and lists the ones found so the user can pick one to pair with.
 */
internal class TerminalSearchFragment : BaseFragment<TerminalRouter>(),
    TerminalListView.OnTerminalListListener, OnCancelListener {

    /**
     * Scoped to the activity, so the terminal list, selection and terminal type are shared with
     * the activity's other fragments and outlive this fragment.
     */
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Worked out on every access: a null list state, null data or an empty list all report the
     * searching screen.
     */
    override val screenName: TrackingHelper.ScreenName get() {
        val hasTerminals = terminalViewModel.getTerminalList().value?.data?.isNotEmpty() == true
        return if (hasTerminals) {
            TrackingHelper.ScreenName.TERMINAL_SEARCH_RESULTS
        } else {
            TrackingHelper.ScreenName.TERMINAL_SEARCHING
        }
    }

    private var dataBinding: FragmentTerminalSearchBinding? = null
    /**
     * Milliseconds left in the search, kept across pause and resume; 0 means the next start uses
     * the full duration.
     */
    private var timeRemaining: Long = 0L
    private var isPaused: Boolean = false
    /**
     * A 15-second search that ticks once per second.
     */
    private val millisInFuture: Long = 15_000
    private val countDownInterval: Long = 1_000
    private var isCanceled: Boolean = false
    private var countDownTimer: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only set when the argument exists; otherwise the shared view model keeps whatever type
        // it already had.
        arguments?.getString("terminal_type")?.let {
            terminalViewModel.terminalType = TerminalType.tryValueOf(it)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil
            .inflate<FragmentTerminalSearchBinding>(
                inflater, R.layout.fragment_terminal_search, container, false
            )
            .apply {
                // Tying bindings to the view lifecycle stops LiveData updates to views that have
                // been destroyed.
                lifecycleOwner = viewLifecycleOwner
                viewModel = terminalViewModel
            }
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(
            eventName = EventType.SCREEN_VIEW,
            flowType = FlowType.PAIRING,
            screenName = screenName
        )
        // Any other host fails at attach with a RuntimeException whose message is the context's
        // string form.
        if (context is BaseActivity) {
            context.cancelListener = this
        } else {
            throw RuntimeException(requireContext().toString())
        }
    }


    override fun onResume() {
        super.onResume()
        startTimer()
        terminalViewModel.getAllocatedReaders()
    }

    /**
     * checks if terminal is missing after time out.
     */
    private fun startTimer() {
        isPaused = false
        isCanceled = false
        // Setting terminal scan timing here is required to persist time across multiple resume.
        if (timeRemaining == 0L) {
            timeRemaining = millisInFuture
        }
        // Drops any earlier timer so two countdowns never run at once.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(timeRemaining, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // The flags are only checked here, so a paused or stopped screen stops its timer
                // at most one interval later.
                if (isPaused || isCanceled) {
                    cancel()
                } else {
                    timeRemaining = millisUntilFinished
                }
            }

            override fun onFinish() {
                // Reset so a later start runs the full 15 seconds again.
                timeRemaining = 0L
                // The fragment has been detached, so there is no screen to route from.
                if (activity == null) {
                    return
                }
                // If no terminal is found after x seconds, show no terminal found error.
                if (terminalViewModel.getTerminalList().value?.data.isNullOrEmpty()) {
                    val binding = ErrorBinding().apply {
                        type = ErrorType.TerminalError(
                            TerminalErrorType.NO_TERMINALS_FOUND
                        )
                    }
                    router.showError(binding)
                }
            }
        }.start()
    }

    /**
     * Stops the countdown and listening for more terminals while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        // The countdown stops on its next tick through this flag; onResume restarts it and
        // requests readers again.
        isPaused = true
        terminalViewModel.stopTerminalSearchListener()
    }

    override fun onStop() {
        super.onStop()
        // Has the same effect on the timer as the pause flag.
        isCanceled = true
    }

    override fun init() {
        // Tapping with no selected terminal does nothing.
        dataBinding?.pairButton?.setOnClickListener {
            terminalViewModel.selectedTerminal.value?.let {
                trackingViewModel.trackEvent(
                    eventName = EventType.BUTTON_PRESSED,
                    flowType = FlowType.PAIRING,
                    screenName = screenName,
                    additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.pairButton?.text.toString()))
                )
                connectToTerminal(it)
            }
        }
        dataBinding?.terminalContainer?.setTerminalListener(this)

        terminalViewModel.getTerminalList().observe(viewLifecycleOwner) {
            // Only SUCCESS is acted on, and an empty result leaves the list as it was.
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    val terminalList = it.data.orEmpty()
                    if (terminalList.isNotEmpty()) {
                        dataBinding?.terminalContainer?.bind(it.data.orEmpty())

                        // With more than one terminal found, clear the selection so the user picks one.
                        if (terminalList.isNotEmpty() && terminalList.size > 1) {
                            onTerminalSelected(null)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Clicked pair button after selecting from list of found terminals.
     */
    private fun connectToTerminal(terminal: TerminalBinding) {
        // A terminal with no manufacturer is silently skipped, so the tap has no effect.
        terminal.manufacturer?.name?.let { name ->
            router.showTerminalConnection(
                serialNumber = terminal.serialNumber,
                address = terminal.address,
                manufacturer = name,
                isAllocated = terminal.isAllocated,
                isPaired = terminal.isPaired || name == Manufacturer.GARDAZO.name, // GARDAZO terminals count as paired
                terminalType = terminal.type?.name,
                connectionType = terminal.connectionType
            )
        }
    }

    override fun onTerminalSelected(terminal: TerminalBinding?) {
        // postValue hands the value over to the main thread asynchronously, and a later post made
        // before dispatch replaces an earlier one.
        terminalViewModel.selectedTerminal.postValue(terminal)
    }

    override fun onCancel() {
        // Ignores cancels that arrive while the fragment is not added.
        if (isAdded.not()) return

        terminalViewModel.stopTerminalSearchListener()

        trackingViewModel.trackEvent(
            eventName = EventType.BUTTON_PRESSED,
            flowType = FlowType.PAIRING,
            screenName = screenName,
            additionalProps = mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters from the activity so it no longer calls back into this fragment once it is
        // detached.
        if (context is BaseActivity) {
            (context as? BaseActivity)?.cancelListener = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding with the view, because the fragment instance can outlive its view.
        dataBinding = null
    }
}
