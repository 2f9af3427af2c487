/*
 * Forwards each reachability boolean unchanged to the given YocoSDK instance through
 * setIsInternetReachable.
 */
package com.melvavik.payments.sdk

/**
 * Handler for internet reachability updates
 */
internal class InternetReachabilityListener(private val receiver: YocoSDK) : (Boolean) -> Unit {

    override fun invoke(reachable: Boolean) {
        receiver.setIsInternetReachable(reachable)
    }
}
