@file:JvmName("TerminalDetailsKt")

package com.melvavik.ono.common.api.bodies.models

// Drops every entry whose key or value is null.
fun <K, V> Map<out K?, V?>.filterNotNull(): Map<K, V> = buildMap {
  // Entry order is kept, and an empty map yields an empty map.
  for (entry in entries) {
    val key = entry.key ?: continue
    val value = entry.value ?: continue
    put(key, value)
  }
}
