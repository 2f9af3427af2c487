package com.melvavik.shared.domain.internal

/**
 * Private to this file and fixed at four.
 */
private val NUMBER_OF_THREADS = 4
