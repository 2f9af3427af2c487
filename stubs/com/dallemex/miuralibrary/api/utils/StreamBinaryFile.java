// Stand-in for the Miura reader SDK (com.dallemex.miuralibrary, not served by any registry): the members the app calls.
package com.dallemex.miuralibrary.api.utils;

import com.dallemex.miuralibrary.MpiClient;
import com.dallemex.miuralibrary.enums.InterfaceType;
import com.dallemex.miuralibrary.enums.SelectFileMode;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Writes a stream into a file of the reader in blocks, reporting the bytes sent so far. */
public final class StreamBinaryFile {
    private static final int BLOCK = 4096;

    public interface UpdateProgressCallback {
        void onUpdateProgress(int bytesSent);
    }

    private StreamBinaryFile() {
    }

    public static boolean streamBinaryFile(MpiClient client, InterfaceType interfaceType, String fileName,
            InputStream input, UpdateProgressCallback callback) {
        if (client.selectFile(interfaceType, SelectFileMode.Truncate, fileName) < 0) return false;
        byte[] block = new byte[BLOCK];
        int sent = 0;
        try {
            for (int n = input.read(block); n >= 0; n = input.read(block)) {
                if (!client.streamBinary(interfaceType, false, Arrays.copyOf(block, n), sent, n, 100)) return false;
                sent += n;
                callback.onUpdateProgress(sent);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
