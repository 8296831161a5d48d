/*
 * Builds every named sprite animation for the creature's egg, baby, child, teen and adult phases
 * and for world effects, and hands each one to a supplied AnimationRegistry. The only public entry
 * is registerAllAnimations, which runs four private builders in a fixed order: body, eyes, mouth,
 * then world objects. Each entry is either a one-frame animation made by the registry's
 * createStaticAnimation, or an Animation built from a list of AnimationFrame values plus a loop
 * flag. Each AnimationFrame names a sprite and carries one or two numbers. The object keeps no
 * state of its own, so everything it produces ends up in the registry it is given.
 */
package com.nordavik.glyph.sprites

/**
 * All animation definitions, organized by category.
 */
object AnimationDefinitions {
    
    /**
     * Register all animations into the animation registry.
     */
    fun registerAllAnimations(registry: AnimationRegistry) {
        // The four groups use separate animation names: body names contain "_body_" or start with
        // "egg_", eye names contain "_eyes_", mouth names contain "_mouth_", and world names
        // contain none of these. So no call here registers a name that another group also
        // registers.
        registerBodyAnimations(registry)
        registerEyeAnimations(registry)
        registerMouthAnimations(registry)
        // World objects are not tied to a life phase, and their sprite names carry no phase
        // prefix, except the first vomit frame.
        registerWorldObjectAnimations(registry)
    }
    
