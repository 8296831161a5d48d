/*
 * Opens the pet site web page through a view intent when invoked.
 */
package com.nordavik.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenPetSiteAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/pet"))
        // Start failures are not caught here, unlike the toys manager action.
        context.startActivity(intent)
    }
}
