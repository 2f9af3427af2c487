/*
 * Drives the foreground UI from the console and plays the activity manager's part for the app's
 * own activities. An intent callback catches each start of such an activity and posts a launch
 * that pushes it onto a stack. An idle handler, and a post after every command, destroy finished
 * entries and hand their results back. The foreground is the newest unfinished entry or, when
 * there is none, the session's MainActivity; its views and dialogs are what the commands search.
 */
package cloud.soltatix.start

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.intent.IntentCallback
import androidx.test.runner.intent.IntentMonitorRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog

/**
 * The person at the device's screen: `screen` shows the foreground activity, its fragments and the
 * visible views; `click`, `type` and `back` act on them. The console also plays Android's activity
 * manager for the app's own activities: one the app starts is created and shown at the next idle, and
 * when it finishes it is destroyed and its result goes back to the activity that started it.
 */
class ScreenCommands(console: Console) : Commands(console) {
    /**
     * One activity launched here: its controller, the intent that started it (passed back with the
     * result), and the activity that was in the foreground when the intent was sent.
     */
    private class Started(val controller: ActivityController<out Activity>, val intent: Intent, val starter: Activity?)

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Launched activities in launch order. MainActivity is never in it, so an empty stack means
     * MainActivity is in the foreground.
     */
    private val stack = mutableListOf<Started>()
    /**
     * Launches and closes are posted to the main looper, so they run after the code that started
     * or finished the activity has returned.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** Held here: the monitor keeps its callbacks weakly. */
    private val onStart = IntentCallback { intent ->
        if (ended()) return@IntentCallback
        /**
         * A runtime permission request also reaches this callback. It is answered here only when
         * every requested permission is already granted; otherwise `allow` or `deny` must answer
         * it.
         */
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
            // the system answers at once, without its dialog, when all are granted already
            val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
            if (names.all { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) handler.post { answerPermissions(true) }
        }
        val activityClass = ownActivity(intent) ?: return@IntentCallback
        /**
         * Read now, before the launch is posted, so the result returns to the activity that sent
         * the intent.
         */
        val starter = foreground()
        handler.post { launch(activityClass, intent, starter) }
    }

    init {
        IntentMonitorRegistry.getInstance().addIntentCallback(onStart)
        // Runs each time the main looper runs out of work. Returning false once this session's
        // MainActivity is destroyed removes the handler, so an earlier session's handler does not
        // act on a later one.
        Looper.getMainLooper().queue.addIdleHandler {
            if (stack.any { it.controller.get().isFinishing }) handler.post(::closeFinished)
            !ended()
        }
    }

