/*
 * Compile-time constants for the network layer: slash-ended API version prefixes, base URLs for
 * the live, staging and ONO backends, a numeric code named for network exceptions, and timeout
 * lengths. As const vals in an object, each is inlined wherever it is used.
 */
package com.melvavik.shared.data.api

object ApiConstants {

    /**
     * The trailing slash lets a prefix be joined directly onto a path.
     */
    const val API_VERSION_1 = "v1/"
    const val API_VERSION_2 = "v2/"

    /**
     * Base URLs carry no trailing slash.
     */
    const val STAGING_URL = "https://core.staging.example"
    const val LIVE_URL = "https://core.live.example"
    const val LIVE_EGYPT_URL = "https://core.live.example"
    const val HIPPO_URL = "https://core.hippo.staging.example"
    const val RAT_URL = "https://core.rat.staging.example"
    const val FISH_URL = "https://core.fish.staging.example"
    const val TARDIGRADE_URL = "https://core.tardigrade.staging.example"
    const val CAMEL_URL = "https://core.camel.staging.example"
    const val RACCOON_URL = "https://core.racoon.staging.example"
    const val TOUCAN_URL = "https://core.toucan.staging.example"
    const val RAVEN_URL = "https://core.raven.staging.example"
    const val PANDA_URL = "https://core.panda.staging.example"
    const val WOLF_URL = "https://core.wolf.staging.example"
    const val ZEBRA_URL = "https://core.zebra.staging.example"
    const val DINGO_URL = "https://core.dingo.staging.example"
    const val COW_URL = "https://core.cow.staging.example"
    const val LLAMA_URL = "https://core.llama.staging.example"
    const val CTS_STAGING_URL = "https://cts.fish.staging.example"
    const val CTS_LIVE_URL = "https://cts.live.example"
    const val ONO_LIVE_URL = "https://api.onoconnect.com"
    const val ONO_LIVE_EGYPT_URL = "https://api.egypt.onoconnect.com"
    const val ONO_STAGING_URL = "https://api.uat.onoconnect.com"
    const val ONO_DEV_URL = "https://api.uat.onoconnect.com"
    const val ONO_MOCK_URL = "https://nutella.proxy.beeceptor.com"

    /**
     * 999 lies outside the 200..209 range that isSuccessful treats as success.
     */
    const val NETWORK_EXCEPTION_CODE = 999

    /**
     * Write gets a shorter limit (15) than connect and read (30 each).
     */
    const val CONNECT_TIMEOUT = 30L
    const val READ_TIMEOUT = 30L
    const val WRITE_TIMEOUT = 15L

}
