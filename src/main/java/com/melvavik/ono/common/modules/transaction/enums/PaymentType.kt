/*
 * Lists card and cash payment, each paired with its lowercase onoSwitchName.
 */
package com.melvavik.ono.common.modules.transaction.enums

public enum class PaymentType(val onoSwitchName: String) {
    CARD("card"),
    CASH("cash");
}
