/*
 * Shows the screen that follows a successful terminal connection in the pairing flow, and logs a
 * screen view when attached. The layout is data-bound to the activity-scoped terminal view model.
 * init observes the terminal state. On success it may route to the update screen, and then either
 * wires the disconnect and done buttons on POS devices or schedules an automatic finish. The
 * binding exists only between onCreateView and onDestroyView, so later access goes through
 * null-safe calls.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import org.koin.androidx.viewmodel.ext.android.activityViewModel

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTerminalConnectedBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.terminal.isTerminalUpdating
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TerminalConnectedFragment : BaseFragment<TerminalRouter>() {

    override val screenName: TrackingHelper.ScreenName
        get() = TrackingHelper.ScreenName.TERMINAL_CONNECTED

    /**
     * Scoped to the host activity rather than this fragment, so the terminal state outlives this
     * fragment's view.
     */
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    /**
     * Nullable because it is cleared in onDestroyView, after which click handlers see null and
     * skip their lookups.
     */
    private var dataBinding: FragmentTerminalConnectedBinding? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<FragmentTerminalConnectedBinding>(
                inflater, R.layout.fragment_terminal_connected, container, false).apply {
            // Lets LiveData expressions in the layout update and stop with the view lifecycle
            // instead of the fragment's.
            lifecycleOwner = viewLifecycleOwner
            viewModel = terminalViewModel
        }
        dataBinding = binding
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs in onAttach, so one screen view is logged per attach, before any view exists.
        trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.SCREEN_VIEW,
                flowType = TrackingHelper.FlowType.PAIRING,
                screenName = screenName)
    }

    override fun init() {
        terminalViewModel.getTerminal().observe(viewLifecycleOwner) {
            // A null value and every status other than SUCCESS fall through to the empty branch.
            when (it?.status) {
                ViewState.Status.SUCCESS -> {
                    // The update route does not return early, so the POS check below still runs
                    // for an updating terminal.
                    it.data?.let { terminal ->
                        if (terminal.isTerminalUpdating())
                            router.showTerminalUpdate()
                    }

                    // Each SUCCESS emission repeats this branch, replacing the listeners or
                    // launching another delayed finish.
                    if (terminalViewModel.isPosDevice()) {
                        dataBinding?.disconnectButton?.setOnClickListener { _ ->
                            trackingViewModel.trackEvent(
                                    eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                                    flowType = TrackingHelper.FlowType.PAIRING,
                                    screenName = screenName,
                                    additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.disconnectButton?.text.toString())))
                            terminalViewModel.disconnectFromTerminal()
                        }
                        dataBinding?.doneButton?.setOnClickListener { _ ->
                            trackingViewModel.trackEvent(eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                                    flowType = TrackingHelper.FlowType.PAIRING,
                                    screenName = screenName,
                                    additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.doneButton?.text.toString())))
                            router.finish()
                        }
                    } else {
                        timeout()
                    }
                }
                else -> {}
            }
        }
    }

    // Closes the screen automatically after a short delay on non-POS devices
    private fun timeout() {
        val job = Job()

        // This scope is not tied to viewLifecycleOwner, so the delay keeps running after
        // onDestroyView.
        CoroutineScope(job + Dispatchers.Main).launch {
            delay(AppConstants.TERMINAL_CONNECT_DELAY)
            router.finish()
            // Completing the parent job once the finish has run leaves the scope with no active
            // work.
            job.complete()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataBinding = null
    }
}
