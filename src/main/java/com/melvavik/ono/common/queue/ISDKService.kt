/*
 * Every SDK service must supply a tag string; nothing else is required.
 */
package com.melvavik.ono.common.queue

/**
 * A device SDK service that a [TerminalCommandQueue] runs its commands against.
 */
interface ISDKService {
    val tag: String
}
