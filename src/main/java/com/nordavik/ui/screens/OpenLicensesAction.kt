/*
 * Opens the licenses web page through a view intent when invoked as a no-argument callback.
 */
package com.nordavik.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenLicensesAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/pet/licenses.html"))
        // If no app handles the intent, the exception reaches the caller.
        context.startActivity(intent)
    }
}
