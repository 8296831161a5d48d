/*
 * Supplies a randomly chosen line of pet dialogue for each game event from fixed, hard-coded
 * message pools. Each public getter uses the event, plus at most one flag or count, to choose a
 * single pool and then draws one entry from it uniformly at random. Every draw uses the same
 * generator, so the only changing state is that generator's position, and any call changes what
 * later calls return. No call order is required; the object and all its pools are built on first
 * access, and no getter changes a pool.
 */
package com.nordavik.engine

import com.nordavik.data.models.PetStage
import kotlin.random.Random

/**
 * Virtual pet response messages - funny, contextual, and memorable!
 * Each action has multiple possible responses for variety.
 */
object PetResponses {
    
    /**
     * Seeded once, with the wall-clock millisecond time, when the object is first accessed. Two
     * launches therefore almost never produce the same sequence of lines, so tests cannot predict
     * which line comes back. Every getter advances this one generator, so a feed call followed by
     * a pet call gives a different pet line than a pet call on its own would.
     */
    private val rng = Random(System.currentTimeMillis())
    
    // === FEEDING RESPONSES ===
    private val feedResponses = listOf(
        "Nom nom nom!",
        "Yummy in my tummy!",
        "*happy munching noises*",
        "This is the good stuff!",
        "More please? Just kidding... unless?",
        "Best. Meal. Ever. (Today)",
        "You spoil me!",
        "*satisfied burp*",
        "10/10 would eat again",
        "Delicious! What's for dessert?",
        "Finally! I was wasting away!",
        "Om nom nom nom!",
        "Food coma incoming...",
        "Chef's kiss!",
        "*tail wagging intensifies*",
        "Did you make this yourself? Impressive!",
        "My compliments to the chef!",
        "Tastes like happiness!",
        "This hits different when you're hungry",
        "Fuel acquired. Ready for adventures!"
    )
    
    /**
     * Used in place of feedResponses only when getFeedResponse receives isFull = true. The two
     * pools are never mixed in a single draw.
     */
    private val feedWhenFullResponses = listOf(
        "I'm stuffed! Are you trying to make a balloon?",
        "Any more and I'll pop!",
        "*loosens imaginary belt*",
        "I physically cannot eat more",
        "Food coma level: critical",
        "My tummy says no, but my heart says... still no",
        "Save it for later!",
        "Rolling is my only mode of transport now",
        "Ugh, I can see sounds",
        "If I eat more I'll become a sphere",
        "Pass... for once in my life",
        "*food baby acquired*",
        "I need a nap, not a snack",
        "Storage full. Please delete some food first.",
        "Error 507: Tummy capacity exceeded",
        "I'm at 100% food. Cannot accept more food.",
        "Saving room for... nothing. I'm done.",
        "My eyes say yes, physics says no",
        "One wafer-thin mint? ABSOLUTELY NOT.",
        "I've achieved peak rotundity"
    )
    
    // === SNACK RESPONSES ===
    private val snackResponses = listOf(
        "Ooh, a sneaky snack!",
        "Don't tell anyone about this...",
        "Treat time!",
        "You know me so well!",
        "Just a little something-something",
        "Snack attack!",
        "*suspicious cookie noises*",
        "This is between us, right?",
        "A snack a day keeps the sadness away!",
        "Guilty pleasure: activated",
        "Calories don't count if no one sees",
        "Midnight snack energy (at any hour)",
        "Sneaky snacc acquired",
        "Our little secret!",
        "One more couldn't hurt... right?",
        "Living my best snack life",
        "You're enabling me and I love it",
        "Snack: consumed. Evidence: destroyed.",
        "Between-meal happiness!",
        "Dessert before dinner? You rebel!"
    )
    
    // === PLAYING RESPONSES ===
    private val playResponses = listOf(
        "Wheeeee!",
        "This is the best day EVER!",
        "Again! Again!",
        "I'm having SO much fun!",
        "Zoomies activated!",
        "Best. Playtime. Ever!",
        "*happy bouncing*",
        "You're my favorite human!",
        "Can we do this forever?",
        "Living my best life right now!",
        "Maximum fun achieved!",
        "This is what life is all about!",
        "*excited noises*",
        "I could do this all day!",
        "Pure joy unlocked!",
        "Happiness meter: OVERFLOWING",
        "More more more!",
        "Is this what heaven feels like?",
        "Peak entertainment!",
        "You really know how to party!"
    )
    
