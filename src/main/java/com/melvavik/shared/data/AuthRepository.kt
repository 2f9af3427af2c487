/*
 * Declares the two sign-in calls, by email or by mobile request, each returning an Auth as a plain
 * value, so implementations answer synchronously.
 */
package com.melvavik.shared.data

import com.melvavik.shared.data.api.auth.Auth
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.api.auth.MobileAuthRequest

interface AuthRepository {
    fun authenticateWithEmail(request: EmailAuthRequest): Auth
    fun authenticateWithMobile(request: MobileAuthRequest): Auth
}
