/*
 * Returns text for a key and an optional locale, given a default string and optional format
 * arguments.
 */
package com.melvavik.ono.common.localisation

interface ITranslate {
    fun string(key: String, locale: String?, defaultString: String, args: List<Any>?): String
}
