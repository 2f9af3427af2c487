/*
 * Wire enum adapter for PosPayment.FailureResult.FailureReason: the constructor arguments go
 * unchanged to EnumAdapter, and fromValue turns a wire number into a constant by delegating to
 * FailureReason.fromValue.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

internal class FailureReasonAdapter(
  kClass: KClass<PosPayment.FailureResult.FailureReason>,
  syntax: Syntax,
  constant: PosPayment.FailureResult.FailureReason
) : EnumAdapter<PosPayment.FailureResult.FailureReason>(kClass, syntax, constant) {
  override fun fromValue(`value`: Int): PosPayment.FailureResult.FailureReason? =
      PosPayment.FailureResult.FailureReason.fromValue(value)
}
