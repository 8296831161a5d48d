/*
 * Supplies the composable body for each sprite list row: the index selects a name from items, the
 * registry supplies its sprite, and a SpriteListItem is emitted, highlighted when the name matches
 * selectedItemName. Clicks go through SpriteItemClickLambda to onItemSelected. Change flags for
 * scope and index decide whether the row is recomposed or skipped.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite
import com.nordavik.glyph.sprites.SpriteRegistry

internal class SpriteItemContent(
    private val items: List<String>,
    private val spriteRegistry: SpriteRegistry,
    private val selectedItemName: String,
    private val onItemSelected: (String, Sprite?, Animation?) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // When bits 1–3 of changed are clear, the state of scope is unknown, so the composer is
        // asked: it adds 0b0100 if scope changed and 0b0010 if it did not.
        val scopeDirty: Int =
            if (changed and 0b1110 == 0) {
                changed or (if (composer.changed(scope)) 0b0100 else 0b0010)
            } else {
                changed
            }
        // Index follows the same rule in bits 4–6; for example, an unchanged index adds
        // 0b00010000.
        val dirty: Int =
            if (changed and 0b01110000 == 0) {
                scopeDirty or (if (composer.changed(index)) 0b00100000 else 0b00010000)
            } else {
                scopeDirty
            }
        // The row is skipped only when the masked flags equal 0b0010010010, with scope and index
        // both flagged unchanged, and the composer is skipping.
        if (dirty and 0b1011011011 != 0b0010010010 ||
            !composer.skipping
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The index must lie within items, or this lookup throws.
            val itemName: String = items[index]
            // A null sprite still yields a row; the list item and its click handler both receive
            // null.
            val sprite: Sprite? = spriteRegistry.getSprite(itemName)
            callComposable(composer) {
                SpriteListItem(
                    name = itemName,
                    sprite = sprite,
                    isSelected = selectedItemName == itemName,
                    onClick = SpriteItemClickLambda(onItemSelected, itemName, sprite)
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // No input changed, so the earlier row output is reused.
            composer.skipToGroupEnd()
        }
    }
}
