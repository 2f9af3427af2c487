/*
 * Base navigation contract that the other routers here extend. It exposes the current route and
 * two sets of route ids, and offers back, up, finish, splash and error navigation.
 */
package com.melvavik.payments.sdk.presentation.router

import android.content.Intent

import com.melvavik.payments.sdk.screens.error.data.ErrorBinding

interface Router {
    fun isInRootScreen(): Boolean
    fun isInBlockBackScreen(): Boolean
    val currentRoute: Int
    val blockScreensSet: Set<Int>
    val hideCancelScreensSet: Set<Int>
    fun back(fragmentId: Int)
    fun back()
    fun navigationUp(): Boolean
    /**
     * This overload passes an activity result code and an optional result Intent; the no-argument
     * finish below carries neither.
     */
    fun finish(resultCode: Int, resultIntent: Intent?)
    fun finish()
    fun clearListeners()
    fun showSplash()
    fun showError(error: ErrorBinding)
}
