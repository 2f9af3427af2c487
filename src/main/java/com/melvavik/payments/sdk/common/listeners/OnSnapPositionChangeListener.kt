/*
 * Callback interface that receives the new snap position as an integer.
 */
package com.melvavik.payments.sdk.common.listeners

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
