// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.api.utils;

import com.dallemex.miuralibrary.MpiClient;
import com.dallemex.miuralibrary.enums.InterfaceType;

/** Reads a file of the reader in blocks, reporting progress in percent. */
public final class GetDeviceFile {
    private static final int BLOCK = 1024;

    public interface ProgressCallback {
        void onProgress(float progress);
    }

    private GetDeviceFile() {
    }

    /** The file's bytes, or null when the reader has no such file or is not connected. */
    public static byte[] getDeviceFile(MpiClient client, InterfaceType interfaceType, String fileName,
            ProgressCallback progressCallback) {
        // The stub fetches the whole file in one readFile call and only then reports progress in
        // 1024-byte steps, whereas the library reads the file from the reader block by block.
        byte[] file = client.readFile(interfaceType, fileName);
        if (file == null) return null;
        for (int read = Math.min(BLOCK, file.length); progressCallback != null; read = Math.min(read + BLOCK, file.length)) {
            progressCallback.onProgress(file.length == 0 ? 100f : 100f * read / file.length);
            if (read == file.length) break;
        }
        return file;
    }
}
