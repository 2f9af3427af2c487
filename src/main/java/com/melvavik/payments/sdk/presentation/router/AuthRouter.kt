/*
 * Declares the navigation contract that adds a login screen to the base Router.
 */
package com.melvavik.payments.sdk.presentation.router

interface AuthRouter : Router {
    fun showLogin()
}
