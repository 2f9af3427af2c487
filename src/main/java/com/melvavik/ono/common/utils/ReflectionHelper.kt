package com.melvavik.ono.common.utils

import com.melvavik.ono.common.logging.Logger
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal class ReflectionHelper(private val fqClassName: String) {
    val TAG = "OnoSDK> ReflectionHelper"
    private var fqClass: Class<*>? = null
    var instance: Any? = null
        private set

    /**
     * If the class is absent on this platform, fqClass stays null and later calls return null
     * instead of throwing.
     */
    init {
        try {
            fqClass = Class.forName(fqClassName)
        } catch (_: Exception) {
            // ignored -- platform specific
        }
    }

    fun loadObject(): ReflectionHelper {
        // Reads a Kotlin object through its static INSTANCE field, and throws if that field is
        // missing.
        instance = fqClass?.getField("INSTANCE")?.get(null)
        return this
    }

    fun loadInstance(vararg varargs: Any?): ReflectionHelper {
        try {
            // Uses the public constructor that takes as many arguments as are given (reflection
            // does not fix the constructors' order, and a Kotlin class with default arguments has
            // a second one). On failure the error is logged and instance keeps its previous value.
            instance = fqClass?.constructors?.firstOrNull { it.parameterCount == varargs.size }?.newInstance(*varargs)
        } catch (e: Exception) {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            Logger.e(TAG, "loadInstance failed\n$writer")
        }
        return this
    }

    fun getMethod(methodName: String): Method? {
        // Matches by substring and takes the first hit. It throws NoSuchElementException when
        // nothing matches.
        return fqClass?.methods?.first { it.name.contains(methodName) }
    }

    fun invoke(methodName: String, vararg varargs: Any): Any? {
        return getMethod(methodName)?.invoke(
            instance,
            *varargs,
        )
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invoke(
        instance: Any?,
        methodName: String,
        vararg varargs: Any,
    ): Any? {
        return getMethod(methodName)?.invoke(
            instance,
            *varargs,
        )
    }
}
