/*
 * Static helpers that each wrap one platform constructor or service call: a notification channel
 * or channel group, a job work item, an audio focus request builder, stopping a geolocator
 * foreground service, and starting a local-notifications foreground service with a service type.
 * Every method is named m, so the overloads differ only by parameter types. The two helpers
 * without parameters do nothing.
 */
package cloud.soltatix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.media.AudioFocusRequest;

import com.baseflow.geolocator.GeolocatorLocationService;
import com.dexterous.flutterlocalnotifications.ForegroundService;

public final class UsbHelper$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannelGroup m(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    public static JobWorkItem m(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static AudioFocusRequest.Builder m(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static void m() {
    }

    public static void m(GeolocatorLocationService service, int flags) {
        service.stopForeground(flags);
    }

    /**
     * Uses the startForeground overload that also takes a foreground service type, which exists
     * only from API 29.
     */
    public static void m(ForegroundService service, int notificationId, Notification notification, int serviceType) {
        service.startForeground(notificationId, notification, serviceType);
    }

    public static void m$1() {
    }
}
