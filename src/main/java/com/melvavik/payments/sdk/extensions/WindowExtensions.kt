package com.melvavik.payments.sdk.extensions

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.melvavik.payments.sdk.R

/**
 * Deprecated immersive-sticky flags. LAYOUT_STABLE keeps insets constant while the bars toggle.
 */
@Suppress("DEPRECATION")
internal val hideNavigationFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

internal fun Window.updateScreenFlags(context: Context) {
    // we need to hide the force the nav bar to hide whenever the ui show()'s it (hiding manually does not work properly) and
    // we need to set the status bar background to transparent
    hideNavigationBar()
    // Runs after hideNavigationBar. Below R it assigns systemUiVisibility outright, keeping only
    // hideNavigationFlags plus the light-status bit.
    transparentStatusBar(context)
}

/**
 * Reverses the fullscreen setup. Content fits the system windows again, the status bar takes the
 * themed colour, and its icons follow night mode.
 */
internal fun Window.exitFullscreen(context: Context) {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            setDecorFitsSystemWindows(true)
        }
        else -> {//Ono: case when Android version is below R
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }
    val decorView = decorView

    statusBarColor = context.resources.getColor(R.color.status_bar_background)
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN)

    // In day mode LIGHT_STATUS_BAR makes the status icons dark. Night mode leaves them light.
    val systemFlags = if (isNightMode(context)) {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    } else {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    // Plain assignment drops hideNavigationFlags. The listener below also replaces the one
    // hideNavigationBar set, so the nav bar is no longer forced hidden.
    decorView.systemUiVisibility = systemFlags

    // Keeps these flags applied whenever the system UI visibility changes
    decorView.setOnSystemUiVisibilityChangeListener {
        decorView.systemUiVisibility = systemFlags
    }

    // On R and above the status bar is also shown through the insets controller.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        decorView.windowInsetsController?.show(WindowInsets.Type.statusBars())
    }
    //Ono: TODO: Test all these flags
}

/**
 * Same as exitFullscreen.
 */
internal fun Window.removeScreenFlags(context: Context) {
    exitFullscreen(context)
}

/**
 * Content draws behind a transparent status bar. On R and above, the mask limits the change to
 * APPEARANCE_LIGHT_STATUS_BARS: passing the mask sets it, passing 0 clears it.
 */
internal fun Window.transparentStatusBar(context: Context) {
    statusBarColor = Color.TRANSPARENT
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            setDecorFitsSystemWindows(false)
            if (decorView != null) {
                insetsController?.let {
                    if (!isNightMode(context))
                        it.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    else
                        it.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                }
            }
        }
        else -> {
            @Suppress("DEPRECATION")//Ono: TODO: Change and test
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")//Ono: TODO: Change and test
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            // Assignment replaces every visibility bit, not only the light-status one.
            if (!isNightMode(context))
                decorView.systemUiVisibility =
                    hideNavigationFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                decorView.systemUiVisibility =
                    hideNavigationFlags
        }
    }
}

// Hides the navigation bar and keeps it hidden when the system shows it again.
internal fun Window.hideNavigationBar() {
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    // exitFullscreen clears this overscan flag again.
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN)
    @Suppress("DEPRECATION")//Ono: TODO: Change and test
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // OR keeps bits already set, such as LIGHT_STATUS_BAR.
    decorView.systemUiVisibility = decorView.systemUiVisibility or hideNavigationFlags
    // A view holds one such listener, and exitFullscreen replaces this one.
    decorView.setOnSystemUiVisibilityChangeListener { visibility ->
        // re-apply the hiding flags unless the UI went fullscreen
        if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or hideNavigationFlags
        }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        decorView.windowInsetsController?.hide(WindowInsets.Type.navigationBars())
    }
}

/**
 * Weighted luma, 0..255, turned into darkness 0..1. White gives 0, which is light. Grey 128 gives
 * 0.498, which is light. Grey 127 gives 0.502, which is dark.
 */
internal fun isColorLight(color: Int): Boolean {
    // returns true if light but prefers light for anything over a half way

    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
        color
    )) / 255
    return darkness < 0.5
}

/**
 * R and above reads isNightModeActive. Older versions compare uiMode's night bits against
 * UI_MODE_NIGHT_YES.
 */
internal fun isNightMode(context: Context) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        context.resources.configuration.isNightModeActive
    } else {
        context.resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
    }
