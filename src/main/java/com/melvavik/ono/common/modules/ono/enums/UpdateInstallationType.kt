/*
 * Names three update installation kinds: automatic, required and optional.
 */
package com.melvavik.ono.common.modules.ono.enums

enum class UpdateInstallationType {
    AUTOMATIC, REQUIRED, OPTIONAL
}
