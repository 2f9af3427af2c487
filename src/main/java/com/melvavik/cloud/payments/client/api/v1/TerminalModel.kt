/*
 * Lists terminal models as proto3 enum values, with 0 as the default. ADAPTER maps wire numbers to
 * constants through fromValue.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class TerminalModel(
  override val value: Int
) : WireEnum {
  TERMINAL_MODEL_UNSPECIFIED(0),
  NEO_TOUCH(1),
  KHUMO(2),
  KHUMO_PRINT(3);

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TerminalModel> = object : EnumAdapter<TerminalModel>(
      TerminalModel::class,
      Syntax.PROTO_3,
      TERMINAL_MODEL_UNSPECIFIED
    ) {
      override fun fromValue(`value`: Int): TerminalModel? = TerminalModel.fromValue(value)
    }

    @JvmStatic
    fun fromValue(`value`: Int): TerminalModel? = when (value) {
      0 -> TERMINAL_MODEL_UNSPECIFIED
      1 -> NEO_TOUCH
      2 -> KHUMO
      3 -> KHUMO_PRINT
      else -> null
    }
  }
}
