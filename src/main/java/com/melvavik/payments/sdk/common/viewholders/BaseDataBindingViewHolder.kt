/*
 * Holds a row's data binding and binds each item to its cell variable, flushing pending bindings
 * immediately so the row shows it.
 */
package com.melvavik.payments.sdk.common.viewholders

import androidx.databinding.ViewDataBinding
import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.RecyclerView

open class BaseDataBindingViewHolder<T>(val mBinding: ViewDataBinding) : RecyclerView.ViewHolder(mBinding.root) {

    fun bind(item: T) {
        mBinding.setVariable(BR.cell, item)
        mBinding.executePendingBindings()
    }
}
