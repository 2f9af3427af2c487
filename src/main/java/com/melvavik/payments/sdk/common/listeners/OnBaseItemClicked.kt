/*
 * Generic callback interface that receives the clicked item's data, typed by its parameter.
 */
package com.melvavik.payments.sdk.common.listeners

interface OnBaseItemClicked<T> {
    fun onItemClicked(data: T)
}
