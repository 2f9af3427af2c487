/*
 * Mutable holder pairing a screen's load status with optional result data or an error binding.
 */
package com.melvavik.payments.sdk.presentation

import com.melvavik.payments.sdk.screens.error.data.ErrorBinding

class ViewState<D>(var status: Status, var data: D? = null, var error: ErrorBinding? = null) {

  enum class Status {
    LOADING, SUCCESS, ERROR
  }

  override fun toString(): String {
    return "ViewState(status=$status, data=$data, errorMessage=$error)"
  }
}
