/*
 * Shows a pairing troubleshooting screen: a horizontally snapping carousel of cards, and a retry
 * button that goes to the splash route. onViewCreated stores the terminal type from the fragment
 * arguments in the shared terminal view model. initRecycleView reads that type to choose which
 * string and image arrays fill the cards, so it must be set before init runs. The binding exists
 * only between onCreateView and onDestroyView. Tracking events are sent on attach, on retry and on
 * cancel.
 */
package com.melvavik.payments.sdk.screens.bluetooth

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentBluetoothTroubleshootingBinding
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.bluetooth.adapters.TroubleshootingAdapter
import com.melvavik.payments.sdk.screens.bluetooth.cells.TroubleshootingCell
import com.melvavik.payments.sdk.screens.bluetooth.utils.CirclePagerIndicatorDecoration
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class BluetoothTroubleshootingFragment : BaseFragment<TerminalRouter>(), OnCancelListener {

    /**
     * Koin's activityViewModel scopes these to the host activity, so a terminalType written here
     * is the one other screens of that activity see.
     */
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val transactionViewModel: TransactionViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    private var adapter: TroubleshootingAdapter? = null
    /**
     * Every access uses safe calls, so calls made while no view exists do nothing instead of
     * failing.
     */
    private var dataBinding: FragmentBluetoothTroubleshootingBinding? = null

    override val screenName: TrackingHelper.ScreenName get() = TrackingHelper.ScreenName.TERMINAL_TROUBLESHOOTING

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the argument is missing, the view model keeps whatever terminal type it already held.
        arguments?.getString("terminal_type")?.also { terminalTypeString ->
            terminalViewModel.terminalType = TerminalType.tryValueOf(terminalTypeString)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with attachToParent false because the fragment manager attaches
        // the returned root itself.
        dataBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_bluetooth_troubleshooting,
            container,
            false
        ) as FragmentBluetoothTroubleshootingBinding
        dataBinding?.run {
            // Using the view's lifecycle stops binding observers when the view is destroyed, even
            // if the fragment instance stays alive.
            lifecycleOwner = viewLifecycleOwner
            viewModel = transactionViewModel
        }

        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fires on every attach, before any view exists, so it cannot depend on the binding.
        trackingViewModel.trackEvent(
            eventName = TrackingHelper.EventType.SCREEN_VIEW,
            flowType = TrackingHelper.FlowType.PAIRING,
            screenName = screenName
        )
    }

    override fun init() {
        initRecycleView()

        dataBinding?.retryButton?.apply {
            this.setOnClickListener {
                trackingViewModel.trackEvent(
                    eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                    flowType = TrackingHelper.FlowType.PAIRING,
                    screenName = screenName,
                    additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.retryButton?.text.toString()))
                )
                router.showSplash()
            }
        }
        // The cards are built first, so the terminal type is read before the view models' state is
        // cleared.
        transactionViewModel.clearTransaction()
        terminalViewModel.clearTerminalState()
    }

    private fun initRecycleView() {
        adapter = TroubleshootingAdapter()
        val items = arrayListOf<TroubleshootingCell>()
        val colors = resources.obtainTypedArray(R.array.troubleshooting_colors)
        // QPOS_MINI gets its own text and image arrays. Any other terminal type value uses the
        // "_other" arrays.
        val strings = if (terminalViewModel.terminalType == TerminalType.QPOS_MINI) {
            resources.getStringArray(R.array.troubleshooting_strings)
        } else {
            resources.getStringArray(R.array.troubleshooting_strings_other)
        }

        val images = if (terminalViewModel.terminalType == TerminalType.QPOS_MINI) {
            resources.obtainTypedArray(R.array.troubleshooting_images)
        } else {
            resources.obtainTypedArray(R.array.troubleshooting_images_other)
        }

        // The number of strings sets the number of cards, and images and colors are read at the
        // same index. getResourceId returns -1 when an index has no resource. For example, with 4
        // strings and 3 colors, the fourth card gets backgroundColor -1.
        for (i in 0 until strings.size) {
            items.add(
                TroubleshootingCell(
                    image = images.getResourceId(i, -1),
                    description = strings[i],
                    backgroundColor = colors.getResourceId(i, -1)
                )
            )
        }
        images.recycle()

        adapter?.items = items

        // Without a context the screen is treated as a phone.
        val isTablet = context?.resources?.getBoolean(R.bool.isTablet) ?: false
        // This count only configures the indicator decoration. The adapter still shows every card
        // built above.
        val numberOfItems = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resources.getInteger(R.integer.troubleshoot_card_count_portrait)
        } else {
            resources.getInteger(R.integer.troubleshoot_card_count_landscape)
        }

        // Tablets snap to the nearest card, phones page one card at a time
        if (isTablet) {
            // LinearSnapHelper lets a fling move past several cards. PagerSnapHelper in the other
            // branch stops on the next card.
            LinearSnapHelper().attachToRecyclerView(dataBinding?.recyclerView)
            dataBinding?.recyclerView?.addItemDecoration(
                CirclePagerIndicatorDecoration(
                    numberOfItems
                )
            )
            dataBinding?.recyclerView?.adapter = adapter
        } else {
            PagerSnapHelper().attachToRecyclerView(dataBinding?.recyclerView)
            dataBinding?.recyclerView?.addItemDecoration(
                CirclePagerIndicatorDecoration(
                    numberOfItems
                )
            )
            dataBinding?.recyclerView?.adapter = adapter
        }
    }

    override fun onCancel() {
        // getString needs an attached context, so without this check, a cancel arriving after
        // detach would throw IllegalStateException.
        if (isAdded) {
            trackingViewModel.trackEvent(
                eventName = TrackingHelper.EventType.BUTTON_PRESSED,
                flowType = TrackingHelper.FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button)))
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // This clears the listener the activity holds, so the activity no longer references the
        // detached fragment.
        if (context is BaseActivity) {
            (context as BaseActivity).cancelListener = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old view hierarchy while the fragment itself may
        // remain, for example on the back stack.
        dataBinding = null
    }

}
