/*
 * Routes store commands to an SDK event listener.
 */
package com.melvavik.ono.common.modules.sdk

import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver

class SdkEventCommandDriver(val eventListener: SdkEventListener) : CommandDriver() {
  override fun receiveCommand(command: Command) = when (command) {
    is SdkEventCommands.FeaturesUpdated -> eventListener.featuresUpdated(command.features)
    else -> unhandledOrIgnored(command, SdkEventCommands::class)
  }
}
