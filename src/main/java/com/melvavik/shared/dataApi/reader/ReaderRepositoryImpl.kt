/*
 * Implements ReaderRepository on top of ReaderApiService. Each method builds a Retrofit call, runs
 * it through the shared fetch() extension, and reshapes the result: a Reader list via
 * ReaderConverter, or the allocation flag read from data.terminalAllocated.
 */
package com.melvavik.shared.dataApi.reader

import com.melvavik.shared.data.ReaderRepository
import com.melvavik.shared.data.api.reader.AllocateReaderRequest
import com.melvavik.shared.data.api.reader.Reader
import com.melvavik.shared.data.api.reader.converter.ReaderConverter
import com.melvavik.shared.extensions.fetch

class ReaderRepositoryImpl(private val readerApiService: ReaderApiService) : ReaderRepository {
    override fun getAllocatedReaders(): List<Reader> {
        val allocatedReaders = readerApiService.fetchAllocatedReaders().fetch()
        return ReaderConverter.fromResponse(allocatedReaders)
    }

    override fun autoAllocateReader(request: AllocateReaderRequest): Boolean {
        return readerApiService.autoAllocate(request).fetch().data.terminalAllocated
    }
}
