package com.melvavik.ono.common.utils

object TlvBuilder {
    fun packValueIntoTag(tag: String, value: String): String {
        // Length counts bytes of the hex value, e.g. tag 9F02 with value 000000001000 gives
        // 9F0206000000001000.
        return "$tag${getStringLength(value)}$value"
    }

    fun packValuesIntoTags(vararg tags: Pair<String, String?>): String {
        // Null values are dropped, but an empty value still emits its tag with length 00.
        return tags.filter { it.second != null }.joinToString("") {
            packValueIntoTag(it.first, it.second!!)
        }
    }

    private const val LENGTH_PREFIX_FOR_UNDER_15 = "0"
    private const val LENGTH_PREFIX_FOR_OVER_127 = "81"
    private const val LENGTH_PREFIX_FOR_OVER_255 = "820"
    private fun getStringLength(value: String): String {

        // Byte length of the hex value as an uppercase hex string:
        // single-digit lengths are padded with a leading 0,
        // lengths above 127 and 255 get the long-form prefixes.

        return when {
            // 300 bytes gives 82012C, and 200 bytes gives 81C8.
            value.length / 2 > 255 ->
                (LENGTH_PREFIX_FOR_OVER_255 + (value.length / 2).toString(16)).uppercase()
            value.length / 2 > 127 ->
                (LENGTH_PREFIX_FOR_OVER_127 + (value.length / 2).toString(16)).uppercase()
            // 16 to 127 bytes fit in two hex digits, e.g. 16 gives 10.
            value.length / 2 > 15 ->
                (value.length / 2).toString(16).uppercase()
            else ->
                (LENGTH_PREFIX_FOR_UNDER_15 +(value.length / 2).toString(16)).uppercase()
        }
    }
}