    /** This session's MainActivity is gone (a later session has its own commands). */
    private fun ended() = try {
        console.activity.isDestroyed
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    override fun run(name: String, rest: String): Boolean {
        when (name) {
            "screen" -> screen()
            "click" -> {
                require(rest.isNotEmpty()) { "usage: click <id-name or text>" }
                val view = find(rest) ?: throw IllegalArgumentException("no visible view $rest")
                // The nearest clickable view at or above the match gets the click; when there is
                // none, the match itself is clicked.
                val target = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view
                // an item of a list is clicked through its list
                val list = target as? AdapterView<*>
                // When the clickable view is an AdapterView, the ancestor of the match that is the
                // list's direct child is the item. It is clicked through performItemClick with its
                // position and id, and the message then names the matched view.
                val item = generateSequence(view) { it.parent as? View }.firstOrNull { list != null && it.parent === list }
                val clicked = if (list != null && item != null) list.getPositionForView(item).let { list.performItemClick(item, it, list.getItemIdAtPosition(it)) }
                    else target.performClick()
                console.print("click ${describe(if (item != null) view else target)}: " + if (clicked) "done" else "not clickable")
            }
            "type" -> {
                val words = rest.split(Regex("\\s+"), limit = 2)
                require(words.size == 2) { "usage: type <id-name> <text>" }
                // Found by id name only, first in views() order, and it must be a TextView to take
                // text; the cursor is then put after the new text.
                val view = views().firstOrNull { idName(it) == words[0] } as? TextView
                    ?: throw IllegalArgumentException("no visible text field ${words[0]}")
                view.text = words[1]
                if (view is EditText) view.setSelection(view.text.length)
                console.print("typed into ${describe(view)}")
            }
            "draw" -> {
                val view = find(rest) ?: throw IllegalArgumentException("no visible view $rest")
                // a stroke across the view, as a finger signs
                val points = listOf(0.2f to 0.5f, 0.4f to 0.3f, 0.6f to 0.7f, 0.8f to 0.4f)
                val time = SystemClock.uptimeMillis()
                // The first point is ACTION_DOWN, the last is ACTION_UP and the rest are
                // ACTION_MOVE, each 20 ms after the one before, with the same down time.
                points.forEachIndexed { i, (x, y) ->
                    val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                    MotionEvent.obtain(time, time + 20L * i, action, x * view.width, y * view.height, 0).also { view.dispatchTouchEvent(it) }.recycle()
                }
                console.print("drew on ${describe(view)}")
            }
            "back" -> {
                // The top shown dialog takes the back press before the activity does.
                val dialog = dialogs().lastOrNull()
                if (dialog != null) dialog.onBackPressed() else foreground().onBackPressed()
                console.print("back")
            }
            "allow", "deny" -> answerPermissions(name == "allow")
            "swipe" -> {
                val words = rest.split(Regex("\\s+"))
                val view = find(words[0]) as? RecyclerView ?: throw IllegalArgumentException("usage: swipe <list id-name> left|right")
                // `right` scrolls back by one view width; any other direction, or none, scrolls
                // forward by one width.
                view.smoothScrollBy(if (words.getOrNull(1) == "right") -view.width else view.width, 0)
                console.print("swipe ${describe(view)}")
            }
            else -> return false
        }
        // finishing posts nothing that would run the idle handler
        handler.post(::closeFinished)
        return true
    }

    /** The newest of the app's activities that is still open. */
    fun foreground(): Activity = stack.lastOrNull { !it.controller.get().isFinishing }?.controller?.get() ?: console.activity

    /** The system's permission dialog: the answer goes to the activity that asked. */
    private fun answerPermissions(allow: Boolean) {
        // Answers the last request the foreground activity recorded. Every permission in it gets
        // the same answer, both in the app's grant state and in the result array, and the printout
        // uses short names, such as CAMERA.
        val activity = foreground()
        val request = shadowOf(activity).lastRequestedPermission ?: throw IllegalStateException("no permission request")
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
        console.print((if (allow) "allow " else "deny ") + permissions.joinToString { it.substringAfterLast('.') })
    }

    private fun ownActivity(intent: Intent): Class<out Activity>? {
        // Null when the intent has no explicit component, names another package, or names a class
        // that is not found.
        val component = intent.component ?: return null
        if (component.packageName != app.packageName) return null
        return try {
            Class.forName(component.className).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    private fun launch(activityClass: Class<out Activity>, intent: Intent, starter: Activity) {
        console.print("opens ${activityClass.simpleName}")
        // in the stack while it starts: what it asks for on its way up (permissions) goes to it
        val controller = Robolectric.buildActivity(activityClass, intent)
        stack += Started(controller, intent, starter)
        controller.setup()
        listTask()
    }

    /** The app's task as the activity manager lists it (`appTasks`): the foreground activity on top. */
    private fun listTask() {
        val task = ShadowAppTask.newInstance()
        // The single app task reports the current foreground activity as its top, so it is rebuilt
        // after every launch and close.
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = foreground().componentName })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
    }

    /** Destroys the finished activities and hands each one's result to the activity that started it. */
    private fun closeFinished() {
        // Iterates a filtered copy, so removing entries from the stack inside the loop is allowed.
        stack.filter { it.controller.get().isFinishing }.forEach { started ->
            stack.remove(started)
            val activity = started.controller.get()
            val shadow = shadowOf(activity)
            // Prints the result code and the sorted keys of the result extras, for example "closes
            // X with result -1 [a, b]".
            console.print("closes ${activity.javaClass.simpleName} with result ${shadow.resultCode}" +
                (shadow.resultIntent?.extras?.keySet()?.sorted()?.let { " $it" } ?: ""))
            // Driven from pause to destroy. The entry has already left the stack, so listTask
            // below reports the next open activity.
            started.controller.pause().stop().destroy()
            listTask()
            val starter = started.starter ?: return@forEach
            try {
                shadowOf(starter).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
            } catch (e: RuntimeException) {
                // started without asking for a result
            }
        }
    }

    private fun screen() {
        val activity = foreground()
        console.print("activity ${activity.javaClass.name}")
        if (activity is FragmentActivity) fragments(activity.supportFragmentManager).forEach { console.print("fragment ${it.javaClass.name}") }
        dialogs().forEach { console.print("dialog ${it.javaClass.simpleName}") }
        views().forEach { console.print("  " + describe(it)) }
    }

    /** The fragments shown, navigation hosts left out. */
    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.filter { it.isAdded && !it.isHidden }
        .flatMap { (if (it is NavHostFragment) emptyList() else listOf(it)) + fragments(it.childFragmentManager) }

    private fun dialogs(): List<Dialog> {
        val activity = foreground()
        // Merges the dialogs Robolectric recorded as shown with those held by shown
        // DialogFragments; distinct drops one seen in both. Only dialogs still showing, whose
        // owner is either unset or the foreground activity, are kept.
        val fragmentDialogs = (activity as? FragmentActivity)?.let { fragments(it.supportFragmentManager) }.orEmpty()
            .mapNotNull { (it as? DialogFragment)?.dialog }
        return (ShadowDialog.getShownDialogs() + fragmentDialogs).distinct()
            .filter { it.isShowing && it.ownerActivity.let { owner -> owner == null || owner === activity } }
    }

    /**
     * The visible views with an id of the app's own or a text, the activity's first, then the dialogs';
     * the window's decor and a fragment container's repeat of its id are left out.
     */
    private fun views(): List<View> {
        // The activity's window comes first, then each dialog's window, so find() prefers the
        // activity's views.
        val roots = listOf(foreground().window.decorView) + dialogs().mapNotNull { it.window?.decorView }
        return roots.flatMap(::walk).filter { view ->
            val id = idName(view)
            // A view with no resolvable id name counts only when it is a TextView with non-empty
            // text. A named view counts unless its name is in DECOR or its parent has the same id.
            if (id == null) !(view as? TextView)?.text.isNullOrEmpty()
            else id !in DECOR && (view.parent as? View)?.id != view.id
        }
    }

    private fun walk(view: View): List<View> {
        // An invisible or gone view hides its whole subtree; the rest are listed parent first,
        // depth first.
        if (view.visibility != View.VISIBLE) return emptyList()
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { walk(group.getChildAt(it)) } }.orEmpty()
        return listOf(view) + children
    }

