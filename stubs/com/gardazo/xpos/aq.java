// Stand-in for the QPOS reader SDK (com.gardazo.xpos, not served by any registry): its internal logger, which LogFileConfig calls.
package com.gardazo.xpos;

import android.util.Log;

public class aq {
    public static void ah(String message) {
        Log.d("QPOS", message);
    }
}
