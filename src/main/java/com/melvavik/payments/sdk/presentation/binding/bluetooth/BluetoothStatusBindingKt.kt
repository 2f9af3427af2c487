/*
 * Treats only STATE_ON as on, and every other BluetoothState, not just STATE_OFF, as off.
 */
@file:JvmName("BluetoothStatusBindingKt")

package com.melvavik.payments.sdk.presentation.binding.bluetooth

import com.melvavik.ono.common.bluetooth.enums.BluetoothState

internal fun BluetoothStatusBinding.isBluetoothOff(): Boolean = state != BluetoothState.STATE_ON

internal fun BluetoothStatusBinding.isBluetoothOn(): Boolean = state == BluetoothState.STATE_ON
