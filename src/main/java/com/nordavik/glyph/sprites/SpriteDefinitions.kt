package com.nordavik.glyph.sprites

/**
 * All sprite definitions: one sprite for every name that AnimationDefinitions, PetConfigFactory and
 * WorldObjectFactory use.
 *
 * The art is missing, so each sprite is a placeholder: one solid shape (an ellipse or a rectangle)
 * filling its frame, at a brightness that tells its kind apart. Pet layers are drawn at the
 * sprite's own offset, so body, eyes and mouth carry their place in the 25x25 frame (the rows and
 * columns of the bodies, eyes and mouths in Sprites.kt). World objects are drawn at the object's
 * position plus the offset: most sit at 0,0; the vomit pieces (object at 0,0) lie below the mouth
 * and the explosion (object at 12,12) is centred on its point.
 */
object SpriteDefinitions {

    private const val TRANSPARENT = -1

    // Brightness of each kind (0..4095)
    private const val BODY = 4095
    private const val EFFECT = 3072
    private const val WORLD = 2048
    private const val MOUTH = 1536
    private const val WEATHER = 1024
    private const val EYES = 512

    /**
     * A solid shape of one brightness, width x height at offset (x, y); an ellipse when round.
     */
    private class Shape(
        val brightness: Int,
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val round: Boolean = false
    )

    /**
     * Each shape with the names of the sprites drawn as it: the first word is a prefix for the
     * others (empty for the world objects).
     */
    private val table = listOf(
        // === PET LAYERS ===
        Shape(BODY, 6, 6, 11, 13, round = true) to "egg_ body wobble_left wobble_right",
        Shape(BODY, 7, 7, 9, 10, round = true) to "baby_ body_base bounce_up bounce_down sick_droop " +
            "sick_shiver1 sick_shiver2 sleep_breath_in sleep_breath_out",
        Shape(EYES, 10, 9, 4, 1) to "baby_eyes_ normal closed happy sad shocked",
        Shape(MOUTH, 11, 11, 2, 1) to "baby_mouth_ idle smile frown open eat sick vomit",
        Shape(BODY, 7, 5, 11, 14, round = true) to "child_ body_base idle_shift play_left play_right " +
            "jump_mid jump_up sick_droop sick_lean sick_shiver dirty_scratch dirty_squirm sleep_breath_in sleep_breath_out",
        Shape(EYES, 10, 8, 5, 1) to "child_eyes_ normal closed happy sad halfclosed shocked",
        Shape(MOUTH, 10, 11, 5, 1) to "child_mouth_ idle smile bigsmile frown open chew sick vomit",
        Shape(BODY, 4, 4, 17, 17, round = true) to "teen_ body_base play_left play_up play_right jump_high " +
            "jump_land dance_left dance_tilt dance_right sick_slump sick_hunch sick_shiver dirty_fidget " +
            "dirty_scratch sleep_breath_in sleep_breath_out",
        Shape(EYES, 9, 8, 7, 1) to "teen_eyes_ normal closed happy sad halfclosed shocked",
        Shape(MOUTH, 10, 11, 5, 1) to "teen_mouth_ idle smile bigsmile frown open chew sick meh vomit",
        Shape(BODY, 8, 6, 9, 12, round = true) to "adult_ body_base play_left play_up play_right jump_high " +
            "jump_land sick_slump sick_lean sick_tremble dirty_shift dirty_adjust sleep_breath_in sleep_breath_out",
        Shape(EYES, 11, 9, 3, 1) to "adult_eyes_ normal closed happy sad halfclosed focused shocked",
        Shape(MOUTH, 10, 11, 5, 1) to "adult_mouth_ idle smile bigsmile frown open chew sick meh concentrated vomit",

        // === EFFECTS ===
        Shape(EFFECT, 0, 0, 3, 3, round = true) to " heart heart_float_1 heart_float_2 heart_float_3 sparkle",
        Shape(EFFECT, 0, 0, 2, 2) to " heart_small thought_small_1",
        Shape(EFFECT, 0, 0, 5, 3) to " zzz_1 zzz_2 zzz_fade",
        Shape(EFFECT, 0, 0, 1, 2) to " tear sweat_drop_2",
        Shape(EFFECT, 0, 0, 1, 1) to " sweat_drop_1 thought_small_2",
        Shape(EFFECT, 0, 0, 2, 3) to " music_note_1 music_note_2 music_note_3",
        Shape(EFFECT, 0, 0, 7, 4, round = true) to " thought_bubble",

        // === WORLD OBJECTS ===
        Shape(WORLD, 0, 0, 3, 2) to " poop",
        Shape(WORLD, 0, 0, 3, 3) to " food",
        Shape(WORLD, 0, 0, 3, 1) to " flies flies_2",
        Shape(WORLD, 11, 13, 3, 2) to " vomit_burst_1",
        Shape(WORLD, 10, 14, 5, 3) to " vomit_burst_2",
        Shape(WORLD, 9, 15, 7, 4) to " vomit_burst_3",
        Shape(WORLD, 7, 19, 11, 3) to " vomit_splatter",
        Shape(WORLD, 6, 22, 13, 2) to " vomit_puddle",

        // === WEATHER ===
        Shape(WEATHER, 0, 0, 5, 5, round = true) to " sun",
        Shape(WEATHER, 0, 0, 7, 7, round = true) to " sun_rays",
        Shape(WEATHER, 0, 0, 4, 4, round = true) to " moon",
        Shape(WEATHER, 0, 0, 8, 3, round = true) to " cloud cloud_dark",
        Shape(WEATHER, 0, 0, 1, 2) to " raindrop",
        Shape(WEATHER, 0, 0, 1, 3) to " rain_lines",
        Shape(WEATHER, 0, 0, 3, 3, round = true) to " snowflake",
        Shape(WEATHER, 0, 0, 1, 1) to " snowflake_small",
        Shape(WEATHER, 0, 0, 25, 3) to " snow_ground",
        Shape(WEATHER, 0, 0, 3, 8) to " lightning",
        Shape(WEATHER, 0, 0, 16, 2) to " fog"
    )

    /**
     * Register all sprites into the sprite registry.
     */
    fun registerAllSprites(registry: SpriteRegistry) {
        // "empty" is the blank frame: one transparent pixel.
        registry.register(Sprite("empty", 1, 1, arrayOf(intArrayOf(TRANSPARENT))))
        for ((shape, names) in table) {
            val parts = names.split(" ")
            parts.drop(1).forEach { registry.register(sprite(parts[0] + it, shape)) }
        }
        // The explosion grows by one pixel on each side per frame: 3x3 up to 17x17 around its point.
        for (i in 1..8) {
            registry.register(sprite("explosion_$i", Shape(EFFECT, -i, -i, 2 * i + 1, 2 * i + 1, round = true)))
        }
    }

    private fun sprite(name: String, shape: Shape): Sprite {
        val pixels = Array(shape.height) { row ->
            IntArray(shape.width) { column ->
                val dx = (column + 0.5) * 2 / shape.width - 1
                val dy = (row + 0.5) * 2 / shape.height - 1
                if (!shape.round || dx * dx + dy * dy <= 1.0) shape.brightness else TRANSPARENT
            }
        }
        return Sprite(name, shape.width, shape.height, pixels, shape.x, shape.y)
    }
}
