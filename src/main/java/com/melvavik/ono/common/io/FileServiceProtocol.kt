package com.melvavik.ono.common.io

/**
 * The FileService protocol is a wrapper around the platform file management
 * APIs.
 */
interface FileServiceProtocol {

    /**
     * Writes the provided string data to a file name provided in the [filename] parameter.
     * If the file already exists, then file is deleted and replaced by the newly written file.
     * Subsequent calls to [readFile] with the same [filename] parameter will return the newly
     * written data.
     *
     * Parameters:
     * - [filename] The name of the file to be written
     * - [data] The plaintext string information that will be written to the file with name [filename]
     *
     * Returns:
     * Boolean - Indicates whether the file was successfully written. If the provided string data could
     * not be successfully persisted to disk, then false is returned. True otherwise.
     */
    fun writeFile(filename: String, data: String): Boolean

    /**
     * Reads the file contents in the file identified by the [filename] parameter.
     *
     * Parameters:
     * - [filename] Name of the file of which the plaintext contents will be returned.
     *
     * Returns:
     * String? - The file contents in the file with the name [filename].
     *          Or null if the file with the [filename] name could not be read.
     */
    fun readFile(filename: String): String?

    /**
     * Remove the file with the [filename] parameter from the system.
     *
     * Parameters:
     * - [filename] Name of the file to be deleted.
     *
     * Returns:
     *  Boolean indicating if all went well.
     */
    fun deleteFile(filename: String): Boolean
}
