/*
 * Generic RecyclerView list adapter that inflates a data-binding layout for each row and lets
 * BaseDataBindingViewHolder bind the item, with diffing done by the supplied callback.
 */
package com.melvavik.payments.sdk.common.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.melvavik.payments.sdk.common.listeners.OnBaseItemClicked
import com.melvavik.payments.sdk.common.viewholders.BaseDataBindingViewHolder

abstract class BaseDataBindingAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>, var mBaseItemClickedListener: OnBaseItemClicked<T>? = null)
    : ListAdapter<T, BaseDataBindingViewHolder<T>>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDataBindingViewHolder<T> {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is passed as the layout resource, so subclasses must return a layout id from
        // getItemViewType.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, viewType, parent, false)
        return BaseDataBindingViewHolder<T>(binding!!)
    }

    override fun onBindViewHolder(holder: BaseDataBindingViewHolder<T>, position: Int) {
        holder.bind(getItem(position))
    }

    var items: List<T>
        get() = currentList
        set(data) {
            // A new copy is submitted because ListAdapter ignores a list that is the same instance
            // as its current one.
            submitList(data.toMutableList())
        }
}
