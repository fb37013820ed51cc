package com.zalnevik.aar.utils.debug

import android.util.Log

/**
 * Writes every line to android.util.Log and keeps the last [MAX_LINES] lines, oldest first, for
 * the debug panel. Safe to call from any thread.
 */
object Logger {

    private const val MAX_LINES = 500
    private val keptLines = ArrayDeque<String>()

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
        keep("D", tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
        keep("W", tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
        keep("E", tag, msg)
    }

    fun e(tag: String, msg: String, throwable: Throwable) {
        Log.e(tag, msg, throwable)
        keep("E", tag, "$msg | $throwable")
    }

    /** The kept lines, oldest first. */
    fun lines(): List<String> = synchronized(keptLines) { keptLines.toList() }

    private fun keep(level: String, tag: String, msg: String) {
        synchronized(keptLines) {
            if (keptLines.size >= MAX_LINES) keptLines.removeFirst()
            keptLines.addLast("$level/$tag: $msg")
        }
    }
}
