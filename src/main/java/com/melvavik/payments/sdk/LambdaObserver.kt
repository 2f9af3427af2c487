package com.melvavik.payments.sdk

import androidx.lifecycle.Observer

/**
 * Observer that forwards every value to the given function
 */
internal class LambdaObserver(private val function: (Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // Null values are forwarded too, so the function must accept null.
        function(value)
    }
}
