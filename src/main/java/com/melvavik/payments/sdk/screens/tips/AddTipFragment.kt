/*
 * Shows the add-tip screen: it inflates the tips layout and binds it to the shared tip view model,
 * while the base class handles tracking and cancel wiring under the add-tip screen name.
 */
package com.melvavik.payments.sdk.screens.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTipsBinding

class AddTipFragment : BaseTipFragment() {

    override val screenName: TrackingHelper.ScreenName get() = TrackingHelper.ScreenName.TRANSACTION_INTEGRATED_ADD_TIP

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base call only registers the tip tracking observer and returns the superclass view,
        // which is discarded in favour of the binding root.
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentTipsBinding.inflate(inflater, container, false)
        binding.viewModel = tipsViewModel
        return binding.root
    }
}
