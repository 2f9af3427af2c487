/*
 * Holds non-null mobile number, password and secret values for mobile sign-in.
 */
package com.melvavik.shared.data.api.auth

data class MobileAuthRequest(val mobileNumber: String, val password: String, val secret: String)
