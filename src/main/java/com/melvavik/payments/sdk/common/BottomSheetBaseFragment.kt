/*
 * Base for bottom-sheet dialogs in the same host activities, with the same router lookup. It keeps
 * the dialog's Window from onCreateDialog. It reapplies updateScreenFlags when the view is
 * created, on each resume, and on every destination change of the host's navHost while resumed. In
 * onActivityCreated it also marks the root view and each of its parents as fitting system windows.
 */
package com.melvavik.payments.sdk.common

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.extensions.updateScreenFlags
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity

abstract class BottomSheetBaseFragment<R : Router> : BottomSheetDialogFragment() {

    abstract fun init()

    abstract val screenName: TrackingHelper.ScreenName

    val router: R
        get() = when (val activity = getActivity()) {
            is PaymentActivity -> activity.router
            is RefundActivity -> activity.router
            is PairingActivity -> activity.router
            is PrintActivity -> activity.router
            is LastTransactionResultActivity -> activity.router
            else -> throw IllegalArgumentException()
        } as R

    private var controller: NavController? = null

    /**
     * Held in one field so onPause removes the same instance that onResume added.
     */
    private val listener = NavController.OnDestinationChangedListener { _, _, _ ->
        window?.updateScreenFlags(requireContext())
    }

    /**
     * Null until onCreateDialog runs; the safe calls skip flag updates until then.
     */
    private var window: Window? = null

    override fun onResume() {
        super.onResume()
        // The safe cast gives a null controller when navHost is missing or is not a
        // NavHostFragment, and then no listener is registered.
        controller = (fragmentManager?.findFragmentById(com.melvavik.payments.sdk.R.id.navHost) as? NavHostFragment)?.navController
        controller?.addOnDestinationChangedListener(listener)
        window?.updateScreenFlags(requireContext())
    }

    override fun onPause() {
        controller?.removeOnDestinationChangedListener(listener)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        window?.updateScreenFlags(requireContext())
        init()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        window = dialog.window

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        var currentView = view
        while (currentView != null) {
            currentView.fitsSystemWindows = true
            // Returning the insets unchanged replaces each view's own inset handling, so none of
            // these views pads itself for the system bars.
            currentView.setOnApplyWindowInsetsListener { _, insets ->
                insets
            }
            currentView = currentView.parent as View?
        }
        super.onActivityCreated(savedInstanceState)
    }
}
