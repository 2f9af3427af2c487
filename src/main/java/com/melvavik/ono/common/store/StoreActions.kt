/*
 * Declares the store-level actions as one sealed Action.Group, so a when over StoreActions must
 * handle each of its six subclasses.
 */
package com.melvavik.ono.common.store

import com.melvavik.ono.common.models.ServiceBaseUrlProvider
import kotlin.reflect.KClass

sealed class StoreActions : Action.Group() {

    data class ClearStaleState(
        val purgeStateHistory: Boolean = false
    ) : Action.FullContentOnLog()

    data class SetServiceBaseUrl(
        val baseUrlProvider: ServiceBaseUrlProvider
    ) : Action.FullContentOnLog()

    class SdkConfigUpdated : Action.FullContentOnLog()

    /**
     * Hands only the driver class's simple name to the parent constructor; simpleName is null for
     * anonymous classes.
     */
    data class IsCommandDriverPresent(val klass: KClass<out CommandDriver>) :
        Action.ContentOmittedOnLogAction(klass.simpleName)


    class InitialState : Action.FullContentOnLog()
    class CleanUp : Action.FullContentOnLog()
}
