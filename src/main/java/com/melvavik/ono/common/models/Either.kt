/*
 * Left and Right are open classes, so subtypes may extend either side.
 */
package com.melvavik.ono.common.models

/**
 * A value that is one of two kinds: [Left] or [Right].
 */
interface Either<L, R> {
    open class Left<L, R>(val value: L) : Either<L, R>
    open class Right<L, R>(val value: R) : Either<L, R>
}
