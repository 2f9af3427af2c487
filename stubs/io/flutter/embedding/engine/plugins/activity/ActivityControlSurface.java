// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

/** What the host activity tells its engine's plug-ins. */
public interface ActivityControlSurface {
    /**
     * This takes the activity itself; Flutter's takes an app component and a lifecycle.
     */
    void attachToActivity(Activity activity);

    void detachFromActivity();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
