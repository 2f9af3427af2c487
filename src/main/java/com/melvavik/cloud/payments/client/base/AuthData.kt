/*
 * Supplies the header names and values that authenticate outgoing requests.
 */
package com.melvavik.cloud.payments.client.base

interface AuthData {
    fun headers(): Map<String, String>
}
