/*
 * Lists allocated readers and requests automatic allocation, whose outcome is only a Boolean.
 */
package com.melvavik.shared.data

import com.melvavik.shared.data.api.reader.AllocateReaderRequest
import com.melvavik.shared.data.api.reader.Reader

interface ReaderRepository {
    fun getAllocatedReaders(): List<Reader>
    fun autoAllocateReader(request: AllocateReaderRequest): Boolean
}
