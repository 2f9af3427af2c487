/*
 * Derives a card BIN from the first six characters of a masked PAN.
 */
package com.melvavik.ono.common.modules.ono

internal object OnoModuleUtils {

	/**
	 * A null PAN or one shorter than six characters yields null rather than throwing.
	 */
	fun getBinFromMaskedPan(maskedPan: String?) = (if(maskedPan!=null && maskedPan.length > 5) maskedPan else null)?.substring(0, 6)

}
