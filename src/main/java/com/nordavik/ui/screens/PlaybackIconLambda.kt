/*
 * Draws the 18 dp play or pause icon for the playback button. The image and its content
 * description are chosen from the isPlaying value captured at construction. The icon is redrawn
 * unless the changed flags mark the call as unchanged and the composer is skipping.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PlaybackIconLambda(
    private val isPlaying: Boolean,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Only the composer's own flags are in play here: 0b0010 under mask 0b1011 means nothing
        // changed, and any other value or a composer that is not skipping draws the icon.
        if (
            changed and 0b1011 != 0b0010 ||
            !composer.skipping
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1950788531,
                    changed,
                    -1,
                    "com.nordavik.ui.screens.PlaybackControls.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GlyphTestScreen.kt:491)"
                )
            }
            callComposable(composer) {
                Icon(
                    imageVector =
                    if (isPlaying) {
                        Icons.Default.Pause
                    } else {
                        Icons.Default.PlayArrow
                    },
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    modifier = Modifier.size(18.dp)
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Unchanged and skippable, so the previous icon stays in place.
            composer.skipToGroupEnd()
        }
    }
}
