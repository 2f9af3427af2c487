package com.melvavik.payments.sdk.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Allows calling observe on Livedata only once.
 */
internal fun <T> LiveData<T>.observeOnce(observer: (T) -> Unit) {
    // The wrapper stays registered until the first value arrives. If nothing is ever emitted, it
    // is never removed.
    val wrapper = object : Observer<T> {
        override fun onChanged(value: T) {
            // we added this observer so remove this observer since this code will execute only once
            removeObserver(this)
            observer(value)
        }
    }
    // If the LiveData already holds a value, it is delivered right away.
    observeForever(wrapper)
}

/**
 * Allows calling observe on Livedata only once and providing a lifecycle observer
 * Usage;
 *  viewModel.livedataObject.observeOnce(this){}
 */
internal fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: (T) -> Unit) {
    // The observer is also removed when the owner is destroyed, even if nothing was emitted.
    this.observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            this@observeOnce.removeObserver(this)
            observer(value)
        }
    })
}
