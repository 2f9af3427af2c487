/*
 * Declares one constant, START_WITH_FORCE_ONLINE, so an exhaustive when needs only that branch.
 */
package com.melvavik.ono.common.gardazo.service.qpos.enums

enum class OnoQposEmvOption{
    START_WITH_FORCE_ONLINE
}
