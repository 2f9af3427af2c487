/*
 * Names TLV tags with their hex tag strings; TVR is "95".
 */
package com.melvavik.ono.common.modules.tlv

enum class TLV_TAGS(val hexValue: String) {
    TVR("95");
}
