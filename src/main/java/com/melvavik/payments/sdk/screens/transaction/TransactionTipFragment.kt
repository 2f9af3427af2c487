/*
 * Shows the add-tip step of a charge by binding the layout to the activity-scoped
 * TerminalViewModel, after copying the terminal type from the fragment arguments into that view
 * model. While attached, the fragment logs a screen view and registers as the host BaseActivity's
 * cancel listener, so a cancel press in the activity is tracked as a button event for this screen;
 * detaching removes the registration.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTerminalTipBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TransactionTipFragment : BaseFragment<TransactionRouter>(), OnCancelListener {
    override val screenName get() = TrackingHelper.ScreenName.TRANSACTION_ADD_TIP

    private var dataBinding: FragmentTerminalTipBinding? = null
    /**
     * Scoped to the activity, so this fragment shares the instance with any other fragment of that
     * activity that asks for it.
     */
    private val terminalViewModel by activityViewModel<TerminalViewModel>()
    private val trackingViewModel by activityViewModel<EventTrackingViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Done before the base class's onViewCreated so the view model holds the terminal type by
        // the time that call runs; with no arguments or no "terminal_type" entry, the view model
        // keeps its previous value.
        arguments?.getString("terminal_type")?.let { terminalTypeName ->
            val terminalType = TerminalType.tryValueOf(terminalTypeName)
            this.terminalViewModel.terminalType = terminalType
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun init() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_terminal_tip, container, false
        ) as FragmentTerminalTipBinding
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        dataBinding?.terminalViewModel = terminalViewModel
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.CHARGE,
            screenName = screenName
        )
        // A host that is not a BaseActivity cannot forward cancel presses, so attaching fails with
        // a RuntimeException carrying the context's description.
        if (context is BaseActivity) {
            context.cancelListener = this
        } else {
            throw RuntimeException(requireContext().toString())
        }
    }

    override fun onCancel() {
        // getString needs an attached context, so the cancel event is tracked only while the
        // fragment is added.
        if (isAdded) {
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = TrackingHelper.FlowType.CHARGE,
                screenName = screenName,
                additionalProps = mapOf(
                    TrackingHelper.appendButtonName(
                        getString(R.string.paymentsSdk_cancel_button)
                    )
                )
            )
        }
    }

    /**
     * Unregisters so the activity stops calling into a detached fragment.
     */
    override fun onDetach() {
        super.onDetach()
        (context as? BaseActivity)?.cancelListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment can outlive its view.
        dataBinding = null
    }
}
