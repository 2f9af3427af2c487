/*
 * Plain holder for tag, length and value strings; tlvList starts null and is set separately.
 */
package com.melvavik.ono.common.modules.transaction.utils

class TLV(val tag: String, val length: String, val value: String, val isNested: Boolean) {
    var tlvList: List<TLV>? = null
}
