/*
 * Answers whether the app runs on an emulator by building an EmulatorDetector from whatever Koin
 * resolves for its constructor.
 */
package com.melvavik.shared.utils

import com.melvavik.ono.android.utils.EmulatorDetector
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Emulator check for callers without a Context: the SDK's Koin context supplies it.
 */
object EmulatorUtil : KoinComponent {
    fun isEmulator(): Boolean = EmulatorDetector(get()).isEmulator
}
