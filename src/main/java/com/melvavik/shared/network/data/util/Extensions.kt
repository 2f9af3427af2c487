/*
 * Probes a URL over HTTP with a short connect timeout and returns whether the response code equals
 * the expected one, disconnecting afterwards.
 */
package com.melvavik.shared.network.data.util

import java.net.HttpURLConnection
import java.net.URL

private const val URL_CONNECT_TIMEOUT = 1500
private const val URL_REQUEST_METHOD = "GET"
fun URL.httpGet(
    httpRequestMethod: String = URL_REQUEST_METHOD,
    httpConnectTimeoutMs: Int = URL_CONNECT_TIMEOUT,
    expectedHttpResponseCode: Int = HttpURLConnection.HTTP_OK
): Boolean {
    val httpConnection = openConnection() as HttpURLConnection
    return try {
        httpConnection.requestMethod = httpRequestMethod
        httpConnection.connectTimeout = httpConnectTimeoutMs
        httpConnection.connect()
        // Reading responseCode sends the request, and I/O failures propagate as exceptions.
        httpConnection.responseCode == expectedHttpResponseCode
    } finally {
        httpConnection.disconnect()
    }
}
