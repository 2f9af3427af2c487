/*
 * Lists the three receipt types: customer, merchant and both.
 */
package com.melvavik.ono.common.modules.print.enums

@Suppress("SpellCheckingInspection")
enum class OnoReceiptType { CUSTOMER, MERCHANT, BOTH }
