/*
 * Provides static data binding adapters for XML attributes: a text or image from a resource id,
 * and a pay button label built from an optional tip amount.
 */
package com.melvavik.payments.sdk.screens.tips.binding

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.BindingAdapter
import com.melvavik.payments.sdk.R

class TipsViewBinding {

    companion object {
        @JvmStatic
        @BindingAdapter("bind:textFromResource")
        fun textResource(textView: TextView, resourceId: Int?) {
            // A null id or an id of 0 leaves the view unchanged, because 0 is not a valid Android
            // resource id and would fail in setText or setImageResource.
            resourceId?.let {
                if (resourceId != 0) {
                    textView.setText(resourceId)
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:srcFromResource")
        fun srcResource(imageView: ImageView, resourceId: Int?) {
            resourceId?.let {
                if (resourceId != 0) {
                    imageView.setImageResource(resourceId)
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:confirmTipMessage")
        fun setPayWithTipButtonText(button: AppCompatButton, tipAmount: String?) {
            // For tipAmount "2.00" the label becomes the pay string, a space, then "2.00"; a null
            // amount skips let and falls through to run, which shows the pay-without-tip string.
            tipAmount?.let { button.text = "${button.context.getString(R.string.paymentsSdk_tips_button_pay)} $tipAmount" }
                ?: run {
                    button.setText(R.string.paymentsSdk_tips_pay_without_tip)
                }
        }
    }
}
