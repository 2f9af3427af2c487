/*
 * Shows a horizontally snapping carousel of card-machine types during pairing and, on button
 * press, routes to either a terminal list or an info screen for the chosen type. The `terminals`
 * list drives everything. It fills the adapter's cells, its indices map carousel positions back to
 * types, and the feature-flag observer adds P5 and N86 to it or removes them, then rebuilds the
 * carousel. When scrolling settles, the snap listener marks the settled cell as focused. Screen
 * views, button presses, the selected type and cancels are reported through the tracking view
 * model.
 */
package com.melvavik.payments.sdk.screens.terminal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.enums.OnoSupportedFeature.CLOUD_INTEGRATION_KHUMO
import com.melvavik.ono.common.enums.OnoSupportedFeature.CLOUD_INTEGRATION_KHUMO_PRINT
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.listeners.OnBaseItemClicked
import com.melvavik.payments.sdk.common.listeners.OnSnapPositionChangeListener
import com.melvavik.payments.sdk.common.listeners.SnapOnScrollListener
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.EventType
import com.melvavik.payments.sdk.common.tracking.TrackingHelper.FlowType
import com.melvavik.payments.sdk.databinding.FragmentTerminalSelectionBinding
import com.melvavik.payments.sdk.extensions.getTitle
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.features.FeatureFlagsViewModel
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.screens.bluetooth.utils.CirclePagerIndicatorDecoration
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.adapters.TerminalSelectionAdapter
import com.melvavik.payments.sdk.screens.terminal.cells.TerminalSelectionCell
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.BLUEPAD_55
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.M010
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.N86
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.P12
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.P5
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.QPOS_MINI
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType.SHUTTLE
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class TerminalSelectionFragment : BaseFragment<TerminalRouter>(), OnCancelListener, OnBaseItemClicked<TerminalSelectionCell> {

    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.TERMINAL_SELECT
    }

    private var dataBinding: FragmentTerminalSelectionBinding? = null
    /**
     * Order here is the carousel order: the select button, item clicks and cell positions all
     * index into this list, so any change to it must be followed by rebuilding the adapter. It
     * starts with five types, and P5 and N86 only appear through feature toggles.
     */
    private var terminals: ArrayList<TerminalType> = arrayListOf(
        P12,
        BLUEPAD_55,
        QPOS_MINI,
        M010,
        SHUTTLE
    )
    /**
     * These are shared at activity scope, so a value such as `terminalType` outlives this
     * fragment's view.
     */
    private val terminalViewModel: TerminalViewModel by activityViewModel()
    private val trackingViewModel: EventTrackingViewModel by activityViewModel()
    private val featuresViewModel: FeatureFlagsViewModel by activityViewModel()

    private var adapter: TerminalSelectionAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        dataBinding = DataBindingUtil.inflate<FragmentTerminalSelectionBinding>(
            inflater,
            R.layout.fragment_terminal_selection,
            container,
            false
        ) as FragmentTerminalSelectionBinding
        // Binding to the view lifecycle stops bound LiveData from updating the layout after the
        // view is destroyed.
        dataBinding?.lifecycleOwner = viewLifecycleOwner
        return dataBinding?.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tracked on attach, before any view exists, which works only because the tracking view
        // model is activity-scoped.
        trackingViewModel.trackEvent(
            EventType.SCREEN_VIEW,
            FlowType.PAIRING,
            screenName
        )
    }

    /**
     * The flag observer is registered before the carousel is first built with focus on position 0,
     * so a later flag result can rebuild it with a different focus.
     */
    override fun init() {
        addFeaturesObserver()

        arguments?.let {
            // A passed `terminal_type` argument pre-seeds the shared type, whose ordinal becomes
            // the focus position if flags later rebuild the list.
            it.getString("terminal_type")?.let { terminalModel ->
                terminalViewModel.terminalType = TerminalType.tryValueOf(terminalModel)
            }
        }

        dataBinding?.terminalSelectButton?.setOnClickListener {
            // Track button press event
            trackingViewModel.trackEvent(
                eventName = EventType.BUTTON_PRESSED,
                flowType = FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendButtonName(dataBinding?.terminalSelectButton?.text.toString())),
            )

            // With `PagerSnapHelper` a single page is shown at rest, so the first visible position
            // is the snapped item. For example, page 1 is BLUEPAD_55 in the initial list, but P5
            // once its flag has been added.
            val layoutManager = dataBinding?.recyclerView?.layoutManager as LinearLayoutManager

            val terminalType = terminals.elementAt(layoutManager.findFirstVisibleItemPosition())

            // Track selected type event
            trackingViewModel.trackEvent(
                eventName = EventType.CARD_MACHINE_TYPE_SELECTED,
                flowType = FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendCardMachineType(terminalType)),
            )

            // Only these three types go to the terminal list screen; all others go to the info
            // screen.
            val supportTerminalList = listOf(P12, P5, N86)
            if(supportTerminalList.contains(terminalType)) {
                router.showTerminalList(terminalType)
            }
            else {
                router.showTerminalOnInfo(terminalType)
            }

            terminalViewModel.terminalType = terminalType
        }
        initRecycleView()
    }

    /**
     * A new adapter is created on each call. Each cell records its index into `terminals`, and
     * only the cell whose index equals `position` starts focused.
     */
    private fun initRecycleView(position: Int = 0) {
        adapter = TerminalSelectionAdapter(this)

        val cellList = mutableListOf<TerminalSelectionCell>()
        terminals.forEachIndexed { index, terminal ->
            cellList.add(
                TerminalSelectionCell(
                    position = index,
                    image = getTerminalImage(terminal),
                    title = terminal.getTitle(),
                    type = terminal,
                    focused = index == position,
                )
            )
        }
        // Each cell's `position` matches its index in `terminals`, which `setPrimaryItem` compares
        // against the snapped position.
        adapter?.items = cellList

        dataBinding?.recyclerView?.addItemDecoration(CirclePagerIndicatorDecoration(1))
        // `snapHelper` is what makes each page settle fully and what `snapOnScrollListener`
        // queries for the current position.
        snapHelper.attachToRecyclerView(dataBinding?.recyclerView)
        dataBinding?.recyclerView?.addOnScrollListener(snapOnScrollListener)
        dataBinding?.recyclerView?.adapter = adapter
    }

    /**
     * Sets `focused` true on exactly the cell at the snapped position and false on all others,
     * then redraws every cell. The adapter is always assigned before the scroll listener that
     * calls this is attached.
     */
    private fun setPrimaryItem(position: Int) {
        adapter!!.items.forEach {
            it.focused = position == it.position
        }
        adapter?.notifyDataSetChanged()
    }

    private fun addFeaturesObserver() {
        featuresViewModel.featureFlags().observe(viewLifecycleOwner) { state: ViewState<List<OnoFeature>> ->
            when (state.status) {
                // Only a successful flag load can change the list; other statuses leave the
                // carousel as it is.
                ViewState.Status.SUCCESS -> {
                    // Non-short-circuit "or" so both terminal types get toggled
                    if (maybeToggleTerminalListing(P5) or
                        maybeToggleTerminalListing(N86)) {
                        // Rebuilds only when at least one type was added or removed.
                        initRecycleView(terminalViewModel.terminalType.ordinal)
                    }
                }

                else -> {}
            }
        }
    }

    override fun onCancel() {
        // `getString` needs the fragment attached, so tracking is skipped otherwise.
        if (isAdded) {
            // Track button press event
            trackingViewModel.trackEvent(
                eventName = EventType.BUTTON_PRESSED,
                flowType = FlowType.PAIRING,
                screenName = screenName,
                additionalProps = mapOf(TrackingHelper.appendButtonName(getString(R.string.paymentsSdk_cancel_button))),
            )
        }
    }

    override fun onItemClicked(data: TerminalSelectionCell) {
        // Tapping a cell scrolls to its index; once scrolling goes idle, the snap listener moves
        // the focus there.
        dataBinding?.recyclerView?.smoothScrollToPosition(terminals.indexOf(data.type))
    }

    /**
     * Returns a display name for each type, or an empty string for any other. Cells built here
     * take their title from the `getTitle` extension, not from this method.
     */
    fun getTerminalTitle(type: TerminalType): String {
        return when(type) {
            P12 -> "Neo Touch"
            P5 -> "Khumo"
            N86 -> "Khumo Print"
            BLUEPAD_55 -> "Neo"
            QPOS_MINI -> "Go"
            M010 -> "Pro"
            SHUTTLE -> "Lite"
            else -> ""
        }
    }

    /**
     * Returns the drawable resource for each type, or -1 for any type not listed.
     */
    fun getTerminalImage(type: TerminalType): Int {
        return when(type) {
            P12 -> R.drawable.img_neo_touch_select
            P5 -> R.drawable.img_khumo
            N86 -> R.drawable.img_khumo_print
            BLUEPAD_55 -> R.drawable.img_neo_select
            QPOS_MINI -> R.drawable.img_go_select
            M010 -> R.drawable.img_pro_select
            SHUTTLE -> R.drawable.img_lite_select
            else -> -1
        }
    }

    /**
     * Declared before `snapOnScrollListener` because property initializers run in order and the
     * listener receives this instance.
     */
    private val snapHelper = PagerSnapHelper()
    private val snapOnScrollListener = SnapOnScrollListener(
        snapHelper,
        SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
        object : OnSnapPositionChangeListener {
            override fun onSnapPositionChange(position: Int) {
                setPrimaryItem(position)
            }
        }
    )

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so nothing holds the destroyed view.
        dataBinding = null
    }

    /**
     * Inserts each type at its index only if it is absent, so repeated toggles never duplicate a
     * type. An index beyond the list size makes `ArrayList.add` throw.
     */
    private fun addTerminals(terminalTypesWithIndices: Map<Int, TerminalType>) {
        terminalTypesWithIndices.forEach { index, type ->
            if (!terminals.contains(type)) terminals.add(index, type)
        }
    }

    private fun removeTerminals(terminalTypes: List<TerminalType>) {
        // Removes every occurrence of each given type.
        terminals.removeAll(terminalTypes)
    }

    /**
     * Only P5 and N86 have a controlling flag; any other type returns false. The flag is read from
     * `OnoSDK`, not from the observed state. Example: from the initial five, enabling P5 inserts
     * it at index 1, giving P12, P5, BLUEPAD_55, and so on. Enabling N86 next also inserts at
     * index 1, giving P12, N86, P5, BLUEPAD_55. The result is true only when the list changed.
     */
    private fun maybeToggleTerminalListing(terminalType: TerminalType): Boolean {
        val feature = when(terminalType) {
            P5 -> CLOUD_INTEGRATION_KHUMO
            N86 -> CLOUD_INTEGRATION_KHUMO_PRINT
            else -> null
        }

        var shouldUpdate = false
        feature?.let {
            val isFeatureEnabled = OnoSDK.isFeatureEnabled(it)
            val isContained = terminals.contains(terminalType)
            if (isFeatureEnabled && !isContained) {
                addTerminals(mapOf(1 to terminalType))
                shouldUpdate = true
            } else if (!isFeatureEnabled && isContained) {
                removeTerminals(listOf(terminalType))
                shouldUpdate = true
            }
        }

        return shouldUpdate
    }
}