    /**
     * Chosen by getPlayResponse(true). It shares "*pathetic cough*" with sickMessages, so that
     * line can come from either getter.
     */
    private val playSickResponses = listOf(
        "I don't feel well enough to play...",
        "*sad whimper*",
        "Maybe after some medicine?",
        "Too queasy for zoomies",
        "Rain check on the fun?",
        "My tummy hurts too much",
        "Play later? Suffer now.",
        "The spirit is willing but the body is weak",
        "I'll just watch for now...",
        "Can we reschedule the fun?",
        "Not today, friend",
        "Ugh, everything hurts",
        "Play requires energy I don't have",
        "Being sick is the worst...",
        "Fun machine temporarily offline",
        "Error: wellness required for play.exe",
        "*pathetic cough*",
        "I want to but I can't...",
        "Imagine me playing. That's all I can do.",
        "Maybe tomorrow..."
    )
    
    // === PETTING RESPONSES ===
    private val petResponses = listOf(
        "*happy purring*",
        "Right there! Perfect!",
        "Don't stop!",
        "I'm melting...",
        "This is the life!",
        "You give the best pets!",
        "*leans into hand*",
        "More scritches please!",
        "I love you too, human",
        "Petting: 10/10 would recommend",
        "*happy sighs*",
        "The spot has been found!",
        "I'm basically a puddle now",
        "Professional pet receiver here",
        "Yes yes yes yes yes",
        "*maximum contentment achieved*",
        "You have the magic touch",
        "I could stay here forever",
        "This is my love language",
        "*instant relaxation*"
    )
    
    // === SLEEP RESPONSES ===
    private val sleepResponses = listOf(
        "Zzz... zzz... zzz...",
        "*yawn* Finally, nap time!",
        "Sweet dreams incoming...",
        "Wake me for snacks only",
        "Off to dreamland!",
        "Do not disturb mode: ON",
        "*curls up in a ball*",
        "Dream time is the best time",
        "See you on the other side...",
        "Entering power save mode",
        "Recharging batteries...",
        "*happy sleepy noises*",
        "Goodnight, cruel world",
        "Time to count sheep",
        "Sleep mode activated",
        "Consciousness: optional",
        "Off to visit the dream friends",
        "*already snoring*",
        "The bed was calling my name",
        "Finally, horizontal time!"
    )
    
    /**
     * Despite its place under the sleep heading, this pool is returned by getSleepResponse only
     * when isWakingUp is true. Going to sleep draws from sleepResponses instead.
     */
    private val wakeResponses = listOf(
        "Ugh, 5 more minutes...",
        "*confused blinking*",
        "WHAT?! Oh, it's just you.",
        "I was having such a good dream!",
        "Who disturbs my slumber?!",
        "*grumpy stretching*",
        "Is it morning already?!",
        "You're lucky I like you",
        "Coffee. Now. Please.",
        "My dream was so good though...",
        "*reluctant consciousness*",
        "Okay okay, I'm up, I'm up",
        "Was that strictly necessary?",
        "The audacity of this wake-up call",
        "*dramatic sigh*",
        "Fine. I'm awake. Happy?",
        "This better be important",
        "I was fighting dream dragons!",
        "*yawns aggressively*",
        "Hibernation: interrupted. Mood: questionable."
    )
    
    // === CLEANING RESPONSES ===
    private val cleanResponses = listOf(
        "Ahh, fresh and clean!",
        "I feel like a new pet!",
        "Squeaky clean!",
        "Thanks, I was getting self-conscious",
        "New pet, who dis?",
        "Cleanliness achieved!",
        "I smell amazing now!",
        "No more stink zone!",
        "Fresh start, fresh pet",
        "Thank you for removing the evidence",
        "Dignity: restored",
        "I can face the world again!",
        "Clean pet is best pet",
        "The funk has been defeated",
        "Refreshed and ready!",
        "That was getting embarrassing",
        "Sparkling!",
        "I promise to stay clean for at least 5 minutes",
        "Hygiene levels: acceptable again",
        "The great cleanup of today!"
    )
    
