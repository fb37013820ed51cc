/*
 * Shows a read-only log screen: on creation it inflates its layout and fills one text view with
 * Logger's kept lines, joined by newlines.
 */
package com.zalnevik.aar.utils.debug

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.zalnevik.aar.R

/**
 * Shows the lines Logger has kept, newest last.
 */
class DebugOverlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_overlay)
        // The lines are copied once here, so anything logged later appears only when the activity
        // is created again.
        ActivityCompat.requireViewById<TextView>(this, R.id.txtLog).text = Logger.lines().joinToString("\n")
    }
}
