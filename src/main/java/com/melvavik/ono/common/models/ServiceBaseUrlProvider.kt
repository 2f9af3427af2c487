/*
 * Holds three service base URLs, of which only ctsUrl may be null.
 */
package com.melvavik.ono.common.models

data class ServiceBaseUrlProvider(
	val coreUrl: String,
	val onoUrl: String,
	val ctsUrl: String?,
)