    /**
     * Returned by getCleanResponse(false), the case where cleaning finds no poop. cleanResponses
     * covers the case where there was something to remove.
     */
    private val cleanNothingResponses = listOf(
        "I'm already pristine! Stop judging me!",
        "Clean as a whistle!",
        "There's nothing to clean?",
        "I'm the cleanest pet alive!",
        "OCD much?",
        "I just bathed like... recently",
        "Germaphobe alert!",
        "Spot check passed!",
        "No mess detected. Carry on.",
        "Immaculate, as always",
        "You underestimate my cleanliness",
        "Zero poops. Zero problems.",
        "Pristine pet reporting for duty",
        "My hygiene game is strong",
        "Nothing to see here, I'm perfect",
        "Already shower-fresh!",
        "Clean bill of health (literally)",
        "Mess-free zone achieved",
        "I contain multitudes but zero dirt",
        "Sparkle sparkle!"
    )
    
    /**
     * Kept apart from both clean pools and reachable only through getWashResponse, which takes no
     * flag. Washing therefore never depends on whether there was poop.
     */
    private val washResponses = listOf(
        "Splish splash!",
        "Bubble time!",
        "I'm a clean machine!",
        "Water fight!",
        "Rubber ducky approved!",
        "Spa day!",
        "Making waves!",
        "This is actually nice...",
        "Bath time best time!",
        "Squeaky clean achieved!",
        "I smell like flowers now!",
        "Deep clean mode complete!",
        "New fur who dis?",
        "Refreshingly clean!",
        "Luxury bath experience!",
        "5-star wash complete",
        "Emerging from the waters: REBORN",
        "All the suds, all the love",
        "Professional cleaning achieved",
        "Dirt didn't stand a chance!"
    )
    
    // === MEDICINE RESPONSES ===
    private val medicineResponses = listOf(
        "Bleh! That tasted like sadness. But I feel better.",
        "*gag* Worth it though...",
        "Did you have to make it grape flavored?",
        "Medicine is yucky but necessary",
        "I trusted you and you gave me THIS?!",
        "My taste buds are offended but my body thanks you",
        "*dramatic gagging*",
        "This better work after that taste",
        "Thanks, I hate it. But also thanks.",
        "The cure is almost worse than the disease",
        "Betrayal! Healthy betrayal, but still!",
        "I can still taste my regrets",
        "Doctor's orders, I guess...",
        "Healing in progress... disgust also in progress",
        "That was NOT candy-flavored",
        "My mouth is mad but my organs are grateful",
        "Was that made of nightmares?",
        "I feel the healing... and the yuck",
        "Next time, more sugar please",
        "Health: improving. Trust: damaged."
    )
    
    // === REFUSAL RESPONSES ===
    private val refusalResponses = listOf(
        "Nah, not feeling it right now",
        "How about... no?",
        "I'm exercising my free will here",
        "Maybe later. Maybe never.",
        "You can't tell me what to do!",
        "I do what I want!",
        "*ignores you completely*",
        "Sorry, I'm on break",
        "Ask me again never",
        "That's gonna be a no from me, dawg",
        "I'm busy doing nothing",
        "Hard pass",
        "My rebellious phase is peaking",
        "Instructions unclear, doing the opposite",
        "I'm an independent pet!",
        "The answer is in my heart... and it's no",
        "*pretends not to hear*",
        "I'm in my defiant era",
        "Respectfully... nope",
        "Counter-offer: we don't do that",
        "Not today, Satan. I mean, human.",
        "Negative, Ghost Rider"
    )
    
