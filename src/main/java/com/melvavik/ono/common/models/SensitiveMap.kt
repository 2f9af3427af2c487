package com.melvavik.ono.common.models

/**
 * a map that should have its values blurred so that they don't leak into logs
 */
data class SensitiveMap(val valueMap: Map<String, String>) {
	override fun toString(): String {
		// Size 5 gives 2 to 8 asterisks, comma-separated.
		val randCount = (3 + valueMap.size % 8).let { 2..it }.random()
		return "{" + ((1..randCount).joinToString { "*" }) + "}"
	}

	companion object {
		/**
		 * mapB wins duplicate keys; null only if both null.
		 */
		fun combine(mapA: SensitiveMap?, mapB: SensitiveMap?): SensitiveMap? {
			return if (mapA != null) {
				SensitiveMap(mapA.valueMap + (mapB?.valueMap ?: emptyMap()))
			} else {
				mapB
			}
		}
	}
}
