/*
 * Runs the card-payment screen. It inflates the transaction layout bound to activity-scoped
 * transaction and terminal view models. It then reacts to each transaction state update by routing
 * to processing or EMV app selection screens, tracking screen views and calling overridable hooks.
 * On P12 terminals it watches the system auto-rotate setting and turns an orientation listener on
 * or off to match, enabling it in onStart and disabling it in onPause. Cancel presses arrive
 * through the hosting BaseActivity, which gets this fragment as its cancel listener in onAttach.
 */
package com.melvavik.payments.sdk.screens.transaction

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultCode
import com.melvavik.payments.sdk.data.result.PaymentResultInfo.ResultKeys
import com.melvavik.payments.sdk.databinding.FragmentTransactionBinding
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.transaction.TransactionBinding
import com.melvavik.payments.sdk.presentation.router.TransactionRouter
import com.melvavik.payments.sdk.presentation.terminal.TerminalViewModel
import com.melvavik.payments.sdk.presentation.tracking.EventTrackingViewModel
import com.melvavik.payments.sdk.presentation.transaction.TransactionViewModel
import com.melvavik.payments.sdk.screens.core.BaseActivity
import com.melvavik.payments.sdk.screens.core.listeners.OnCancelListener
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.transaction.utils.OrientationChangeListener
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Base for the transaction screen. Subclasses override onProcessing, onCardPresented, onEnterPin
 * and showProcessingTransaction to change how each state is shown.
 */
open class TransactionInfoFragmentBase : BaseFragment<TransactionRouter>(), OnCancelListener {

    private val TAG = "TransactionInfoFragmentBase"

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    var dataBinding: FragmentTransactionBinding? = null

    /**
     * Shared with the activity and its other fragments, so values such as terminalType outlive
     * this fragment.
     */
    val terminalViewModel: TerminalViewModel by activityViewModel()

    val transactionViewModel: TransactionViewModel by activityViewModel()

    private val trackingViewModel: EventTrackingViewModel by activityViewModel()

    /**
     * Holds the type of the first SCREEN_VIEW screen name sent from this instance; once it is set,
     * init sends no more screen views.
     */
    var lastTrackedScreenView: String? = null
    /**
     * Created only for P12 terminals in onViewCreated. Otherwise it stays null and the safe calls
     * in onStart, onPause and the settings observer do nothing.
     */
    private var orientationListener: OrientationChangeListener? = null

    // Same instance is needed to unregister the observer again
    private val autoRotateSettingsObserver: ContentObserver = observeAutoRotateSettings()


    /**
     * Kept in a field so the completion listener can release the player and clear it.
     */
    private var successSound: MediaPlayer? = null


    /**
     * Worked out again on each read from the current card transaction. PRESENT_CARD maps by prompt
     * mode, with each forced-PIN variant sharing its plain mode's name, and both PIN states map to
     * the PIN screen. Any other state, or a null transaction, gives TRANSACTION. Example:
     * PRESENT_CARD with INSERT_OR_SWIPE_WITH_FORCED_PIN yields TRANSACTION_INSERT_SWIPE.
     */
    override val screenName: TrackingHelper.ScreenName get() {
        return when (transactionViewModel.cardTransaction?.state) {
            TransactionState.PRESENT_CARD -> {
                // Prompt modes not listed here, and a null mode, fall back to the generic
                // TRANSACTION name.
                when (transactionViewModel.cardTransaction?.cardPresentationMode) {
                    CardPromptMode.TAP_INSERT_SWIPE_WITH_FORCED_PIN,
                    CardPromptMode.TAP_INSERT_SWIPE -> TrackingHelper.ScreenName.TRANSACTION_TAP_INSERT_SWIPE
                    CardPromptMode.INSERT_OR_SWIPE_WITH_FORCED_PIN,
                    CardPromptMode.INSERT_OR_SWIPE -> TrackingHelper.ScreenName.TRANSACTION_INSERT_SWIPE
                    CardPromptMode.INSERT_ONLY -> TrackingHelper.ScreenName.TRANSACTION_INSERT
                    CardPromptMode.SWIPE_ONLY_WITH_FORCED_PIN,
                    CardPromptMode.SWIPE_ONLY -> TrackingHelper.ScreenName.TRANSACTION_SWIPE
                    else -> TrackingHelper.ScreenName.TRANSACTION
                }
            }

            TransactionState.ENTER_PIN, TransactionState.ENTER_PIN_FINAL -> TrackingHelper.ScreenName.TRANSACTION_ENTER_PIN
            else -> TrackingHelper.ScreenName.TRANSACTION
        }
    }

