/*
 * Koin module providing one shared PreferenceStorage, a PreferenceStorageImpl built from the
 * Android Application.
 */
package com.melvavik.shared.di

import com.melvavik.shared.prefs.PreferenceStorage
import com.melvavik.shared.prefs.PreferenceStorageImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val preferencesModule =
  module {

    single<PreferenceStorage> {
      PreferenceStorageImpl(androidApplication())
    }
  }
