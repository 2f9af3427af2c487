/*
 * Data-binding adapters that map boolean and resource values from layout attributes onto a view's
 * visibility, images, alpha and enabled state.
 */
package com.melvavik.payments.sdk.common.binding

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter

object ViewBinding {

    @JvmStatic
    @BindingAdapter("isVisible")
    fun visible(view: View, isVisible: Boolean) {
        // INVISIBLE keeps the view's space in the layout, unlike the android:visibility adapter
        // below, which uses GONE.
        view.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    @BindingAdapter("android:visibility")
    @JvmStatic
    fun setVisibility(view: View, show: Boolean = false) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    @BindingAdapter("android:src")
    @JvmStatic
    fun setImageResource(imageView: ImageView, resource: Int) {
        imageView.setImageResource(resource);
    }

    @JvmStatic
    @BindingAdapter("app:drawableStartCompat")
    fun setDrawableStartResource(textView: TextView, resource: Int) {
        // Only the start drawable is set; any top, end or bottom compound drawable is cleared to
        // null.
        textView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(textView.context, resource), null, null, null);
    }

    @BindingAdapter(value = ["bind:cardFocused"])
    @JvmStatic
    fun setFocused(view: ConstraintLayout, isFocused: Boolean) {
        // An unfocused card stays visible but is dimmed to half opacity.
        view.alpha = if (isFocused) {
            1f
        } else {
            0.5f
        }
    }

    @BindingAdapter("isEnabled")
    @JvmStatic
    fun setImageButtonEnabled(view: ImageButton, isEnabled: Boolean) {
        view.isEnabled = isEnabled;
        view.isClickable = isEnabled;
    }

    /**
     * Shares the isEnabled attribute with the ImageButton adapter, and data binding picks between
     * them by the view's type. Both also set clickability, so a disabled view stops taking clicks.
     */
    @BindingAdapter("isEnabled")
    @JvmStatic
    fun setButtonEnabled(view: Button, isEnabled: Boolean) {
        view.isEnabled = isEnabled;
        view.isClickable = isEnabled;
    }
}