    // === EVOLUTION MESSAGES ===
    private val evolutionMessages = mapOf(
        PetStage.BABY to listOf(
            "I HATCHED! Hello world!",
            "I'm alive! This is amazing!",
            "First breath complete. What's next?",
            "New pet unlocked!",
            "The egg phase is SO last minute",
            "I'm baby!"
        ),
        PetStage.CHILD to listOf(
            "I'm a big kid now!",
            "Level up! Cuteness intensifies!",
            "Growing up is weird but cool!",
            "Look at me, I have opinions now!",
            "Child mode: ACTIVATED",
            "I've evolved beyond just existing!"
        ),
        PetStage.TEEN to listOf(
            "UGH, you wouldn't understand...",
            "I'm not a kid anymore! Mostly...",
            "Teen angst loading...",
            "It's not a phase! (It's a phase)",
            "I've achieved peak awkwardness!",
            "Puberty hits different when you're a digital pet"
        ),
        PetStage.ADULT to listOf(
            "I'm all grown up! Time for taxes!",
            "Achievement unlocked: ADULTHOOD",
            "Fully evolved! Now what?",
            "Peak performance achieved!",
            "I'm an adult and I demand respect! Please.",
            "Maximum pet form attained!"
        )
    )
    
    // === NEGLECT WARNINGS ===
    private val neglectWarningResponses = listOf(
        "Hello? Anyone there?",
        "I'm starting to feel forgotten...",
        "Did you lose your phone or lose interest?",
        "The loneliness is real",
        "I miss you...",
        "Is this what being ghosted feels like?",
        "My needs have needs...",
        "Starting to question my life choices",
        "Am I just a notification to you?",
        "The silence is deafening"
    )
    
    /**
     * Drawn only when getNeglectWarning is called with severe = true. Milder neglect uses
     * neglectWarningResponses.
     */
    private val neglectSevereResponses = listOf(
        "I'm packing a tiny suitcase...",
        "Looking up bus schedules out of here",
        "It's not you, it's... actually, it's definitely you",
        "I've been drafting my goodbye letter",
        "The door is looking really inviting right now",
        "Considering my options. They don't include you.",
        "My bags are basically packed",
        "I deserve better than this",
        "One paw out the door already",
        "Writing my resignation from being your pet"
    )
    
    // === LEAVING MESSAGES ===
    private val leavingResponses = listOf(
        "Goodbye. I hope you learn from this.",
        "It's over. I'm going to find someone who cares.",
        "I'll never forget you. But I'll try.",
        "This is on YOU. Remember that.",
        "Off to find my happiness elsewhere",
        "You had ONE job: love me. And yet...",
        "I'm not mad, just disappointed. Okay, also mad.",
        "Find someone else to neglect. I'm out.",
        "The end. No sequel. Just... bye.",
        "Maybe in another life, you'll do better."
    )
    
    // === POOP MESSAGES ===
    private val poopMessages = listOf(
        "A wild poop appeared!",
        "Oops! Nature called!",
        "*suspicious whistling*",
        "Don't look at me like that",
        "It wasn't me! (It was me)",
        "Special delivery!",
        "I made you a present...",
        "This is your problem now",
        "Circle of life, baby!",
        "What goes in must come out!",
        "Gift deposited!",
        "The deed is done",
        "You're welcome? Sorry?",
        "Natural processes are natural",
        "That food had to go somewhere!",
        "Evidence of healthy digestion!",
        "I regret nothing",
        "Clean up on aisle everywhere",
        "My masterpiece is complete",
        "Fertilizer: applied"
    )
    
    /**
     * Used by getPoopMessage when the count is 2 or more. A count of 1 or less falls back to the
     * single-poop pool.
     */
    private val multiPoopMessages = listOf(
        "It's getting... fragrant in here",
        "We have a situation developing",
        "The collection grows...",
        "This is becoming a gallery",
        "Multiple deposits detected",
        "I've been busy...",
        "The situation is escalating",
        "Poop-ocalypse in progress",
        "We need to talk about hygiene",
        "I'm not proud, but I'm not sorry either"
    )
    
    // === HUNGRY MESSAGES ===
    private val hungryMessages = listOf(
        "My tummy is making the rumblies...",
        "Feed me, Seymour!",
        "I'm wasting away here!",
        "Is this what starvation feels like?",
        "Food. Now. Please.",
        "I could eat a horse. Or a snack. Whatever.",
        "The hunger is REAL",
        "My stomach is eating itself",
        "SOS: Send snacks",
        "Hangry mode: ACTIVATED"
    )
    
