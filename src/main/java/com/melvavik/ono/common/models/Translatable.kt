package com.melvavik.ono.common.models

import com.melvavik.ono.common.localisation.Localise

class Translatable(
	val key: String? = null,
	val defaultValue: String,
	val args: List<String> = listOf()
) {
	/**
	 * A null key returns defaultValue as is, with args unused.
	 */
	fun translated(): String = key?.let { Localise.string(it, defaultValue, args) } ?: defaultValue

	override fun toString(): String = Localise.string("", defaultValue, args)

	companion object {
		@JvmStatic
		fun NO_TRANSLATION(defaultValue: String): Translatable {
			// The empty key is non-null, so it still goes through Localise.
			return Translatable("", defaultValue)
		}
	}
}

/**
 * The string as it is, untranslated: -"text".
 */
operator fun String.unaryMinus(): Translatable = Translatable.NO_TRANSLATION(this)

/**
 * The string untranslated when it has text, else the fallback: message % fallback.
 */
operator fun String?.rem(fallback: Translatable): Translatable =
	if (isNullOrBlank()) fallback else -this
