/*
 * Shows the same splash layout at the start of the refund flow and then moves on to the refund
 * screen after a short delay. It does no authentication check. The binding is held only between
 * onCreateView and onDestroyView.
 */
package com.melvavik.payments.sdk.screens.splash

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.common.BaseFragment
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentSplashBinding
import com.melvavik.payments.sdk.presentation.router.RefundRouter

class SplashRefundFragment : BaseFragment<RefundRouter>() {
    override val screenName: TrackingHelper.ScreenName get() {
        return TrackingHelper.ScreenName.REFUND
    }


    private var dataBinding: FragmentSplashBinding?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_splash, container, false) as FragmentSplashBinding
        dataBinding?.apply {
            lifecycleOwner = viewLifecycleOwner
        }
        return dataBinding?.root
    }

    override fun init() {
        // The no-argument Handler uses the calling thread's Looper, so router.showRefund runs on
        // that thread 100 milliseconds after init.
        Handler().postDelayed({ router.showRefund() }, 100L)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view, so no destroyed views stay referenced.
        dataBinding = null
    }
}
