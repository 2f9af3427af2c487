package com.melvavik.ono.common.store

/**
 * A service that reports back to the [Store] by dispatching [Action]s.
 */
abstract class Dispatcher(protected val dispatch: (Action) -> Unit)
