package com.melvavik.ono.common.store

/**
 * The state that one [StateMachine] keeps in the [Store], under the machine's name.
 */
interface StoreData
