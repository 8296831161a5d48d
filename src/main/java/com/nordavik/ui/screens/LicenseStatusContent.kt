/*
 * Draws a license status block with a headline and an expiry line. Both texts pick their wording
 * and color by the same three-way rule: expired first, then seven or fewer remaining days, then
 * valid. Because daysRemaining.value is read during composition, a change to that state redraws
 * the block.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.LicenseStatusContent(
    isValid: Boolean,
    expiryDate: String,
    daysRemaining: MutableState<Int>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = when {
                    // Validity is checked first, so an expired license never shows Expiring Soon,
                    // even with few days left. A valid license with 7 days shows Expiring Soon,
                    // and one with 8 shows License Valid.
                    !isValid -> "License Expired"
                    daysRemaining.value <= 7 -> "Expiring Soon"
                    else -> "License Valid"
                },
                color = when {
                    !isValid -> MaterialTheme.colorScheme.onErrorContainer
                    // This color is a fixed literal and does not come from the theme.
                    daysRemaining.value <= 7 -> Color(0xFFE65100)
                    else -> MaterialTheme.colorScheme.onPrimaryContainer
                },
                style = MaterialTheme.typography.titleSmall
            )
            // Only the valid case shows the day count, as in "Expires: <date> (5 days)"; the
            // expired case shows just the date.
            Text(
                text = if (isValid) "Expires: $expiryDate (${daysRemaining.value} days)" else "Expired on $expiryDate",
                color = when {
                    !isValid -> MaterialTheme.colorScheme.onErrorContainer
                    daysRemaining.value <= 7 -> Color(0xFFE65100)
                    else -> MaterialTheme.colorScheme.onPrimaryContainer
                },
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
