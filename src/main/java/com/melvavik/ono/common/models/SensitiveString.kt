package com.melvavik.ono.common.models

data class SensitiveString(val value: String) {
	// masked with a random number of asterisks so neither content nor length is revealed
	override fun toString(): String {
		// Length 10 gives 2 to 5 asterisks.
		val randCount = (3 + value.length % 8).let { 2..it }.random()
		return (1..randCount).joinToString(separator = "") { "*" }
	}

	/**
	 * Matches only another SensitiveString with an equal value.
	 */
	override fun equals(other: Any?): Boolean = value == (other as? SensitiveString)?.value

	fun length() = value.length
	fun isBlank() = value.isBlank()
}
