/*
 * Writes text that contains both CRLF and LF line breaks through FileService, then checks that
 * reading the same file name returns it unchanged.
 */
package com.melvavik.ono.common.io

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileServiceTest {
    @Test
    fun aFileIsReadBackAsItWasWrittenLineBreaksIncluded() {
        val files = FileService(RuntimeEnvironment.getApplication())
        files.writeFile("pos", "first\r\nsecond\n")
        assertEquals("first\r\nsecond\n", files.readFile("pos"))
    }
}
