/*
 * Wire enum adapter for PosPayment.CancelStatus: the constructor arguments go straight to
 * EnumAdapter, and fromValue maps a wire number by delegating to CancelStatus.fromValue.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

internal class CancelStatusAdapter(
  kClass: KClass<PosPayment.CancelStatus>,
  syntax: Syntax,
  constant: PosPayment.CancelStatus
) : EnumAdapter<PosPayment.CancelStatus>(kClass, syntax, constant) {
  override fun fromValue(`value`: Int): PosPayment.CancelStatus? =
      PosPayment.CancelStatus.fromValue(value)
}
