/*
 * Pairs a state selector with a callback; fetchData and callback only forward to them, so change
 * detection is the caller's job.
 */
package com.melvavik.ono.common.store

/**
 * Watches the value that [selector] picks from the store's state; the [Store] calls [updated]
 * when that value changes.
 */
class StoreListener(
    val selector: (Map<String, StoreData>) -> Any?,
    val updated: (Any?) -> Unit
) {
    fun fetchData(state: Map<String, StoreData>): Any? = selector(state)

    fun callback(data: Any?) = updated(data)
}
