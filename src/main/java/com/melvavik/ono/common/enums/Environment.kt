/*
 * Lists the deployment environments, grouping the two production ones in productionEnvs.
 */
package com.melvavik.ono.common.enums

enum class Environment {
    PRODUCTION, PRODUCTION_EGYPT, STAGING, DEVELOPMENT, TESTING;

    companion object {
        val productionEnvs = setOf(PRODUCTION, PRODUCTION_EGYPT)
    }
}
