/*
 * Displays a cached Flutter engine on a secondary display: the first show() runs onCreate, which
 * fills the window with a black full-size frame holding a FlutterView and attaches that view to
 * the engine stored in FlutterEngineCache under engineId. The engine must be cached before show(),
 * and detach() releases the view from it.
 */
package cloud.soltatix.multidisplays

import android.app.Presentation
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

class FlutterPresentationDisplay(context: Context, display: Display, private val engineId: String) : Presentation(context, display) {
    private lateinit var view: FlutterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = FrameLayout(context)
        view = FlutterView(context)
        layout.setBackgroundColor(Color.BLACK)
        layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(view, layout.layoutParams)
        // Only on API 25 and below is the window type switched to the system alert type; newer
        // levels keep the type Presentation sets.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        setContentView(layout)
        val activeEngine: FlutterEngine? = FlutterEngineCache.getInstance().get(engineId)
        if (activeEngine != null) {
            view.attachToFlutterEngine(activeEngine)
        } else {
            Log.e(TAG, "Could not find FlutterEngine with engineId " + engineId)
            throw Exception("Could not find FlutterEngine with engineId " + engineId)
        }
    }

    /**
     * Uses the lateinit view set in onCreate, so calling it before show() throws; the engine
     * itself is left running.
     */
    fun detach() {
        view.detachFromFlutterEngine()
    }

    companion object {
        private val TAG = "MunchPD"
    }
}
