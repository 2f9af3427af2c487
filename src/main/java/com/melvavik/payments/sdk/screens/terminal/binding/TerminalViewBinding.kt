/*
 * Supplies Data Binding adapters that let layouts set a terminal's name, images, button text and
 * descriptions from a TerminalBinding or TerminalType. Each adapter does nothing when its value is
 * null. Most of them choose a drawable or string resource with a when over TerminalType. Types
 * without their own branch either leave the view untouched or get a shared fallback, depending on
 * the adapter. One more adapter trims a multi-line status message for display.
 */
package com.melvavik.payments.sdk.screens.terminal.binding

import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter

import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType

import kotlin.jvm.JvmStatic

class TerminalViewBinding {
    companion object {

        @JvmStatic
        @BindingAdapter("bind:terminalName")
        fun setTerminalName(textView: TextView, terminal: TerminalBinding?) {
            terminal?.let {
                textView.text = it.terminalDescription()
            }

        }

        @JvmStatic
        @BindingAdapter("bind:terminalTypeImage")
        fun setTerminalImage(imageView: AppCompatImageView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.QPOS_MINI -> {
                        imageView.setImageResource(R.drawable.img_go_power_button)
                    }
                    TerminalType.PRO_LITE -> {
                        imageView.setImageResource(R.drawable.img_pro_power_button)
                    }
                    TerminalType.SHUTTLE -> {
                        imageView.setImageResource(R.drawable.img_lite_power_button)
                    }
                    TerminalType.BLUEPAD_55 -> {
                        imageView.setImageResource(R.drawable.img_neo_power_button)
                    }
                    TerminalType.M010 -> {
                        imageView.setImageResource(R.drawable.img_pro_power_button)
                    }
                    else -> {
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalTypePairingImage")
        fun setTerminalPairingImage(imageView: AppCompatImageView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.QPOS_MINI -> {
                        imageView.setImageResource(R.drawable.img_go_power_button)
                    }
                    TerminalType.PRO_LITE -> {
                        imageView.setImageResource(R.drawable.img_pro_pairing)
                    }
                    TerminalType.SHUTTLE -> {
                        imageView.setImageResource(R.drawable.img_lite_pairing)
                    }
                    TerminalType.BLUEPAD_55 -> {
                        imageView.setImageResource(R.drawable.img_neo_power_button)
                    }
                    TerminalType.M010 -> {
                        imageView.setImageResource(R.drawable.img_pro_pairing)
                    }
                    else -> {
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalTipImage")
        fun setTerminalTipImage(imageView: AppCompatImageView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.PRO_LITE -> {
                        imageView.setImageResource(R.drawable.img_pro_add_tip)
                    }
                    TerminalType.SHUTTLE -> {
                        imageView.setImageResource(R.drawable.img_lite_add_tip)
                    }
                    TerminalType.BLUEPAD_55 -> {
                        imageView.setImageResource(R.drawable.img_neo_add_tip)
                    }
                    TerminalType.M010 -> {
                        imageView.setImageResource(R.drawable.img_pro_add_tip)
                    }
                    else -> {
                        // Types without their own branch, such as QPOS_MINI, fall back to the pro
                        // tip image.
                        imageView.setImageResource(R.drawable.img_pro_add_tip)
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalTypePairingCta")
        fun setTerminalSelectionCTA(textView: TextView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.PRO_LITE -> {
                        textView.text = textView.context.getString(R.string.paymentsSdk_pro_machine_ready_to_pair_button)
                    }
                    TerminalType.SHUTTLE -> {
                        textView.text = textView.context.getString(R.string.paymentsSdk_lite_machine_ready_to_pair_button)
                    }
                    TerminalType.M010 -> {
                        textView.text = textView.context.getString(R.string.paymentsSdk_pro_machine_ready_to_pair_button)
                    }
                    else -> {
                        // QPOS_MINI, BLUEPAD_55 and any other unmatched type use the generic card
                        // machine label.
                        textView.text = textView.context.getString(R.string.paymentsSdk_card_machine_ready_to_pair_button)
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalTypeDescription")
        fun setTerminalSelectionDescription(textView: TextView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.QPOS_MINI -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_selection_go_info_description)
                    }
                    TerminalType.PRO_LITE -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_selection_pro_info_description)
                    }
                    TerminalType.SHUTTLE -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_selection_lite_info_description)
                    }
                    TerminalType.BLUEPAD_55 -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_on_neo_info_description)
                    }
                    TerminalType.M010 -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_selection_pro_info_description)
                    }
                    else -> {
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalInfoDescription")
        fun setTerminalInfoDescription(textView: TextView, type: TerminalType?) {
            type?.let {
                when (it) {
                    TerminalType.PRO_LITE -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_pro_pairing_info_description)
                    }
                    TerminalType.SHUTTLE -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_lite_pairing_info_description)
                    }
                    TerminalType.M010 -> {
                        textView.text =
                            textView.context.getString(R.string.paymentsSdk_pro_pairing_info_description)
                    }
                    else -> {
                    }
                }
            }
        }

        @JvmStatic
        @BindingAdapter("bind:terminalUpdateProgress")
        fun setTerminalUpdateProgress(textView: TextView, statusMessage: String?) {
            statusMessage?.let {
                // Keep at most the first two lines, separated by a blank line
                val message = it.split('\n').take(2).joinToString("\n\n")
                // For example, "Updating\nStep 2\nDone" is shown as "Updating", a blank line, then
                // "Step 2". A message with no newline is shown as is, while "abc\n" becomes "abc"
                // followed by a blank line.
                textView.text = message
            }
        }

    }
}
