/*
 * Two finalize outcomes; toString gives the lowercase name, such as "confirm".
 */
package com.melvavik.ono.common.modules.transaction.enums

enum class FinalizeState {
    CONFIRM,
    REJECT,
    ;

    override fun toString(): String {
        return name.lowercase()
    }
}
