/*
 * Base for SDK fragments hosted by one of five activities. It resolves Koin dependencies from the
 * SDK's own container, reads the host's router and calls the subclass's init once the view exists.
 */
package com.melvavik.payments.sdk.common

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.presentation.router.Router
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

abstract class BaseFragment<R : Router> : Fragment(), KoinComponent {

    /**
     * Makes inject or get calls in subclasses use the SDK's Koin instance rather than the global
     * one.
     */
    override fun getKoin(): Koin {
        return YocoSDK.koinService.getKoin()
    }

    /**
     * Read on each access. With no host activity the else branch throws, and the unchecked cast
     * requires R to match the host's router type.
     */
    val router: R
        get() = when (val activity = getActivity()) {
            is PaymentActivity -> activity.router
            is RefundActivity -> activity.router
            is PairingActivity -> activity.router
            is PrintActivity -> activity.router
            is LastTransactionResultActivity -> activity.router
            else -> throw IllegalArgumentException()
        } as R

    abstract fun init()

    abstract val screenName: TrackingHelper.ScreenName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }
}
