/*
 * Names three environments: staging, production and a separate Egypt production.
 */
package com.melvavik.shared.data.enums

enum class Environment {
    STAGING,
    PRODUCTION,
    PRODUCTION_EGYPT
}