    /**
     * Names follow <phase>_body_<state>, and egg names follow egg_<state>. The phases have
     * different state sets: the baby has idle, sleep, bounce and sick, while the child has idle,
     * sleep, play, jump, sick and dirty. The teen has the child's states with dance in place of
     * jump, and the adult adds focused to the teen's set.
     */
    private fun registerBodyAnimations(registry: AnimationRegistry) {
        // === EGG PHASE ===
        registry.register(registry.createStaticAnimation("egg_idle", "egg_body"))
        
        // Egg wobble - uses wobbleLeft -> egg_body -> wobbleRight -> egg_body for oscillation
        val eggWobbleFrames = listOf(
            AnimationFrame("egg_body", 400),
            AnimationFrame("egg_wobble_left", 200),
            AnimationFrame("egg_body", 200),
            AnimationFrame("egg_wobble_right", 200),
            AnimationFrame("egg_body", 400)
        )
        // One pass sums to 400+200+200+200+400 = 1400. The pass starts and ends on egg_body, so
        // when it loops, the last and first frames join into an 800 hold of egg_body between the
        // two swings.
        registry.register(Animation("egg_wobble", eggWobbleFrames, loop = true))
        
        // egg_crack reuses the plain egg_body sprite as its only frame, so it draws the same as
        // egg_idle and differs only in name.
        registry.register(registry.createStaticAnimation("egg_crack", "egg_body"))
        
        // === BABY PHASE ===
        // Idle
        val babyIdleFrames = listOf(
            AnimationFrame("baby_body_base", 3000, 5000),
            AnimationFrame("baby_body_base", 2000, 3000),
            AnimationFrame("baby_body_base", 4000, 6000)
        )
        // All three frames show the same sprite, so only their number pairs differ. The first
        // values sum to 9000 and the second values to 14000.
        registry.register(Animation("baby_body_idle", babyIdleFrames, loop = true))
        
        // Sleep
        val babySleepFrames = listOf(
            AnimationFrame("baby_sleep_breath_in", 2500, 3000),
            AnimationFrame("baby_body_base", 500),
            AnimationFrame("baby_sleep_breath_out", 2500, 3000),
            AnimationFrame("baby_body_base", 500)
        )
        // The breath frames carry pairs and are split by fixed 500 base frames. Per pass, the
        // first values sum to 6000 and the second values to 7000.
        registry.register(Animation("baby_body_sleep", babySleepFrames, loop = true))
        
        // Playful bouncing
        val babyBounceFrames = listOf(
            AnimationFrame("baby_body_base", 200),
            AnimationFrame("baby_bounce_up", 150),
            AnimationFrame("baby_body_base", 200),
            AnimationFrame("baby_bounce_down", 150),
            AnimationFrame("baby_body_base", 200)
        )
        // The pass starts and ends on the base sprite, so when it loops, the last 200 and first
        // 200 base frames run back to back as a 400 base hold. One pass sums to 900.
        registry.register(Animation("baby_body_bounce", babyBounceFrames, loop = true))
        
        // Sick shiver
        val babySickFrames = listOf(
            AnimationFrame("baby_sick_droop", 3000, 4000),
            AnimationFrame("baby_sick_shiver1", 100),
            AnimationFrame("baby_sick_shiver2", 100),
            AnimationFrame("baby_sick_shiver1", 100),
            AnimationFrame("baby_sick_droop", 2500, 3500),
            AnimationFrame("baby_body_base", 4000, 5000)
        )
        // The three 100 shiver frames (shiver1, shiver2, shiver1) make a 300 burst set between
        // long droop and base frames that carry pairs.
        registry.register(Animation("baby_body_sick", babySickFrames, loop = true))
        
        // === CHILD PHASE ===
        // Idle
        val childIdleFrames = listOf(
            AnimationFrame("child_body_base", 5000, 8000),
            AnimationFrame("child_idle_shift", 1000, 1500),
            AnimationFrame("child_body_base", 6000, 9000)
        )
        // Only the middle frame changes sprite. When the animation loops, the two base frames
        // around it join into one base hold whose pairs add to 11000 to 17000.
        registry.register(Animation("child_body_idle", childIdleFrames, loop = true))
        
        // Sleep
        val childSleepFrames = listOf(
            AnimationFrame("child_sleep_breath_in", 3000, 3500),
            AnimationFrame("child_body_base", 600),
            AnimationFrame("child_sleep_breath_out", 3000, 3500),
            AnimationFrame("child_body_base", 600)
        )
        // This has the same shape as the baby sleep, with 600 base frames. The first values sum to
        // 7200 and the second values to 8200.
        registry.register(Animation("child_body_sleep", childSleepFrames, loop = true))
        
        // Playing
        val childPlayFrames = listOf(
            AnimationFrame("child_body_base", 300),
            AnimationFrame("child_play_left", 200),
            AnimationFrame("child_body_base", 300),
            AnimationFrame("child_play_right", 200),
            AnimationFrame("child_body_base", 300)
        )
        // One pass sums to 1300. The 300 base frames at the end and start join into a 600 hold
        // when the animation loops.
        registry.register(Animation("child_body_play", childPlayFrames, loop = true))
        
        // Jump - one-shot
        val childJumpFrames = listOf(
            AnimationFrame("child_body_base", 200),
            AnimationFrame("child_jump_mid", 150),
            AnimationFrame("child_jump_up", 200),
            AnimationFrame("child_jump_mid", 150),
            AnimationFrame("child_body_base", 300)
        )
        // This is the only body animation here with loop set to false. Its frames sum to 1000, and
        // it ends on child_body_base, the same sprite that child idle and play show.
        registry.register(Animation("child_body_jump", childJumpFrames, loop = false))
        
        // Sick
        val childSickFrames = listOf(
            AnimationFrame("child_sick_droop", 3500, 4500),
            AnimationFrame("child_sick_lean", 2000, 2500),
            AnimationFrame("child_sick_shiver", 150),
            AnimationFrame("child_body_base", 100),
            AnimationFrame("child_sick_shiver", 150),
            AnimationFrame("child_sick_droop", 4000, 5000),
            AnimationFrame("child_body_base", 3000, 4000)
        )
        // The 100 base frame between the two 150 shiver frames makes a 400 shiver, base, shiver
        // group inside slow droop and lean holds.
        registry.register(Animation("child_body_sick", childSickFrames, loop = true))
        
        // Dirty - uncomfortable fidgeting
        val childDirtyFrames = listOf(
            AnimationFrame("child_body_base", 3000, 4000),
            AnimationFrame("child_dirty_scratch", 800, 1000),
            AnimationFrame("child_body_base", 2000, 2500),
            AnimationFrame("child_dirty_squirm", 600, 800),
            AnimationFrame("child_body_base", 1500),
            AnimationFrame("child_dirty_scratch", 700, 900),
            AnimationFrame("child_body_base", 4000, 5000)
        )
        // The 1500 base frame is the only single-value frame in this sequence. The first values
        // sum to 3000+800+2000+600+1500+700+4000 = 12600, and the second values to 15700.
        registry.register(Animation("child_body_dirty", childDirtyFrames, loop = true))
        
        // === TEEN PHASE ===
        // Idle
        val teenIdleFrames = listOf(
            AnimationFrame("teen_body_base", 6000, 9000),
            AnimationFrame("teen_body_base", 7000, 10000)
        )
        // Both frames use the same base sprite. Their pairs add to 13000 to 19000 per pass.
        registry.register(Animation("teen_body_idle", teenIdleFrames, loop = true))
        
        // Sleep
        val teenSleepFrames = listOf(
            AnimationFrame("teen_sleep_breath_in", 3500, 4000),
            AnimationFrame("teen_body_base", 700),
            AnimationFrame("teen_sleep_breath_out", 3500, 4000),
            AnimationFrame("teen_body_base", 700)
        )
        // This has the same shape as the younger sleeps, with 700 base frames. Per pass, the first
        // values sum to 8400 and the second values to 9400.
        registry.register(Animation("teen_body_sleep", teenSleepFrames, loop = true))
        
        // Playing
        val teenPlayFrames = listOf(
            AnimationFrame("teen_body_base", 400),
            AnimationFrame("teen_play_left", 300),
            AnimationFrame("teen_play_up", 400),
            AnimationFrame("teen_play_right", 300),
            AnimationFrame("teen_body_base", 200),
            AnimationFrame("teen_jump_high", 300),
            AnimationFrame("teen_jump_land", 200),
            AnimationFrame("teen_body_base", 600)
        )
        // Eight frames sum to 2700. When the animation loops, the closing 600 base frame and the
        // opening 400 base frame join into a 1000 base hold.
        registry.register(Animation("teen_body_play", teenPlayFrames, loop = true))
        
        // Dancing
        val teenDanceFrames = listOf(
            AnimationFrame("teen_body_base", 200),
            AnimationFrame("teen_dance_left", 150),
            AnimationFrame("teen_dance_tilt", 200),
            AnimationFrame("teen_dance_right", 150),
            AnimationFrame("teen_dance_tilt", 200),
            AnimationFrame("teen_body_base", 150)
        )
        // The tilt sprite appears twice, after left and after right, so the pattern runs base,
        // left, tilt, right, tilt. One pass sums to 1050.
        registry.register(Animation("teen_body_dance", teenDanceFrames, loop = true))
        
        // Sick - slumping with shivers
        val teenSickFrames = listOf(
            AnimationFrame("teen_sick_slump", 4000, 5000),
            AnimationFrame("teen_sick_hunch", 3000, 3500),
            AnimationFrame("teen_sick_shiver", 200),
            AnimationFrame("teen_body_base", 150),
            AnimationFrame("teen_sick_shiver", 200),
            AnimationFrame("teen_sick_slump", 5000, 6000),
            AnimationFrame("teen_body_base", 2000, 3000)
        )
        // This has the same layout as the child sick, with 200 shivers around a 150 base frame.
        // The slump and hunch frames carry pairs.
        registry.register(Animation("teen_body_sick", teenSickFrames, loop = true))
        
        // Dirty - uncomfortable scratching/fidgeting
        val teenDirtyFrames = listOf(
            AnimationFrame("teen_body_base", 4000, 5000),
            AnimationFrame("teen_dirty_fidget", 900, 1100),
            AnimationFrame("teen_body_base", 3000, 3500),
            AnimationFrame("teen_dirty_scratch", 800, 1000),
            AnimationFrame("teen_body_base", 2000),
            AnimationFrame("teen_dirty_fidget", 700, 900),
            AnimationFrame("teen_body_base", 5000, 6000)
        )
        // The 2000 base frame is the only single-value frame. The first values sum to 16400 and
        // the second values to 19500.
        registry.register(Animation("teen_body_dirty", teenDirtyFrames, loop = true))
        
        // === ADULT PHASE ===
        // Idle
        val adultIdleFrames = listOf(
            AnimationFrame("adult_body_base", 8000, 12000),
            AnimationFrame("adult_body_base", 10000, 15000)
        )
        // Both frames use the base sprite. Their pairs add to 18000 to 27000 per pass.
        registry.register(Animation("adult_body_idle", adultIdleFrames, loop = true))
        
        // Sleep
        val adultSleepFrames = listOf(
            AnimationFrame("adult_sleep_breath_in", 4000, 4500),
            AnimationFrame("adult_body_base", 800),
            AnimationFrame("adult_sleep_breath_out", 4000, 4500),
            AnimationFrame("adult_body_base", 800)
        )
        // The 800 base frames fit the same pattern as the younger phases. The first values sum to
        // 9600 and the second values to 10600.
        registry.register(Animation("adult_body_sleep", adultSleepFrames, loop = true))
        
        // Playing
        val adultPlayFrames = listOf(
            AnimationFrame("adult_body_base", 500),
            AnimationFrame("adult_play_left", 350),
            AnimationFrame("adult_play_up", 400),
            AnimationFrame("adult_play_right", 350),
            AnimationFrame("adult_body_base", 300),
            AnimationFrame("adult_jump_high", 350),
            AnimationFrame("adult_jump_land", 250),
            AnimationFrame("adult_body_base", 700)
        )
        // Eight frames sum to 3200. The 700 end and 500 start base frames join into a 1200 hold
        // when the animation loops.
        registry.register(Animation("adult_body_play", adultPlayFrames, loop = true))
        
        // Dancing
        val adultDanceFrames = listOf(
            AnimationFrame("adult_body_base", 200),
            AnimationFrame("adult_jump_high", 150),
            AnimationFrame("adult_body_base", 200),
            AnimationFrame("adult_jump_land", 150),
            AnimationFrame("adult_body_base", 250),
            AnimationFrame("adult_play_left", 200),
            AnimationFrame("adult_play_right", 200)
        )
        // No dance-specific sprite is used: jump_high, jump_land, play_left and play_right are
        // reused from the play set. The pass ends on play_right rather than base, so its ends do
        // not join into one hold. The frames sum to 1350.
        registry.register(Animation("adult_body_dance", adultDanceFrames, loop = true))
        
        // Sick - weakness
        val adultSickFrames = listOf(
            AnimationFrame("adult_sick_slump", 5000, 6000),
            AnimationFrame("adult_sick_lean", 4000, 4500),
            AnimationFrame("adult_sick_tremble", 250),
            AnimationFrame("adult_body_base", 200),
            AnimationFrame("adult_sick_tremble", 250),
            AnimationFrame("adult_sick_slump", 6000, 7000),
            AnimationFrame("adult_body_base", 3000, 4000)
        )
        // The two 250 tremble frames around a 200 base frame form the only quick part. Every slump
        // and lean frame carries a pair.
        registry.register(Animation("adult_body_sick", adultSickFrames, loop = true))
        
        // Dirty - uncomfortable adjusting/discomfort
        val adultDirtyFrames = listOf(
            AnimationFrame("adult_body_base", 5000, 6000),
            AnimationFrame("adult_dirty_shift", 1000, 1200),
            AnimationFrame("adult_body_base", 4000, 5000),
            AnimationFrame("adult_dirty_adjust", 900, 1100),
            AnimationFrame("adult_body_base", 6000, 7000)
        )
        // None of the five frames is a single-value frame. The first values sum to 16900 and the
        // second values to 20300.
        registry.register(Animation("adult_body_dirty", adultDirtyFrames, loop = true))
        
        // Focused
        val adultFocusedFrames = listOf(
            AnimationFrame("adult_body_base", 8000, 10000),
            AnimationFrame("adult_body_base", 6000, 8000)
        )
        // This is built exactly like the adult idle, from base frames only, with pairs adding to
        // 14000 to 18000. Only the adult phase also has a focused eye animation and a concentrated
        // mouth.
        registry.register(Animation("adult_body_focused", adultFocusedFrames, loop = true))
    }
    
