/*
 * A response body holding the list of available updates, which stays null until it is set.
 */
package com.melvavik.ono.android.api.responses

import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate

class TerminalUpdatesResponse : ApiResponseDTO() {
    var updatesAvailable: List<AvailableUpdate>? = null
}
