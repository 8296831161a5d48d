package com.nordavik.glyph.sprites

import com.nordavik.data.models.PetStage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpriteDefinitionsTest {

    @Test
    fun everyNameTheAnimationsAndPetConfigsShowHasASprite() {
        val sprites = SpriteRegistry().also { SpriteDefinitions.registerAllSprites(it) }
        val animations = AnimationRegistry().also { AnimationDefinitions.registerAllAnimations(it) }
        val shown = animations.getAllAnimationNames().flatMap { name ->
            animations.requireAnimation(name).frames.map { it.spriteName }
        }
        // A layer name in a stage config is an animation; where none has that name, a sprite.
        val layerNames = PetStage.values().map { PetConfigFactory.getConfigForStage(it) }
            .flatMap { config -> config.defaultState.values + config.states.values.flatMap { it.values } }
            .filterNot { animations.hasAnimation(it) }

        assertEquals(emptyList<String>(), (shown + layerNames).distinct().filterNot { sprites.hasSprite(it) })
    }
}
