/*
 * Shows one ReceiptCell's print button and prints the receipt either when it is tapped or
 * automatically when the SDK's shared printerConfig has autoPrint set. bind stores the cell in the
 * binding and wires the button. The attach and detach pair starts and stops watching the config.
 * Printing checks printer availability, picks the payment or refund result, and hands both to the
 * cell's callback. Each state the callback reports is written into the cell and rebound. A
 * Complete state is reset to Initial after a delay, and an Error state forwards its message. Auto
 * print needs bind to have run, since the observer acts only once the binding holds a cell.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.data.enums.SupportedReceiptType
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.databinding.ItemReceiptBinding
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell

internal class ReceiptPrintView : LinearLayout, ReceiptView {

    /**
     * Every constructor calls init, which sets this, so it is ready before any other member uses
     * it.
     */
    private lateinit var mBinding: ItemReceiptBinding

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        orientation = LinearLayout.VERTICAL
        mBinding = ItemReceiptBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * This view has no text entry, so it reports null. It ignores outside state because its state
     * changes come only through printReceipt's callback.
     */
    override fun getText(): String? = null

    override fun setState(state: ReceiptState) {
        // no op
    }

    // Observe printer config changes to auto print if enabled
    private val printerConfigObserver = Observer<PrinterConfig?> { config ->
        if (config?.autoPrint == true) {
            // Before bind sets a cell, this is null, so an autoPrint config is dropped rather than
            // queued.
            mBinding.cell?.let { cell ->
                printReceipt(cell)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val owner = findViewTreeLifecycleOwner()
        // Trigger auto print if enabled. An observer is handed the current config once its owner
        // is active, so the config is checked here only when there is no owner to observe with.
        if (owner == null) printerConfigObserver.onChanged(YocoSDK.printerConfig?.value)

        // With no lifecycle owner on the view tree, no observer is added. When there is one, the
        // observation ends at detach, or when that owner is destroyed.
        owner?.let {
            YocoSDK.printerConfig?.observe(it, printerConfigObserver)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // When printerConfig is null, both this call and the registration in onAttachedToWindow do
        // nothing.
        YocoSDK.printerConfig?.removeObserver(printerConfigObserver)
    }

    private fun printReceipt(cell: ReceiptCell) {
        YocoSDK.isPrinterAvailable { available, message ->
            val result = if (cell.isTransaction)
                YocoSDK.getPaymentResult()
            else
                YocoSDK.getRefundResult()

            cell.callback.printReceipt(
                available == true,
                message,
                result
            ) { state ->
                cell.changeState(state)
                // Reassigning the cell and executing at once makes the layout show the new state
                // right away rather than at the next frame.
                mBinding.cell = cell
                mBinding.executePendingBindings()
                if (cell.state is ReceiptState.Complete) {
                    cell.printErrorHandler?.onClearPrintError()
                    // reset state
                    val timer =
                        object : CountDownTimer(AppConstants.PRINT_SUCCESS_REFRESH_DELAY, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // no op
                            }

                            override fun onFinish() {
                                cell.changeState(ReceiptState.Initial())
                                mBinding.cell = cell
                                mBinding.executePendingBindings()
                            }
                        }
                    timer.start()

                }
                // cell.state is read again after changeState, so it is the state just reported
                // that decides success or error.
                if (cell.state is ReceiptState.Error) {
                    cell.printErrorHandler?.onPrintError((cell.state as ReceiptState.Error).message)
                }
            }
        }
    }

    /**
     * A tap first notifies buttonClickHandler for every cell type, then starts printing only for
     * PRINT cells.
     */
    fun bind(cell: ReceiptCell) {
        mBinding.cell = cell
        mBinding.button.setOnClickListener {
            cell.buttonClickHandler.onButtonClicked(cell.type)
            when (cell.type) {
                SupportedReceiptType.PRINT -> {
                    printReceipt(cell)
                }
                else -> {
                    // no op
                }
            }
        }
        mBinding.executePendingBindings()
    }
}
