/*
 * Wire enum adapter for PosPayment.Status: the constructor arguments pass straight to EnumAdapter,
 * and fromValue maps a wire number through Status.fromValue.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

internal class PosPaymentStatusAdapter(
  kClass: KClass<PosPayment.Status>,
  syntax: Syntax,
  constant: PosPayment.Status
) : EnumAdapter<PosPayment.Status>(kClass, syntax, constant) {
  override fun fromValue(`value`: Int): PosPayment.Status? = PosPayment.Status.fromValue(value)
}
