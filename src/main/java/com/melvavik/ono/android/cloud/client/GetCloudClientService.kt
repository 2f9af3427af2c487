/*
 * Builds the cloud client service and chooses by environment alone. TESTING gets the mock client
 * with a mock file service. Every other environment gets the API client with a context-backed file
 * service.
 */
package com.melvavik.ono.android.cloud.client

import android.content.Context
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.cloud.client.api.CloudClientApiService
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceListener
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceProtocol
import com.melvavik.ono.common.cloud.client.service.MockCloudClientService
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.io.FileService
import com.melvavik.ono.common.io.MockFileService

object GetCloudClientService {
    fun getService(
        context: Context,
        environment: Environment
    ): CloudClientServiceProtocol {
        // The listener is created before the branch, so either implementation receives one built
        // on its own dispatch. A new listener is made on every call.
        val cloudClientServiceListener = CloudClientServiceListener(OnoSDK.getDispatch("CloudClientServiceListener"))
        return if(environment == Environment.TESTING) {
            MockCloudClientService(cloudClientServiceListener, MockFileService())
        } else {
            CloudClientApiService(cloudClientServiceListener, FileService(context))
        }
    }
}
