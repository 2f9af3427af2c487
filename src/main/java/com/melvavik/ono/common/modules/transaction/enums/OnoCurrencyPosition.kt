/*
 * Names the two sides an OnoCurrency can force its symbol onto.
 */
package com.melvavik.ono.common.modules.transaction.enums

enum class OnoCurrencyPosition {
    LEFT,
    RIGHT
}