    /**
     * Each phase from baby to adult gets a looping blink. The baby has no sparkle or dizzy eyes,
     * and a halfclosed static exists only for teen and adult. Static eye entries pass the same
     * string as both animation name and sprite name.
     */
    private fun registerEyeAnimations(registry: AnimationRegistry) {
        // === BABY EYES ===
        val babyBlinkFrames = listOf(
            AnimationFrame("baby_eyes_normal", 3000, 6000),
            AnimationFrame("baby_eyes_closed", 100, 200),
            AnimationFrame("baby_eyes_normal", 2000, 5000)
        )
        // When the animation loops, the two normal frames join into one open stretch between
        // blinks. By first values that stretch is at least 3000+2000 = 5000, and the full pass
        // runs 5100 to 11200.
        registry.register(Animation("baby_eyes_blink", babyBlinkFrames, loop = true))
        
        registry.register(registry.createStaticAnimation("baby_eyes_happy", "baby_eyes_happy"))
        registry.register(registry.createStaticAnimation("baby_eyes_sad", "baby_eyes_sad"))
        registry.register(registry.createStaticAnimation("baby_eyes_closed", "baby_eyes_closed"))
        
        // === CHILD EYES ===
        val childBlinkFrames = listOf(
            AnimationFrame("child_eyes_normal", 3000, 7000),
            AnimationFrame("child_eyes_closed", 100, 200),
            AnimationFrame("child_eyes_normal", 2500, 6000)
        )
        // The first values of the normal frames give at least 5500 open between blinks, up from
        // the baby's 5000. The pass runs 5600 to 13200.
        registry.register(Animation("child_eyes_blink", childBlinkFrames, loop = true))
        
        // Child happy eyes blink through a closed frame, while the baby, teen and adult happy eyes
        // are single static frames.
        val childHappyFrames = listOf(
            AnimationFrame("child_eyes_happy", 3500, 7000),
            AnimationFrame("child_eyes_closed", 100, 200),
            AnimationFrame("child_eyes_happy", 3000, 6500)
        )
        registry.register(Animation("child_eyes_happy", childHappyFrames, loop = true))
        
        registry.register(registry.createStaticAnimation("child_eyes_sad", "child_eyes_sad"))
        registry.register(registry.createStaticAnimation("child_eyes_closed", "child_eyes_closed"))
        
        // Sparkle shows a 300 to 400 normal frame between two happy frames, with no closed frame.
        val childSparkleFrames = listOf(
            AnimationFrame("child_eyes_happy", 1500, 2000),
            AnimationFrame("child_eyes_normal", 300, 400),
            AnimationFrame("child_eyes_happy", 1200, 1800)
        )
        registry.register(Animation("child_eyes_sparkle", childSparkleFrames, loop = true))
        
        // Dizzy
        val childDizzyFrames = listOf(
            AnimationFrame("child_eyes_halfclosed", 2000),
            AnimationFrame("child_eyes_closed", 500),
            AnimationFrame("child_eyes_halfclosed", 1500)
        )
        // The values are fixed at 2000+500+1500 = 4000 per pass. Looping joins the two half-closed
        // frames into a 3500 hold.
        registry.register(Animation("child_eyes_dizzy", childDizzyFrames, loop = true))
        
        // === TEEN EYES ===
        val teenBlinkFrames = listOf(
            AnimationFrame("teen_eyes_normal", 3500, 8000),
            AnimationFrame("teen_eyes_closed", 100, 250),
            AnimationFrame("teen_eyes_normal", 3000, 7000)
        )
        // The closed frame's pair, 100 to 250, is the widest among the blinks here. The first
        // values of the normal frames sum to 6500.
        registry.register(Animation("teen_eyes_blink", teenBlinkFrames, loop = true))
        
        registry.register(registry.createStaticAnimation("teen_eyes_happy", "teen_eyes_happy"))
        registry.register(registry.createStaticAnimation("teen_eyes_sad", "teen_eyes_sad"))
        registry.register(registry.createStaticAnimation("teen_eyes_closed", "teen_eyes_closed"))
        
        // This has the same pattern as the child sparkle. By its pairs one pass runs 3600 to 4900.
        val teenSparkleFrames = listOf(
            AnimationFrame("teen_eyes_happy", 1800, 2500),
            AnimationFrame("teen_eyes_normal", 300, 400),
            AnimationFrame("teen_eyes_happy", 1500, 2000)
        )
        registry.register(Animation("teen_eyes_sparkle", teenSparkleFrames, loop = true))
        
        // Dizzy
        val teenDizzyFrames = listOf(
            AnimationFrame("teen_eyes_halfclosed", 2500),
            AnimationFrame("teen_eyes_closed", 600),
            AnimationFrame("teen_eyes_halfclosed", 2000)
        )
        // The fixed values sum to 5100, which is 1100 more than the child dizzy.
        registry.register(Animation("teen_eyes_dizzy", teenDizzyFrames, loop = true))
        
        // Half-closed
        registry.register(registry.createStaticAnimation("teen_eyes_halfclosed", "teen_eyes_halfclosed"))
        
        // === ADULT EYES ===
        val adultBlinkFrames = listOf(
            AnimationFrame("adult_eyes_normal", 4000, 9000),
            AnimationFrame("adult_eyes_closed", 100, 200),
            AnimationFrame("adult_eyes_normal", 3500, 8000)
        )
        // The first values of the normal frames sum to 7500, the largest of the four blinks. By
        // its pairs one pass runs 7600 to 17200.
        registry.register(Animation("adult_eyes_blink", adultBlinkFrames, loop = true))
        
        registry.register(registry.createStaticAnimation("adult_eyes_happy", "adult_eyes_happy"))
        registry.register(registry.createStaticAnimation("adult_eyes_sad", "adult_eyes_sad"))
        registry.register(registry.createStaticAnimation("adult_eyes_closed", "adult_eyes_closed"))
        
        // By its pairs one pass runs 4100 to 6000, with a 300 to 500 normal frame in the middle.
        val adultSparkleFrames = listOf(
            AnimationFrame("adult_eyes_happy", 2000, 3000),
            AnimationFrame("adult_eyes_normal", 300, 500),
            AnimationFrame("adult_eyes_happy", 1800, 2500)
        )
        registry.register(Animation("adult_eyes_sparkle", adultSparkleFrames, loop = true))
        
        // Dizzy
        val adultDizzyFrames = listOf(
            AnimationFrame("adult_eyes_halfclosed", 3000),
            AnimationFrame("adult_eyes_closed", 700),
            AnimationFrame("adult_eyes_halfclosed", 2500)
        )
        // The fixed values sum to 3000+700+2500 = 6200, another 1100 above the teen dizzy.
        registry.register(Animation("adult_eyes_dizzy", adultDizzyFrames, loop = true))
        
        // Half-closed
        registry.register(registry.createStaticAnimation("adult_eyes_halfclosed", "adult_eyes_halfclosed"))
        
        // Focused
        registry.register(registry.createStaticAnimation("adult_eyes_focused", "adult_eyes_focused"))
    }
    
