/*
 * Holds five vital scores and derives a mood and an integer average from them.
 */
package com.nordavik.data.models

data class Vitals(
    val hunger: Int = 70,
    val energy: Int = 70,
    val cleanliness: Int = 70,
    val happiness: Int = 70,
    val health: Int = 80
) {
    /**
     * The first matching rule wins, so energy 15 with health 90 gives SLEEPY, not ECSTATIC.
     */
    val mood: Mood get() = when {
        health <= 20 || cleanliness < 10 -> Mood.SICK
        energy <= 20 -> Mood.SLEEPY
        health < 40 -> Mood.SAD
        happiness >= 80 && health >= 60 -> Mood.ECSTATIC
        happiness >= 60 && health >= 50 -> Mood.HAPPY
        happiness >= 40 -> Mood.NEUTRAL
        else -> Mood.SAD
    }

    /**
     * Integer division truncates, so a total of 361 gives 72, not 72.2.
     */
    val avgVital: Int get() = (hunger + energy + cleanliness + happiness + health) / 5
}