    /**
     * Every use is guarded by isInitialized, so nothing runs against it until it has been
     * assigned.
     */
    lateinit var accountSelectionFragment : EmvAppSelectionFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val binding: FragmentTransactionBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_transaction,
            container,
            false
        )
        dataBinding = binding.also {
            // Ties LiveData bindings in the layout to the view lifecycle, so they update only
            // while the view exists.
            it.lifecycleOwner = viewLifecycleOwner
            it.transactionViewModel = transactionViewModel
            it.terminalViewModel = terminalViewModel
        }

        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing amount is passed as 0 cents rather than null.
        transactionViewModel.setAmount(YocoSDK.amountInCents ?: 0L)

        arguments?.run {
            // When the argument is absent, the shared view model keeps the terminal type it
            // already had.
            getString("terminal_type")?.let {
                terminalViewModel.terminalType = TerminalType.tryValueOf(it)
            }
        }

        if(terminalViewModel.terminalType == TerminalType.P12){
            // The observer re-checks auto-rotate on each change to the setting;
            // notifyForDescendants is true.
            activity?.contentResolver?.registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                autoRotateSettingsObserver
            )

            // Orientation changes are forwarded to the terminal view model. The listener stays off
            // until onStart enables it.
            orientationListener = OrientationChangeListener(requireContext(), lifecycleScope, terminalViewModel::onScreenOrientationChanged)
        }

        // Called after the terminal type and listener are set, so anything the base class does
        // from here sees them.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Sent on attach, so screenName reflects whatever state the shared transaction holds at
        // that moment.
        this.trackingViewModel.trackEvent(
            TrackingHelper.EventType.TRANSACTION_PRESENT_CARD,
            TrackingHelper.FlowType.CHARGE,
            screenName
        )

        // The host must be a BaseActivity so cancel presses reach onCancel. Any other host makes
        // attach throw.
        if (context is BaseActivity) {
            context.cancelListener = this
        } else {
            throw RuntimeException(requireContext().toString())
        }
    }

    override fun init() {
        // Observed with the view lifecycle, so updates stop after onDestroyView. Every matched
        // branch returns, so at most one routing action runs per SUCCESS update.
        transactionViewModel.transaction.observe(viewLifecycleOwner){
            it?.let { state ->
                when (state.status) {
                    ViewState.Status.SUCCESS -> {
                        val binding = state.data

                        if (binding is TransactionBinding) {

                            // Plays only for NFC presentation on PRO_LITE, M010 and SHUTTLE. It
                            // runs before the dispatch below, which then also calls
                            // onCardPresented.
                            if (binding.state == TransactionState.CARD_PRESENTED && binding.type == PresentationMode.NFC && (
                                    terminalViewModel.terminalType == TerminalType.PRO_LITE ||
                                        terminalViewModel.terminalType == TerminalType.M010 ||
                                        terminalViewModel.terminalType == TerminalType.SHUTTLE)) {
                                playSound()
                            }

                            // The awaitingUserInput set is checked first, so any state in it never
                            // reaches the later branches. For SELECT_EMV_APP only the list is
                            // requested; the result arrives through the emvList observer.
                            if (TransactionState.awaitingUserInput.contains(binding.state)) {

                                if (binding.state == TransactionState.SELECT_EMV_APP) {
                                    transactionViewModel.getEMVApplicationList()

                                    return@observe
                                }
                                // On P12, P5 and N86, PIN entry shows the processing screen. For
                                // other input-awaiting states nothing further happens.
                                if (binding.state == TransactionState.ENTER_PIN && (
                                            terminalViewModel.terminalType == TerminalType.P12
                                                    || terminalViewModel.terminalType == TerminalType.P5
                                                    || terminalViewModel.terminalType == TerminalType.N86)) {
                                    showProcessingTransaction()
                                    return@observe
                                }
                                return@observe
                            } else if (binding.state == TransactionState.STATELESS_PROCESSING || binding.state == TransactionState.AUTHORIZING) {
                                // Both states route through the overridable
                                // showProcessingTransaction.
                                showProcessingTransaction()
                                return@observe
                            } else if (binding.state == TransactionState.PRESENT_CARD || binding.state == TransactionState.ENTER_PIN || binding.state == TransactionState.ENTER_PIN_FINAL) {

                                // Only the first eligible screen is tracked. After
                                // lastTrackedScreenView is set, later PRESENT_CARD or PIN updates
                                // send no SCREEN_VIEW.
                                if (lastTrackedScreenView == null) {
                                    if (screenName.type != lastTrackedScreenView) {
                                        trackingViewModel.trackEvent(
                                            TrackingHelper.EventType.SCREEN_VIEW,
                                            TrackingHelper.FlowType.CHARGE,
                                            screenName
                                        )

                                        lastTrackedScreenView = screenName.type
                                    }
                                }


                                // ENTER_PIN_FINAL is tracked above but does not call onEnterPin.
                                if (binding.state == TransactionState.ENTER_PIN) {
                                    this.onEnterPin()
                                }
                                return@observe
                            } else if (binding.state == TransactionState.CARD_PRESENTED) {
                                this.onCardPresented()
                                return@observe
                            } else if (binding.state == TransactionState.PROCESSING || binding.state == TransactionState.PROCESSING_ARPC) {
                                onProcessing()
                                return@observe
                            }
                        }
                    }
                    ViewState.Status.ERROR -> {
                        // On error, an assigned EMV selection screen is finished with
                        // ERROR_CANCELLED and the payment result carrying the cancelled message.
                        // If none was assigned, nothing happens.
                        if(this::accountSelectionFragment.isInitialized) {
                            accountSelectionFragment.router.finish(
                                ResultCode.ERROR_CANCELLED,
                                Intent().apply {
                                    putExtra(
                                        ResultKeys.Transaction, YocoSDK.getPaymentResult().apply {
                                            this.errorMessage = getString(R.string.cancelled_error_message)
                                        }
                                    )
                                }
                            )
                        }
                    }
                    else -> {
                        // Statuses other than SUCCESS and ERROR are ignored.
                        return@observe
                    }
                }
            }
        }

        transactionViewModel.emvList().observe(viewLifecycleOwner){
            it?.let { state ->
                if (state.status == ViewState.Status.SUCCESS) {
                    // A null payload skips everything below.
                    var emvAppList = state.data?.toList()

                    if(emvAppList != null) {
                        // Only these five terminal types show the selection screen, and only for a
                        // non-empty list. Other terminals ignore the list.
                        when (terminalViewModel.terminalType) {
                            TerminalType.QPOS_MINI,
                            TerminalType.BLUEPAD_55,
                            TerminalType.P5,
                            TerminalType.P12,
                            TerminalType.N86 -> {
                                if (emvAppList.isNotEmpty()) {
                                    showEMVSelectionFragment(emvAppList)
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Finishes the selection screen through its own router if it was ever assigned, then drops
        // the binding and the settings observer.
        if(this::accountSelectionFragment.isInitialized) {
            accountSelectionFragment.router.finish()
        }
        dataBinding = null
        activity?.contentResolver?.unregisterContentObserver(autoRotateSettingsObserver)
    }

    private fun showEMVSelectionFragment(
        list: List<String>
    ) {
        // Opens the selection screen with this fragment as parent, then tracks that it was shown.
        router.showEmvAppSelection(
            this,
            list
        )

        this.trackingViewModel.trackEvent(
            TrackingHelper.EventType.APPLICATION_SELECTION_SHOWN,
            TrackingHelper.FlowType.CHARGE,
            screenName
        )
    }

    /**
     * Called for PROCESSING and PROCESSING_ARPC updates; does nothing here.
     */
    open fun onProcessing() {
        // Override in subclass if needed
    }

    /**
     * Called for CARD_PRESENTED updates, after any sound has started.
     */
    open fun onCardPresented() {
        // Override in subclass if needed
    }

    /**
     * Called only for ENTER_PIN when that state passes the earlier branches.
     */
    open fun onEnterPin() {
        // Override in subclass if needed
    }

    override fun onCancel() {
        // The isAdded guard prevents getString and routing after the fragment is detached. A
        // cancel press only shows a warning; it does not end the transaction here.
        if (isAdded) {
            val cancelText = getString(R.string.paymentsSdk_cancel_button)
            trackingViewModel.trackEvent(
                TrackingHelper.EventType.BUTTON_PRESSED,
                TrackingHelper.FlowType.CHARGE,
                screenName,
                mapOf(
                    TrackingHelper.appendButtonName(cancelText)
                )
            )

            router.showTransactionWarning()
        }
    }

    override fun onStart() {
        super.onStart()

        // The listener runs only while the system allows rotation. It is re-enabled at each start
        // and disabled at each pause.
        if(terminalViewModel.terminalType == TerminalType.P12)
        {
            if(isAutoRotateEnabled())
                orientationListener?.enable()
        }
    }

    override fun onPause() {
        super.onPause()

        orientationListener?.disable()
    }

    /**
     * Default routing to the processing screen, shared by the STATELESS_PROCESSING, AUTHORIZING
     * and terminal-specific ENTER_PIN branches.
     */
    open fun showProcessingTransaction(){
        router.showProcessingTransaction()
    }

    /**
     * Created with a null handler. Each change re-reads the setting and enables or disables the
     * listener to match.
     */
    private fun observeAutoRotateSettings() = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            if(isAutoRotateEnabled())
                orientationListener?.enable()
            else
                orientationListener?.disable()
        }
    }

    private fun isAutoRotateEnabled(): Boolean {
        // When detached this returns false without reading settings. A missing setting defaults to
        // 0, which counts as disabled.
        return isAdded && Settings.System.getInt(
            activity?.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
    }

    private fun playSound() {
        // No sound when the host is not a BaseActivity or it reports a connected speaker.
        if (context is BaseActivity && !(context as BaseActivity).isSpeakerConnected()) {
            successSound = MediaPlayer.create(context, R.raw.success)
            successSound?.start()
            // On completion the player is released and the field cleared, so media resources are
            // freed after each sound.
            successSound?.setOnCompletionListener {
                successSound?.release()
                successSound = null
            }
        }
    }
}