    /**
     * Every phase gets idle, smile, frown, a non-looping eat, and sick mouths. Child and up add
     * bigsmile, teen and adult add meh, and only the adult gets concentrated. Eat is the only
     * multi-frame mouth animation in each phase.
     */
    private fun registerMouthAnimations(registry: AnimationRegistry) {
        // === BABY MOUTH ===
        registry.register(registry.createStaticAnimation("baby_mouth_idle", "baby_mouth_idle"))
        registry.register(registry.createStaticAnimation("baby_mouth_smile", "baby_mouth_smile"))
        registry.register(registry.createStaticAnimation("baby_mouth_frown", "baby_mouth_frown"))
        
        // The baby eat shows a sprite named baby_mouth_eat, the same string as the animation's
        // name, while the older phases use a chew sprite instead.
        val babyEatFrames = listOf(
            AnimationFrame("baby_mouth_idle", 250),
            AnimationFrame("baby_mouth_open", 150),
            AnimationFrame("baby_mouth_eat", 200),
            AnimationFrame("baby_mouth_idle", 150),
            AnimationFrame("baby_mouth_eat", 200),
            AnimationFrame("baby_mouth_smile", 250)
        )
        // The frames sum to 1200. The last frame shows the smile sprite, so that is what the
        // animation ends on.
        registry.register(Animation("baby_mouth_eat", babyEatFrames, loop = false))
        
        registry.register(registry.createStaticAnimation("baby_mouth_sick", "baby_mouth_sick"))
        
        // === CHILD MOUTH ===
        registry.register(registry.createStaticAnimation("child_mouth_idle", "child_mouth_idle"))
        registry.register(registry.createStaticAnimation("child_mouth_smile", "child_mouth_smile"))
        registry.register(registry.createStaticAnimation("child_mouth_bigsmile", "child_mouth_bigsmile"))
        registry.register(registry.createStaticAnimation("child_mouth_frown", "child_mouth_frown"))
        
        val childEatFrames = listOf(
            AnimationFrame("child_mouth_idle", 300),
            AnimationFrame("child_mouth_open", 200),
            AnimationFrame("child_mouth_chew", 250),
            AnimationFrame("child_mouth_idle", 150),
            AnimationFrame("child_mouth_chew", 250),
            AnimationFrame("child_mouth_open", 100),
            AnimationFrame("child_mouth_chew", 200),
            AnimationFrame("child_mouth_smile", 300)
        )
        // Eight frames sum to 1750 and end on the smile sprite.
        registry.register(Animation("child_mouth_eat", childEatFrames, loop = false))
        
        registry.register(registry.createStaticAnimation("child_mouth_sick", "child_mouth_sick"))
        
        // === TEEN MOUTH ===
        registry.register(registry.createStaticAnimation("teen_mouth_idle", "teen_mouth_idle"))
        registry.register(registry.createStaticAnimation("teen_mouth_smile", "teen_mouth_smile"))
        registry.register(registry.createStaticAnimation("teen_mouth_bigsmile", "teen_mouth_bigsmile"))
        registry.register(registry.createStaticAnimation("teen_mouth_frown", "teen_mouth_frown"))
        
        val teenEatFrames = listOf(
            AnimationFrame("teen_mouth_idle", 350),
            AnimationFrame("teen_mouth_open", 200),
            AnimationFrame("teen_mouth_chew", 300),
            AnimationFrame("teen_mouth_idle", 200),
            AnimationFrame("teen_mouth_chew", 300),
            AnimationFrame("teen_mouth_open", 150),
            AnimationFrame("teen_mouth_chew", 250),
            AnimationFrame("teen_mouth_smile", 350)
        )
        // The teen eat has the child's frame order with longer values, summing to 2100.
        registry.register(Animation("teen_mouth_eat", teenEatFrames, loop = false))
        
        registry.register(registry.createStaticAnimation("teen_mouth_sick", "teen_mouth_sick"))
        registry.register(registry.createStaticAnimation("teen_mouth_meh", "teen_mouth_meh"))
        
        // === ADULT MOUTH ===
        registry.register(registry.createStaticAnimation("adult_mouth_idle", "adult_mouth_idle"))
        registry.register(registry.createStaticAnimation("adult_mouth_smile", "adult_mouth_smile"))
        registry.register(registry.createStaticAnimation("adult_mouth_bigsmile", "adult_mouth_bigsmile"))
        registry.register(registry.createStaticAnimation("adult_mouth_frown", "adult_mouth_frown"))
        
        val adultEatFrames = listOf(
            AnimationFrame("adult_mouth_idle", 400),
            AnimationFrame("adult_mouth_open", 250),
            AnimationFrame("adult_mouth_chew", 350),
            AnimationFrame("adult_mouth_idle", 250),
            AnimationFrame("adult_mouth_chew", 350),
            AnimationFrame("adult_mouth_open", 200),
            AnimationFrame("adult_mouth_chew", 300),
            AnimationFrame("adult_mouth_smile", 400)
        )
        // The adult eat has the same frame order again, summing to 2500.
        registry.register(Animation("adult_mouth_eat", adultEatFrames, loop = false))
        
        registry.register(registry.createStaticAnimation("adult_mouth_sick", "adult_mouth_sick"))
        registry.register(registry.createStaticAnimation("adult_mouth_meh", "adult_mouth_meh"))
        // This is the only concentrated mouth, alongside the adult-only focused eyes and body.
        registry.register(registry.createStaticAnimation("adult_mouth_concentrated", "adult_mouth_concentrated"))
    }
    
