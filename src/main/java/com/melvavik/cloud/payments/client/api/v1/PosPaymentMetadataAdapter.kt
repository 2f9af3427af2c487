/*
 * Supplies a Wire map adapter for string-to-string entries, building a new adapter on each invoke.
 */
package com.melvavik.cloud.payments.client.api.v1

import com.squareup.wire.ProtoAdapter

internal object PosPaymentMetadataAdapter : () -> ProtoAdapter<Map<String, String>> {
  override fun invoke(): ProtoAdapter<Map<String, String>> =
      ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)
}