    private fun find(nameOrText: String): View? {
        val shown = views()
        // An exact id name match wins over a text match. Text compares case-insensitively, so
        // `click ok` finds a button reading "OK".
        return shown.firstOrNull { idName(it) == nameOrText }
            ?: shown.firstOrNull { (it as? TextView)?.text?.toString().equals(nameOrText, ignoreCase = true) }
    }

    private fun idName(view: View): String? {
        if (view.id == View.NO_ID) return null
        return try {
            // Ids with no resource entry, such as ones generated at runtime, make these lookups
            // throw, and the catch counts them as unnamed.
            val name = view.resources.getResourceEntryName(view.id)
            // Framework ids get an "android:" prefix, so the content frame becomes
            // "android:content", which DECOR leaves out.
            if (view.resources.getResourcePackageName(view.id) == "android") "android:$name" else name
        } catch (e: Exception) {
            null
        }
    }

    private fun describe(view: View): String {
        val text = (view as? TextView)?.text?.toString()?.replace("\n", "\\n")
        // Gives the id name or "-", the class, the text in quotes with newlines shown as \n, and
        // "disabled" when the view is disabled, for example `- TextView "Total"`.
        return listOfNotNull(idName(view) ?: "-", view.javaClass.simpleName, text?.let { "\"$it\"" }, if (view.isEnabled) null else "disabled")
            .joinToString(" ")
    }

    private companion object {
        /** The window decor, and the frame of AppCompat's alert dialog */
        val DECOR = setOf("android:content", "android:statusBarBackground", "android:navigationBarBackground", "action_bar_root",
            "decor_content_parent", "action_bar_container", "action_bar", "action_context_bar", "content", "parentPanel", "topPanel",
            "title_template", "contentPanel", "scrollView", "textSpacerNoTitle", "customPanel", "custom", "buttonPanel", "spacer")
    }
}
