/*
 * Shows the custom tip amount screen: it inflates its own layout bound to the shared tip view
 * model, while the base class supplies tracking and cancel handling under the custom-tip screen
 * name.
 */
package com.melvavik.payments.sdk.screens.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melvavik.payments.sdk.common.tracking.TrackingHelper
import com.melvavik.payments.sdk.databinding.FragmentTipsCustomAmountBinding

class TipsCustomAmountFragment : BaseTipFragment() {

    override val screenName: TrackingHelper.ScreenName get() = TrackingHelper.ScreenName.TRANSACTION_INTEGRATED_CUSTOM_TIP

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Attaching to the container is left to the fragment manager, so the binding root is
        // returned unattached.
        val binding = FragmentTipsCustomAmountBinding.inflate(inflater, container, false)
        binding.viewModel = tipsViewModel
        return binding.root
    }
}
