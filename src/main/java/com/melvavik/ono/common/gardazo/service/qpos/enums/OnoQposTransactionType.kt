/*
 * Declares one transaction type, GOODS; the trailing comma adds no further constant.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposTransactionType {
    GOODS,
}
