/*
 * Keeps files in memory for tests, serving the same FileServiceProtocol calls without touching the
 * disk.
 */
package com.melvavik.ono.common.io

class MockFileService : FileServiceProtocol {

    var fileMap: MutableMap<String, String> = mutableMapOf<String, String>()

    override fun writeFile(filename: String, data: String): Boolean {
        fileMap[filename] = data
        return true
    }

    override fun readFile(filename: String): String? {
        return fileMap[filename]
    }

    override fun deleteFile(filename: String): Boolean {
        // Reports success even when no such file was stored.
        fileMap.remove(filename)
        return true
    }
}
