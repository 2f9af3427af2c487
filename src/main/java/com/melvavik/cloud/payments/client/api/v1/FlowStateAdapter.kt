/*
 * Wire enum adapter for PosPayment.Flow.State: the constructor arguments pass straight to
 * EnumAdapter, and fromValue maps a wire number by delegating to State.fromValue.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

internal class FlowStateAdapter(
  kClass: KClass<PosPayment.Flow.State>,
  syntax: Syntax,
  constant: PosPayment.Flow.State
) : EnumAdapter<PosPayment.Flow.State>(kClass, syntax, constant) {
  override fun fromValue(`value`: Int): PosPayment.Flow.State? = PosPayment.Flow.State.fromValue(
      value)
}
