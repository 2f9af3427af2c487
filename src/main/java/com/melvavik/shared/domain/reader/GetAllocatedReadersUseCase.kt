/*
 * Fetches the merchant's allocated readers from the reader repository after logging the attempt,
 * and returns the list exactly as the repository provides it.
 */
package com.melvavik.shared.domain.reader

import com.melvavik.shared.data.ReaderRepository
import com.melvavik.shared.data.api.reader.Reader
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

/**
 * Returns all readers allocated to merchant
 */
class GetAllocatedReadersUseCase(private val repository: ReaderRepository) :
    UseCase<Unit, List<Reader>>() {
    override fun execute(parameters: Unit): List<Reader> {
        Timber.tag(TAG()).i("getting allocated readers")
        return repository.getAllocatedReaders()
    }
}
