/*
 * Groups the SDK event commands; the one shown carries an updated feature list.
 */
package com.melvavik.ono.common.modules.sdk

import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.store.Command

class SdkEventCommands : Command.Group() {
  data class FeaturesUpdated(val features: List<OnoFeature>) : Command.ContentOmittedOnLogCommand()
}