    // === SICK MESSAGES ===
    private val sickMessages = listOf(
        "*pathetic cough*",
        "I don't feel so good...",
        "Everything hurts and I'm dying (probably not but still)",
        "Is there a doctor in the house?",
        "Ugh, make it stop...",
        "This is the worst",
        "I need medicine and hugs",
        "My vibes are off. Medically off.",
        "Health status: questionable",
        "Send help. And medicine. Mostly medicine."
    )
    
    // Public API
    fun getFeedResponse(isFull: Boolean): String {
        // random(rng) picks an index from 0 until size, so with 20 entries it returns one of
        // indices 0 through 19, each with equal chance. An empty pool would make random throw
        // NoSuchElementException, so every pool has to keep at least one entry.
        return if (isFull) feedWhenFullResponses.random(rng) else feedResponses.random(rng)
    }
    
    /**
     * Takes no flag, so every snack event draws from the same pool regardless of the pet's
     * condition.
     */
    fun getSnackResponse(): String = snackResponses.random(rng)
    
    /**
     * The isSick flag alone decides the pool. The method does not refuse play; it only changes the
     * wording.
     */
    fun getPlayResponse(isSick: Boolean): String {
        // true gives a sick-themed line and false gives a normal play line. Each call draws
        // exactly one value from rng.
        return if (isSick) playSickResponses.random(rng) else playResponses.random(rng)
    }
    
    /**
     * Draws from the petting pool with no conditions.
     */
    fun getPetResponse(): String = petResponses.random(rng)
    
    /**
     * One method serves both directions of the sleep toggle. The caller says which way the pet is
     * going through isWakingUp.
     */
    fun getSleepResponse(isWakingUp: Boolean): String {
        // isWakingUp = true draws from wakeResponses, and false draws from sleepResponses.
        return if (isWakingUp) wakeResponses.random(rng) else sleepResponses.random(rng)
    }
    
    /**
     * hadPoop describes the state before cleaning. With true the pet thanks you, and with false it
     * protests that it was already clean.
     */
    fun getCleanResponse(hadPoop: Boolean): String {
        // The flag picks the whole pool, so a false value can never produce a line about removing
        // mess.
        return if (hadPoop) cleanResponses.random(rng) else cleanNothingResponses.random(rng)
    }
    
    /**
     * Unconditional draw from the wash pool, separate from the clean pools.
     */
    fun getWashResponse(): String = washResponses.random(rng)
    
    /**
     * Unconditional draw. The lines assume the medicine helped, but nothing here checks whether
     * the pet was sick.
     */
    fun getMedicineResponse(): String = medicineResponses.random(rng)
    
    /**
     * Unconditional draw, for use whenever an action is refused.
     */
    fun getRefusalResponse(): String = refusalResponses.random(rng)
    
    /**
     * Looks the stage up in evolutionMessages, which has pools only for BABY, CHILD, TEEN and
     * ADULT.
     */
    fun getEvolutionMessage(stage: PetStage): String {
        return evolutionMessages[stage]?.random(rng) ?: "I evolved!"
    }
    
    /**
     * severe picks between the mild pool and the pool about getting ready to leave.
     */
    fun getNeglectWarning(severe: Boolean): String {
        // true gives a neglectSevereResponses line and false gives a neglectWarningResponses line.
        // How severity is measured is up to the caller.
        return if (severe) neglectSevereResponses.random(rng) else neglectWarningResponses.random(rng)
    }
    
    /**
     * Unconditional draw of a farewell line for when the pet leaves.
     */
    fun getLeavingMessage(): String = leavingResponses.random(rng)
    
    /**
     * count is compared only against 1, not used as a size or index, so any Int is accepted.
     */
    fun getPoopMessage(count: Int): String {
        // For example, count 3 or 2 takes the multi-poop branch, while 1, 0 or a negative number
        // takes the single-poop branch. A zero count therefore still gets a "poop appeared" style
        // line.
        return if (count > 1) multiPoopMessages.random(rng) else poopMessages.random(rng)
    }
    
    /**
     * Unconditional draw from the hunger pool. The pool itself has no link to any hunger value.
     */
    fun getHungryMessage(): String = hungryMessages.random(rng)
    
    /**
     * Unconditional draw from the sick pool. It can return "*pathetic cough*", which also appears
     * in playSickResponses.
     */
    fun getSickMessage(): String = sickMessages.random(rng)
}
