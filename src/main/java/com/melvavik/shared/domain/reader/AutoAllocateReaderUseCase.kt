/*
 * Asks the reader repository to allocate a reader to the stored merchant and reports whether that
 * succeeded. The merchant id comes from preference storage, while serial number, device identifier
 * and hardware type come from AllocateParams.
 */
package com.melvavik.shared.domain.reader

import com.melvavik.shared.data.ReaderRepository
import com.melvavik.shared.data.api.reader.AllocateReaderRequest
import com.melvavik.shared.data.params.AllocateParams
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.extensions.TAG
import com.melvavik.shared.prefs.PreferenceStorage
import timber.log.Timber

class AutoAllocateReaderUseCase(
    private val preferenceStorage: PreferenceStorage,
    private val repository: ReaderRepository
) : UseCase<AllocateParams, Boolean>() {

    /**
     * Returns true / false to indicate success of allocation
     */
    override fun execute(parameters: AllocateParams): Boolean {
        Timber.tag(TAG()).i("attempting to auto allocate reader")
        // The merchant id is read on each call, so a merchant id changed in preferences applies to
        // the next allocation.
        val merchantId = preferenceStorage.onoMerchantId

        return repository.autoAllocateReader(
            AllocateReaderRequest(
                merchantId,
                parameters.serialNumber,
                parameters.deviceIdentifier,
                parameters.hardwareDeviceType
            )
        )
    }
}
