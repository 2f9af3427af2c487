/*
 * Declares an asynchronous update download whose outcome arrives through callbacks rather than a
 * return value; failure gets a nullable message.
 */
package com.melvavik.ono.common.modules.updating

import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate

interface IOnoUpdateService {
    /**
     * Downloads each file of the update and checks it; [onComplete] gets the files by type.
     */
    fun downloadAndVerifyUpdate(
        availableUpdate: AvailableUpdate,
        onComplete: (Map<String, ByteArray>) -> Unit,
        onFailure: (String?) -> Unit
    )
}
