/*
 * Declares an empty abstract base type that has no members or behavior of its own.
 */
package com.melvavik.payments.sdk.common.cells

abstract class BaseCell
