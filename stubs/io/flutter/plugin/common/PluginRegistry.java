// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.plugin.common;

import android.content.Intent;

/** The listener types of the activity's callbacks that plug-ins register. */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
