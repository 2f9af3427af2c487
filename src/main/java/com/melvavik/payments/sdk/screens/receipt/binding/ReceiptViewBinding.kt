/*
 * Maps a ReceiptState, or a list of ReceiptCell entries, onto Android views through data-binding
 * adapters in the companion object. Layouts refer to them by attribute name, and the data-binding
 * framework calls the matching static method whenever the bound value changes.
 * populateReceiptCells rebuilds a LinearLayout from scratch, with one child view class per
 * SupportedReceiptType. Each other adapter reads the state type and sets one property on one view:
 * background, text, color, enabled flag or visibility. Views bound to the same state stay in step
 * because each adapter works out its result from that state alone.
 */
package com.melvavik.payments.sdk.screens.receipt.binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.extensions.setDrawableColor
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptCompositeInputView
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptHtmlView
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptInputView
import com.melvavik.payments.sdk.screens.receipt.views.ReceiptPrintView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReceiptViewBinding {
  companion object {
    @BindingAdapter("bind:data")
    @JvmStatic
    fun populateReceiptCells(layout: LinearLayout, cells: MutableList<ReceiptCell>?) {
      // Clearing first makes a re-bind replace the children rather than append to them; a null
      // list leaves the layout empty.
      layout.removeAllViews()
      cells?.let {
        it.forEach { cell ->
          val receiptCell: LinearLayout = when (cell.type) {
            // Because this when is used as an expression, it must name every SupportedReceiptType,
            // so a new constant will not compile until it gets a view here.
            SupportedReceiptType.EMAIL_OR_SMS -> ReceiptInputView(layout.context)
            SupportedReceiptType.EMAIL, SupportedReceiptType.SMS -> ReceiptCompositeInputView(layout.context)
            SupportedReceiptType.PRINT -> ReceiptPrintView(layout.context)
            SupportedReceiptType.VIEW -> ReceiptHtmlView(layout.context)
          }

          // Each cell gets its own scope on the main dispatcher, and it is added to the layout only
          // after its bind call returns.
          CoroutineScope(Job() + Dispatchers.Main.immediate).launch {
            // ReceiptInputView has no branch here, so an EMAIL_OR_SMS cell is added without any
            // bind call.
            when (receiptCell) {
              is ReceiptHtmlView -> receiptCell.bind(cell)
              is ReceiptCompositeInputView -> receiptCell.bind(cell)
              is ReceiptPrintView -> receiptCell.bind(cell)
            }
            // Adding after bind means the view enters the layout already populated.
            layout.addView(receiptCell)
          }
        }
      }
    }

    @BindingAdapter("bind:receiptBackground")
    @JvmStatic
    fun setupReceiptInputField(layout: ConstraintLayout, state: ReceiptState?) {
      // Complete and Error each get their own outline; null and every other state fall back to the
      // grey outline.
      when {
        state != null && state is ReceiptState.Complete ->
          layout.setBackgroundResource(R.drawable.rounded_complete_outline)
        state != null && state is ReceiptState.Error ->
          layout.setBackgroundResource(R.drawable.rounded_error_outline)
        else ->
          layout.setBackgroundResource(R.drawable.rounded_outline_grey)
      }
    }

    @BindingAdapter("bind:printReceiptBackground")
    @JvmStatic
    fun setupPrintReceiptCellContentview(layout: ConstraintLayout, state: ReceiptState?) {
      // Unlike the input-field adapter, Error has no outline of its own here; only Complete
      // changes it.
      when {
        state != null && state is ReceiptState.Complete ->
          layout.setBackgroundResource(R.drawable.rounded_complete_outline)
        else ->
          layout.setBackgroundResource(R.drawable.rounded_outline_grey)
      }
    }

    @BindingAdapter("bind:receiptTextState", "bind:defaultText")
    @JvmStatic
    fun setReceiptTextState(textView: TextView, state: ReceiptState?, defaultText: String = "") {
      // An edit text is cleared and enabled only on Initial and filled on Complete, and it is left
      // untouched in other states such as Valid or Error, so typed text stays. A plain TextView
      // always gets text.
      when (textView) {
        is AppCompatEditText -> {
          when (state) {
            is ReceiptState.Initial -> {
              if (!textView.text.isNullOrBlank()) {
                textView.setText("")
              }
              textView.isEnabled = true
            }
            is ReceiptState.Complete -> {
              if (!state.message.isNullOrBlank()) {
                textView.setText(state.message)
              } else {
                textView.setText(defaultText)
              }
            }
            else -> {
            }
          }
        }
        else -> {
          when (state) {
            is ReceiptState.InProgress -> {
              // For example, InProgress with a null or blank message shows defaultText.
              textView.text = if (!state.message.isNullOrBlank()) {
                state.message
              } else {
                defaultText
              }
            }
            is ReceiptState.Complete -> {
              textView.text = if (!state.message.isNullOrBlank()) {
                state.message
              } else {
                defaultText
              }
            }
            else -> {
              textView.text = defaultText
            }
          }
        }
      }

      // Only Complete sets the text color and disables the view. The else path resets only the
      // drawable tint, so the success text color and disabled flag stay until something else
      // changes them, for example Initial re-enabling an edit text.
      if (state is ReceiptState.Complete) {
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_success))
        textView.setDrawableColor(R.color.color_success)
        textView.isEnabled = false
      } else {
        textView.setDrawableColor(R.color.color_text)
      }
    }

    @BindingAdapter("bind:receiptButtonTextState")
    @JvmStatic
    fun setReceiptButtonTextState(textView: TextView, state: ReceiptState?) {
      // A null state disables the button too; Error or Valid, for instance, enable it.
      textView.isEnabled = state != null && state !is ReceiptState.InProgress
    }

    @BindingAdapter("bind:receiptErrorState")
    @JvmStatic
    fun setReceiptErrorTextState(textView: TextView, state: ReceiptState?) {
      when {
        state != null && state is ReceiptState.Error -> {
          // An Error with a null message leaves the text and visibility as the previous call set
          // them.
          if (state.message != null) {
            textView.text = state.message
            textView.visibility = View.VISIBLE
          }
        }
        else -> textView.visibility = View.GONE
      }
    }

    /**
     * This shares its attribute name with the TextView adapter; data binding picks the adapter by
     * view type, so ImageViews land here.
     */
    @BindingAdapter("bind:receiptErrorState")
    @JvmStatic
    fun setReceiptErrorImageState(imageView: ImageView, state: ReceiptState?) {
      when {
        state != null && state is ReceiptState.Error -> {
          imageView.visibility = View.VISIBLE
        }
        else -> imageView.visibility = View.INVISIBLE
      }
    }

    @BindingAdapter("bind:showCompleteIcon")
    @JvmStatic
    fun showReceiptCompleteIcon(view: View, state: ReceiptState?) {
      when {
        state != null && state is ReceiptState.Complete -> {
          view.visibility = View.VISIBLE
        }
        else -> view.visibility = View.GONE
      }
    }

    @BindingAdapter("bind:showButton")
    @JvmStatic
    fun showReceiptButton(view: View, state: ReceiptState?) {
      when {
        state != null && (state is ReceiptState.Complete || state is ReceiptState.InProgress) -> {
          // INVISIBLE keeps the button's space while it is hidden during progress or after
          // completion.
          view.visibility = View.INVISIBLE
        }
        else -> view.visibility = View.VISIBLE
      }
    }

    @BindingAdapter("bind:enableButton")
    @JvmStatic
    fun enableReceiptButton(view: View, state: ReceiptState?) {
      view.isEnabled = when {
        // Only Valid enables the button; null, InProgress, Complete and Error all disable it.
        state != null && state is ReceiptState.Valid -> true
        else -> false
      }
    }

    @BindingAdapter("bind:showPrintButton")
    @JvmStatic
    fun showPrintButton(view: View, state: ReceiptState?) {
      // Both a null state and InProgress hide the print button.
      if(state != null && state !is ReceiptState.InProgress) {
        view.visibility = View.VISIBLE
      } else {
        view.visibility = View.GONE
      }
    }

    @BindingAdapter("bind:showProgress")
    @JvmStatic
    fun showReceiptProgress(view: View, state: ReceiptState?) {
      when {
        state != null && state is ReceiptState.InProgress -> {
          view.visibility = View.VISIBLE
        }
        else -> view.visibility = View.GONE
      }
    }

    @BindingAdapter("bind:showIconAndTitle")
    @JvmStatic
    fun showReceiptIconAndTitle(view: View, state: ReceiptState?) {
      when {
        // Null hides the icon and title, as Complete does.
        state != null && state !is ReceiptState.Complete -> {
          view.visibility = View.VISIBLE
        }
        else -> view.visibility = View.GONE
      }
    }

    @BindingAdapter("bind:receiptLabelColor")
    @JvmStatic
    fun receiptLabelColor(textView: TextView, state: ReceiptState?) {
      // The state is not read; this always applies color_text to both the text and the drawable.
      textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_text))
      textView.setDrawableColor(R.color.color_text)
    }
  }
}
