/*
 * Pauses and resumes a Unity player reached through reflection, recording one owner string so that
 * only the owner that paused can resume. The player is looked up first as a public field named
 * mUnityPlayer, then as a declared field anywhere in the class hierarchy, and last as a view of
 * the UnityPlayer class in the window's view tree. Reflection failures are logged instead of
 * thrown. The owner is a plain variable with no locking.
 */
package com.zalnevik.aar.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.utils.debug.Logger

object UnityGameplayController {

    private const val TAG = "UnityGameplayCtrl"
    /**
     * Holds one owner at a time: a pause from a second owner replaces the first owner, and after
     * that only the second owner can resume.
     */
    private var activeOwner: String? = null

    fun pause(activity: Activity, owner: String) {
        // A repeated pause from the same owner does nothing.
        if (activeOwner == owner) {
            return
        }
        activeOwner = owner
        invokeUnityPlayer(activity, "pause")
    }

    fun resume(activity: Activity, owner: String) {
        if (activeOwner != owner) {
            return
        }
        // The owner is cleared before the call, so it stays cleared even if the reflective resume
        // fails.
        activeOwner = null
        invokeUnityPlayer(activity, "resume")
    }

    /**
     * Forgets the owner without resuming the player.
     */
    fun clearOwner(owner: String) {
        if (activeOwner == owner) {
            activeOwner = null
        }
    }

    private fun invokeUnityPlayer(activity: Activity, methodName: String) {
        runCatching {
            // runCatching is inline, so this return leaves invokeUnityPlayer entirely, and nothing
            // is logged when no player is found.
            val unityPlayer = resolveUnityPlayer(activity) ?: return
            // Prefers a public method with no parameters; otherwise it takes a declared one and
            // makes it accessible, and if that is missing the exception goes to onFailure.
            val method = unityPlayer.javaClass.methods
                .firstOrNull { it.name == methodName && it.parameterCount == 0 }
                ?: unityPlayer.javaClass.getDeclaredMethod(methodName).apply {
                    isAccessible = true
                }
            method.invoke(unityPlayer)
            Logger.d(TAG, "Unity player $methodName invoked on ${activity.javaClass.name}")
        }.onFailure { throwable ->
            Logger.w(TAG, "Failed to invoke Unity player $methodName: ${throwable.message}")
        }
    }

    private fun resolveUnityPlayer(activity: Activity): Any? {
        val clazz = activity.javaClass
        clazz.fields.firstOrNull { it.name == "mUnityPlayer" }?.let { field ->
            runCatching { return field.get(activity) }
        }

        var current: Class<*>? = clazz
        while (current != null) {
            // Stops at the first class that declares the field; if reading it fails, the result is
            // null and the view search is never tried.
            current.declaredFields.firstOrNull { it.name == "mUnityPlayer" }?.let { field ->
                return runCatching {
                    field.isAccessible = true
                    field.get(activity)
                }.getOrNull()
            }
            current = current.superclass
        }

        return findUnityPlayerInDecorView(activity)
    }

    private fun findUnityPlayerInDecorView(activity: Activity): Any? {
        val root = activity.window?.decorView as? ViewGroup ?: return null
        return findUnityPlayerView(root)
    }

    /**
     * Depth-first search that matches the exact class name, so subclasses of the Unity player are
     * not found.
     */
    private fun findUnityPlayerView(view: View): Any? {
        if (view.javaClass.name == "com.unity3d.player.UnityPlayer") {
            return view
        }
        val group = view as? ViewGroup ?: return null
        for (index in 0 until group.childCount) {
            val match = findUnityPlayerView(group.getChildAt(index))
            if (match != null) {
                return match
            }
        }
        return null
    }
}
