/*
 * Base class for view-binding activities. It attaches a context with a saved language when one is
 * stored, inflates the binding in onCreate and then calls the subclass hooks in a fixed order. The
 * window draws edge to edge under a transparent status bar, and the system bars are hidden again
 * on every resume and configuration change.
 */
package com.zalnevik.aar.ui.bases

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import com.zalnevik.aar.utils.LanguageUtil

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VB

    abstract fun inflateBinding(inflater: LayoutInflater): VB

    open fun initData() {}

    open fun onResizeViews() {}

    open fun setupViews() {}

    open fun observerData() {}

    open fun onClickViews() {}

    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("app_language", Context.MODE_PRIVATE)
        // With no stored language the base context is attached unchanged, so the system locale
        // applies.
        val langCode = prefs.getString("lang", null)

        if (langCode == null) {
            super.attachBaseContext(newBase)
            return
        }

        val context = LanguageUtil.applyLanguage(newBase, langCode)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // Runs before the content is inflated, so a subclass that overrides requestWindow can
        // change the window before any views exist.
        requestWindow()

        mBinding = inflateBinding(layoutInflater)
        setContentView(mBinding.root)

        // Views are set up before initData runs, so data loading finds them ready, and the data
        // observers are attached last.
        setupViews()
        initData()
        onResizeViews()
        onClickViews()
        observerData()
    }

    open fun requestWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
        }
        // Together with the light status bar appearance set above, this gives dark icons over
        // content that extends under the bar.
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onResume() {
        super.onResume()
        // Hides the bars on every resume because they can come back while the activity is in the
        // background.
        hideNavigationBar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hideNavigationBar()
    }

    private fun hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ (Android 11+)
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            // Bars that the user swipes in appear for a while and then hide again by themselves.
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        } else {
            // API ≤ 29 (Android 10 trở xuống)
            hideSystemUIBelowR()
        }
    }

    /**
     * Fallback for older APIs; the flags are ORed into the current visibility, so other bits
     * already set are kept.
     */
    private fun hideSystemUIBelowR() {
        val decorView = window.decorView
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = (
                decorView.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
    }
}
