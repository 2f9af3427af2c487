/*
 * Holds an EMV application's id and name, both of which may be null.
 */
package com.melvavik.shared.data.api.transaction

data class ProcessingEmvInfo(
    val applicationId: String?,
    val applicationName: String?
)
