/*
 * Emits the two tabs of the screen, sprites at index 0 and animations at index 1, and highlights
 * the one that selectedTabState holds. Each tab's click handler is cached in the composer and
 * rebuilt only when either state holder reports a change. A tap switches the tab and stops
 * playback. The labels come from SpritesTabLabel and AnimationsTabLabel, wrapped with
 * composableLambda and given the filtered name lists.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda

/**
 * Tabs content: Sprites and Animations
 */
internal class TabsContentLambda(
    private val selectedTabState: MutableState<Int>,
    private val isPlayingState: MutableState<Boolean>,
    private val filteredSprites: List<String>,
    private val filteredAnimations: List<String>,
) : (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The whole row of tabs is skipped only when the flags report no change and the composer
        // is skipping; otherwise both tabs are emitted, sprites first.
        if (
            changed and 0b1011 != 0b0010 ||
            !composer.skipping
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    874909587,
                    changed,
                    -1,
                    "com.nordavik.ui.screens.GlyphTestScreen.<anonymous>.<anonymous>.<anonymous> (GlyphTestScreen.kt:148)"
                )
            }
            // Any tab value other than 0 or 1 leaves both tabs unselected.
            val spritesSelected = selectedTabState.value == 0
            // The start and end group calls bracket the remember slot; they must stay paired so
            // that the cached handler is read back from the same slot on the next pass.
            composer.startReplaceableGroup(511388516)
            sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            // Both state holders are checked, so a different holder instance yields a fresh
            // handler that writes to it.
            val spritesClickInvalid = composer.changed(selectedTabState) or composer.changed(isPlayingState)
            var onSpritesClick = composer.rememberedValue()
            // Composer.Empty marks an unused slot, so the first composition always creates the
            // handler.
            if (spritesClickInvalid || onSpritesClick === Composer.Empty) {
                onSpritesClick = {
                    selectedTabState.value = 0
                    isPlayingState.value = false
                }
                composer.updateRememberedValue(onSpritesClick)
            }
            composer.endReplaceableGroup()
            // composableLambda wraps SpritesTabLabel under its own key, so the label is tracked
            // apart from the tab that shows it.
            val spritesLabel =
                composableLambda(
                    composer,
                    -608226951,
                    true,
                    SpritesTabLabel(filteredSprites)
                )
            callComposable(composer) {
                Tab(
                    selected = spritesSelected,
                    onClick = onSpritesClick as () -> Unit,
                    text = spritesLabel as @Composable () -> Unit
                )
            }
            // The animations tab is built the same way, for index 1.
            val animationsSelected = selectedTabState.value == 1
            composer.startReplaceableGroup(511388516)
            sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            val animationsClickInvalid = composer.changed(selectedTabState) or composer.changed(isPlayingState)
            var onAnimationsClick = composer.rememberedValue()
            if (animationsClickInvalid || onAnimationsClick === Composer.Empty) {
                // Tapping sets the tab to 1 and clears isPlaying, so switching tabs always leaves
                // playback paused.
                onAnimationsClick = {
                    selectedTabState.value = 1
                    isPlayingState.value = false
                }
                composer.updateRememberedValue(onAnimationsClick)
            }
            composer.endReplaceableGroup()
            val animationsLabel =
                composableLambda(
                    composer,
                    -318484240,
                    true,
                    AnimationsTabLabel(filteredAnimations)
                )
            callComposable(composer) {
                Tab(
                    selected = animationsSelected,
                    onClick = onAnimationsClick as () -> Unit,
                    text = animationsLabel as @Composable () -> Unit
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Unchanged and skippable, so the previous tabs are kept as they are.
            composer.skipToGroupEnd()
        }
    }
}
