/*
 * An Exception that carries only a message, with no cause attached.
 */
package com.melvavik.ono.common.models

class OnoSdkInitializationException(message: String) : Exception(message)
