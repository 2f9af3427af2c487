/*
 * Shows one receipt cell with a button that opens the receipt through the cell's callback. On a
 * tap it tells the button handler, then calls viewReceipt with the client transaction id. That id
 * comes from the payment or the refund result. Each state reported back is stored in the cell and
 * pushed to the binding right away. A Complete state starts a timer that returns the cell to
 * Initial.
 */
package com.melvavik.payments.sdk.screens.receipt.views

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.common.AppConstants
import com.melvavik.payments.sdk.data.enums.ReceiptState
import com.melvavik.payments.sdk.databinding.ItemReceiptBinding
import com.melvavik.payments.sdk.screens.receipt.cells.ReceiptCell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ReceiptHtmlView(context: Context) : LinearLayout(context), ReceiptView {

    init {
        init()
    }
    private fun init() {
        orientation = VERTICAL
        mBinding = ItemReceiptBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Has no text input, so it always reports null text and ignores state changes from the
     * container.
     */
    override fun getText(): String? = null
    override fun setState(state: ReceiptState) = Unit

    lateinit var mBinding: ItemReceiptBinding

    fun bind(cell: ReceiptCell) {
        CoroutineScope(Job() + Dispatchers.IO).launch {
            mBinding.cell = cell
        }
        mBinding.button.setOnClickListener {
            cell.buttonClickHandler.onButtonClicked(cell.type)
            cell.callback.viewReceipt(
                context,
                if (cell.isTransaction) {
                    // isTransaction decides whether the payment result or the refund result
                    // supplies the transaction id.
                    YocoSDK.getPaymentResult()
                } else {
                    YocoSDK.getRefundResult()
                }.clientTransactionId,
            ) { state ->
                cell.changeState(state)
                // Re-assigning the cell and running executePendingBindings makes the UI show the
                // new state immediately.
                mBinding.cell = cell
                mBinding.executePendingBindings()
                if (cell.state is ReceiptState.Complete) {
                    // Ticks every 1000 ms but acts only in onFinish, after the configured
                    // view-receipt delay.
                    object : CountDownTimer(AppConstants.VIEW_RECEIPT_SUCCESS_REFRESH_DELAY, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // There is actually nothing to do here
                        }

                        override fun onFinish() {
                            // Resets the cell so the button shows its initial state again once the
                            // delay ends.
                            cell.changeState(ReceiptState.Initial())
                            mBinding.cell = cell
                            mBinding.executePendingBindings()
                        }
                    }.start()
                }
            }
        }
        mBinding.executePendingBindings()
    }
}
