/*
 * Base class for full-screen dialog screens that get their router from the hosting activity.
 * onCreateDialog keeps the dialog's window and makes its status bar transparent. onViewCreated
 * calls the subclass's init and then applies updateScreenFlags to that window. While the dialog is
 * resumed, a destination listener on the activity's nav host reapplies the flags on every
 * navigation change. onPause removes the listener, so a paused dialog no longer reacts.
 */
package com.melvavik.payments.sdk.common

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.extensions.transparentStatusBar
import com.melvavik.payments.sdk.extensions.updateScreenFlags
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity

abstract class DialogBaseFragment<R : Router> : DialogFragment() {

    /**
     * Set in onResume and used in onPause, so the listener is removed from the same controller it
     * was added to.
     */
    private var controller: NavController? = null

    /**
     * Set in onCreateDialog, which runs before onViewCreated and onResume, so both can use it.
     */
    private var window: Window? = null

    private val listener = NavController.OnDestinationChangedListener { _, _, _ ->
        window?.updateScreenFlags(requireContext())
    }

    /**
     * Read again from the current activity on each access. The cast to R is unchecked, so a
     * mismatched router type fails only where it is used. Any other activity, or no activity,
     * throws IllegalArgumentException.
     */
    val router: R
        get() = when (val current = activity) {
            is PaymentActivity -> current.router
            is RefundActivity  -> current.router
            is PairingActivity -> current.router
            is PrintActivity   -> current.router
            is LastTransactionResultActivity   -> current.router
            else               -> throw IllegalArgumentException()
        } as R

    override fun onResume() {
        super.onResume()

        controller = fragmentManager?.findFragmentById(com.melvavik.payments.sdk.R.id.navHost)?.let { it as? NavHostFragment }?.navController?.apply {
            addOnDestinationChangedListener(listener)
        }

        window?.updateScreenFlags(requireContext())

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    override fun getTheme(): Int {
        return com.melvavik.payments.sdk.R.style.FullScreenDialogTheme
    }

    override fun onPause() {
        controller?.removeOnDestinationChangedListener(listener)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

        window?.updateScreenFlags(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).also { dialog ->
        window = dialog.window?.also {
            it.transparentStatusBar(requireContext())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    abstract val screenName: TrackingHelper.ScreenName

    abstract fun init()
}
