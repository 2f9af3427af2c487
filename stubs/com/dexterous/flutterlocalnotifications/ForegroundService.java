// Stand-in for the flutter_local_notifications Flutter plug-in's foreground service (a Flutter plug-in, not
// served by any registry), named by cloud/soltatix/util/UsbHelper$$ExternalSyntheticApiModelOutline0.java:
// a bare Service.
package com.dexterous.flutterlocalnotifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bare here, whereas the plug-in's service posts its notification and enters the foreground in
 * onStartCommand.
 */
public class ForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
