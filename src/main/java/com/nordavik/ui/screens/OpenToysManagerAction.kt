/*
 * Launches one activity of another package by explicit component, swallowing any start failure.
 */
package com.nordavik.ui.screens

import android.content.ComponentName
import android.content.Context
import android.content.Intent

internal class OpenToysManagerAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent().apply {
            // The explicit component skips intent resolution, so a missing package or activity
            // makes startActivity throw, and the catch below drops it without notice.
            component = ComponentName("com.taltato.thirdparty", 
                "com.taltato.thirdparty.matrix.toys.manager.ToysManagerActivity")
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // Silently ignore failures to start the activity
        }
    }
}