    /**
     * The world group registers effects (hearts, zzz, sparkles, tears, vomit, flies) and world
     * elements (sky, weather, explosion, notes, sweat, thought bubbles). Several of the world
     * elements are single-frame looping Animations built directly rather than through
     * createStaticAnimation.
     */
    private fun registerWorldObjectAnimations(registry: AnimationRegistry) {
        // === EFFECT ANIMATIONS ===
        
        // Heart beat - classic heartbeat "lub-dub" pattern
        val heartBeatFrames = listOf(
            AnimationFrame("heart", 400, 600),        // lub
            AnimationFrame("heart_small", 150, 250),  // quick dip
            AnimationFrame("heart", 350, 550),        // dub
            AnimationFrame("heart_small", 150, 250)   // rest
        )
        // By its pairs one beat runs 400+150+350+150 = 1050 up to 1650.
        registry.register(Animation("heart_beat", heartBeatFrames, loop = true))
        
        // Heart float
        val heartFloatFrames = listOf(
            AnimationFrame("heart", 300),
            AnimationFrame("heart_float_1", 250),
            AnimationFrame("heart_float_2", 250),
            AnimationFrame("heart_float_3", 300),
            AnimationFrame("heart_float_2", 200),
            AnimationFrame("heart_float_1", 200)
        )
        // The float rises through frames 1, 2 and 3 and comes back through 2 and 1. Looping then
        // returns to the plain heart, and one pass sums to 1500.
        registry.register(Animation("heart_float", heartFloatFrames, loop = true))
        
        // Zzz float
        val zzzFloatFrames = listOf(
            AnimationFrame("zzz_1", 800),
            AnimationFrame("zzz_2", 800),
            AnimationFrame("zzz_fade", 600)
        )
        // One pass sums to 2200 and ends on the fade sprite before looping back to zzz_1.
        registry.register(Animation("zzz_float", zzzFloatFrames, loop = true))
        
        // Poop - single static frame, no animation needed
        registry.register(registry.createStaticAnimation("poop_idle", "poop"))
        
        // Food - single static frame
        registry.register(registry.createStaticAnimation("food_idle", "food"))
        
        // Sparkles
        val sparkleFrames = listOf(
            AnimationFrame("sparkle", 150, 300),
            AnimationFrame("empty", 50, 150),  // blink off
            AnimationFrame("sparkle", 200, 400)
        )
        // Loop is false despite the sparkle being a repeating motif. The middle frame names the
        // "empty" sprite, and by its pairs the pass runs 400 to 850.
        registry.register(Animation("sparkle_shine", sparkleFrames, loop = false))
        
        // Tear - single static frame
        registry.register(registry.createStaticAnimation("tear_fall", "tear"))
        
        // Vomit burst - one-shot
        val vomitFrames = listOf(
            AnimationFrame("child_mouth_vomit", 200),
            AnimationFrame("vomit_burst_1", 100),
            AnimationFrame("vomit_burst_2", 150),
            AnimationFrame("vomit_burst_3", 200),
            AnimationFrame("vomit_splatter", 250),
            AnimationFrame("vomit_puddle", 2300)  // Longer hold at end
        )
        // The first frame is the child_mouth_vomit sprite whatever phase is showing. The frames
        // sum to 3200, and the final puddle frame takes 2300 of that.
        registry.register(Animation("vomit_burst", vomitFrames, loop = false))
        
        // Flies buzz - quick movement pattern
        val fliesFrames = listOf(
            AnimationFrame("flies", 100, 200),
            AnimationFrame("flies_2", 80, 180),
            AnimationFrame("flies", 120, 250),
            AnimationFrame("flies_2", 60, 150)
        )
        // The alternation between the two fly sprites has pairs summing to 360 to 780 per pass.
        registry.register(Animation("flies_buzz", fliesFrames, loop = true))
        
        // === WORLD ANIMATIONS ===
        
        // Moon glow - static
        val moonFrames = listOf(
            AnimationFrame("moon", 1000)
        )
        // Like the cloud, storm, snow ground and fog entries, this is one looping frame with value
        // 1000, built as an Animation instead of through createStaticAnimation.
        registry.register(Animation("moon_glow", moonFrames, loop = true))
        
        // Sun shine - alternates sun and rays
        val sunFrames = listOf(
            AnimationFrame("sun", 3000),
            AnimationFrame("sun_rays", 3000)
        )
        // Sun and rays each hold 3000, giving a 6000 cycle.
        registry.register(Animation("sun_shine", sunFrames, loop = true))
        
        // Cloud float - static
        val cloudFrames = listOf(
            AnimationFrame("cloud", 1000)
        )
        registry.register(Animation("cloud_float", cloudFrames, loop = true))
        
        // Storm cloud - static
        val cloudStormFrames = listOf(
            AnimationFrame("cloud_dark", 1000)
        )
        registry.register(Animation("cloud_storm", cloudStormFrames, loop = true))
        
        // Rain fall
        val rainFrames = listOf(
            AnimationFrame("raindrop", 100),
            AnimationFrame("rain_lines", 100)
        )
        // The two 100 frames make a 200 cycle, the shortest loop in this group.
        registry.register(Animation("rain_fall", rainFrames, loop = true))
        
        // Snow fall
        val snowFrames = listOf(
            AnimationFrame("snowflake", 400),
            AnimationFrame("snowflake_small", 300),
            AnimationFrame("snowflake", 500)
        )
        // The pass starts and ends on snowflake, so when it loops the 500 and 400 frames join into
        // a 900 hold. One pass is 1200.
        registry.register(Animation("snow_fall", snowFrames, loop = true))
        
        // Snow ground - static
        val snowGroundFrames = listOf(
            AnimationFrame("snow_ground", 1000)
        )
        registry.register(Animation("snow_ground_idle", snowGroundFrames, loop = true))
        
        // Lightning flash
        val lightningFrames = listOf(
            AnimationFrame("lightning", 100),
            AnimationFrame("empty", 500),
            AnimationFrame("lightning", 80),
            AnimationFrame("empty", 2000)
        )
        // The two flashes (100 and 80) are split by a 500 empty frame and followed by a 2000 empty
        // frame, so a pass is 2680.
        registry.register(Animation("lightning_flash", lightningFrames, loop = true))
        
        // Fog - static
        val fogFrames = listOf(
            AnimationFrame("fog", 1000)
        )
        // This is the same single-frame, 1000, looping form as the moon.
        registry.register(Animation("fog_drift", fogFrames, loop = true))
        
        // Explosion - one-shot with increasing durations
        val explosionFrames = listOf(
            AnimationFrame("explosion_1", 100),
            AnimationFrame("explosion_2", 100),
            AnimationFrame("explosion_3", 150),
            AnimationFrame("explosion_4", 200),
            AnimationFrame("explosion_5", 250),
            AnimationFrame("explosion_6", 300),
            AnimationFrame("explosion_7", 400),
            AnimationFrame("explosion_8", 1000)  // Long hold
        )
        // The frames sum to 2500, with the last frame's 1000 being the largest share. Loop is off.
        registry.register(Animation("explosion_boom", explosionFrames, loop = false))
        
        // Music notes
        for (i in 1..3) {
            // There are five identical frames of the same music_note_$i sprite at 200 each, so the
            // sprite does not change within the 1000 pass.
            val musicFrames = listOf(
                AnimationFrame("music_note_$i", 200),
                AnimationFrame("music_note_$i", 200),
                AnimationFrame("music_note_$i", 200),
                AnimationFrame("music_note_$i", 200),
                AnimationFrame("music_note_$i", 200)
            )
            // This registers music_note_float_1 through music_note_float_3, each not looping.
            registry.register(Animation("music_note_float_$i", musicFrames, loop = false))
        }
        
        // Sweat drops
        for (i in 1..2) {
            // Four 150 frames of the same sweat sprite are followed by a 100 frame of the "empty"
            // sprite, for 700 in total.
            val sweatFrames = listOf(
                AnimationFrame("sweat_drop_$i", 150),
                AnimationFrame("sweat_drop_$i", 150),
                AnimationFrame("sweat_drop_$i", 150),
                AnimationFrame("sweat_drop_$i", 150),
                AnimationFrame("empty", 100)
            )
            // This registers sweat_drop_fall_1 and sweat_drop_fall_2, each not looping.
            registry.register(Animation("sweat_drop_fall_$i", sweatFrames, loop = false))
        }
        
        // Thought bubble
        val thoughtFrames = listOf(
            AnimationFrame("thought_bubble", 500),
            AnimationFrame("thought_bubble", 500)
        )
        // Two identical 500 frames of the same sprite give a 1000 looping pass with no visible
        // change.
        registry.register(Animation("thought_bubble_float", thoughtFrames, loop = true))
        
        // Small thought bubbles - static
        for (i in 1..2) {
            val smallThoughtFrames = listOf(
                AnimationFrame("thought_small_$i", 500)
            )
            // The animation names thought_small_1 and thought_small_2 are the same strings as
            // their sprite names, each a single looping 500 frame.
            registry.register(Animation("thought_small_$i", smallThoughtFrames, loop = true))
        }
    }
}
