/*
 * Loads a reader module through reflection and turns every failure into null plus log lines rather
 * than an exception, so callers only need a null check.
 */
package com.melvavik.ono.common.utils

import android.content.Context
import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.constants.OnoSdkModuleConstants
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.logging.Logger

/**
 * Builds a reader module by the class names in [OnoSdkModuleConstants]: the provider object's
 * getService(context, environment) makes the service, which is the module's only constructor
 * argument.
 */
internal object OnoSdkModuleLoader {
    private const val TAG = "OnoSDK> OnoSdkModuleLoader>"

    /**
     * Null when the provider or the module class is not part of this build, or cannot be made.
     */
    fun loadModule(moduleInfo: OnoSdkModuleConstants.ModuleInfo, context: Context, environment: Environment): OnoSDKModule? =
        runCatching {
            // A null provider instance or service, or a module that is not an OnoSDKModule, ends
            // the chain as null without throwing.
            val provider = ReflectionHelper(moduleInfo.serviceProviderClass).loadObject()
            provider.instance?.let { provider.invoke("getService", context, environment) }?.let { service ->
                ReflectionHelper(moduleInfo.moduleClass).loadInstance(service).instance as? OnoSDKModule
            }
        }.onFailure {
            Logger.e(TAG, "Loading ${moduleInfo.moduleClass} failed: $it")
        }.getOrNull().also {
            // Reached for thrown and silent failures alike, so every module left unloaded gets an
            // info line.
            if (it == null) Logger.i(TAG, "${moduleInfo.moduleClass} is not loaded")
        }
}
