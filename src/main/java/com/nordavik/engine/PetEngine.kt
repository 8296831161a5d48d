/*
 * Runs the pet simulation: it holds the current pet, vitals, poop count and sickness flag in a
 * StateFlow, advances them over elapsed time and applies player actions. loadOrInit must run
 * first, because advanceTo, applyAction and the movement methods all return early while the state
 * is null. advanceTo decays vitals during the pet's active hours, spawns poop, tracks neglect,
 * evolves the pet or sends it away, and ends work mode. applyAction runs a chain of guards, then
 * changes vitals and lowers the neglect score. Each change is published to the StateFlow first,
 * then written to the pet, vitals and event tables; new world items also go to WorldEngine.
 */
package com.nordavik.engine

import android.util.Log
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.EntityType
import com.nordavik.data.models.EventType
import com.nordavik.data.models.GameEvent
import com.nordavik.data.models.Mood
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.WorldEntity
import com.nordavik.data.models.toEntity
import com.nordavik.data.models.toVitals
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * One shared instance, so every caller reads and writes the same in-memory state.
 */
@Singleton
class PetEngine @Inject constructor(
    private val db: AppDatabase,
    private val worldEngine: WorldEngine
) {
    companion object {
        private const val TAG = "PetEngine"
        /**
         * Feeding this many times in a row, with no other successful action in between, makes the
         * pet explode. The count also rises on a refused feed.
         */
        private const val EXPLOSION_FEED_THRESHOLD = 10
    }
    /**
     * Snapshot published through state. poopCount mirrors the POOP entities in the world table.
     * isSick is recomputed only by loadOrInit and advanceTo.
     */
    data class PetState(
        val pet: Pet,
        val vitals: Vitals,
        val poopCount: Int = 0,
        val isSick: Boolean = false
    ) {
        /**
         * Mood comes from the vitals and is not stored separately.
         */
        val actualMood: Mood
            get() = vitals.mood
    }

    sealed class Action {
        object Feed : Action()
        object Snack : Action()
        object Clean : Action()
        object Wash : Action()
        object Play : Action()
        object Pet : Action()
        object SleepToggle : Action()
        object Medicate : Action()
        data class PlayMinigame(val score: Int) : Action()
    }

    /**
     * message is the text to show. In advanceTo it holds a neglect warning or an evolution text,
     * with evolutionMessage and poopMessage also given on their own.
     */
    data class ActionResult(
        val success: Boolean,
        val message: String? = null,
        val evolutionMessage: String? = null,
        val poopMessage: String? = null
    )

    /**
     * Null until loadOrInit runs. Public methods treat null as "not loaded" and do nothing.
     */
    private val _state = MutableStateFlow<PetState?>(null)
    val state: StateFlow<PetState?> = _state.asStateFlow()

    private val rng = Random(System.currentTimeMillis())

    /**
     * Reads the stored pet and latest vitals, or creates defaults and persists them so later loads
     * find them. Existing poop is counted from the world table, so a restart keeps the sickness
     * check consistent.
     */
    suspend fun loadOrInit() {
        val pet = db.petDao().getPet() ?: Pet().also {
            db.petDao().upsertPet(it)
        }

        val latestVitals = db.vitalsDao().getLatestVitals()?.toVitals()
            ?: Vitals().also { db.vitalsDao().insertVitals(it.toEntity()) }

        val poopCount = db.worldDao().getEntitiesByType(EntityType.POOP).size

        _state.value = PetState(
            pet = pet,
            vitals = latestVitals,
            poopCount = poopCount,
            isSick = checkSickness(latestVitals, poopCount)
        )
    }

    /**
     * Catches the simulation up from pet.lastSavedAt to nowMs. Decay and neglect change only if
     * nowMs falls in the pet's active hours, but lastSavedAt always moves to nowMs, so time
     * outside those hours is skipped rather than deferred.
     */
    suspend fun advanceTo(nowMs: Long = System.currentTimeMillis()): ActionResult {
        val current = _state.value ?: return ActionResult(false)
        val pet = current.pet

        // A clock that did not move forward, or a repeated call, changes nothing and still reports
        // success.
        if (nowMs <= pet.lastSavedAt) return ActionResult(true)

        // Example: 90 minutes gives 1.5 h, so at CHILD 12 hunger and 9 cleanliness are due. Each
        // rate takes the whole points it crosses between lastSavedAt and nowMs, counted from a
        // fixed origin, so the fractions that frequent calls leave are taken later, not lost.
        val hours = (nowMs - pet.lastSavedAt) / 3_600_000.0
        if (hours <= 0.0) return ActionResult(true)
        val decay = { perHour: Double ->
            (floor(perHour * nowMs / 3_600_000.0) - floor(perHour * pet.lastSavedAt / 3_600_000.0)).toInt()
        }

        // Check for LEAVING stage
        if (pet.stage == PetStage.LEAVING) {
            // LEAVING and EXPLODED return before any write, so lastSavedAt stays where it was for
            // these stages.
            return ActionResult(
                success = false,
                message = PetResponses.getLeavingMessage()
            )
        }

        // Handle EXPLODED stage - pet is dead, no decay or actions allowed
        if (pet.stage == PetStage.EXPLODED) {
            return ActionResult(
                success = false,
                message = "I'm... everywhere now. And nowhere."
            )
        }

        // Only the hour at nowMs is checked. A long gap that started outside active hours is
        // decayed in full if it ends inside them, and skipped in full if it ends outside.
        val inActiveHours = isInActiveHours(nowMs, pet.activeHoursStart, pet.activeHoursEnd)

        val stageMultiplier = when (pet.stage) {
            PetStage.EGG -> 0.5f
            PetStage.BABY -> 0.8f
            PetStage.CHILD -> 1.0f
            PetStage.TEEN -> 1.1f
            PetStage.ADULT -> 1.2f
            PetStage.LEAVING, PetStage.EXPLODED -> 0f
        }

        // Sleep and work slow only happiness loss. For example, a sleeping ADULT loses 4 × 1.2 ×
        // 0.3 = 1.44 happiness an hour.
        val sleepMultiplier = if (pet.sleeping) 0.3f else 1.0f
        val workMultiplier = if (pet.working) 0.5f else 1.0f

        var newVitals = current.vitals

        if (inActiveHours) {
            var hungerDecay = decay(8.0 * stageMultiplier)
            // A negative rate makes decay return a negative count, so energy rises while sleeping:
            // 1.5 h gives about +15, capped at 100 below.
            var energyDecay = if (pet.sleeping) {
                decay(-10.0)
            } else {
                decay(6.0 * stageMultiplier)
            }
            // Each poop costs 10 cleanliness an hour.
            var cleanlinessDecay = decay(6.0 * stageMultiplier) + decay(current.poopCount * 10.0)
            val happinessDecay = decay(4.0 * stageMultiplier * sleepMultiplier * workMultiplier)

            // calculateHealth receives newVitals while it still holds current.vitals, so its
            // 20-point checks see the values from before this call's decay.
            newVitals = Vitals(
                hunger = max(0, current.vitals.hunger - hungerDecay),
                energy = min(100, max(0, current.vitals.energy - energyDecay)),
                cleanliness = max(0, current.vitals.cleanliness - cleanlinessDecay),
                happiness = max(0, current.vitals.happiness - happinessDecay),
                health = calculateHealth(newVitals, decay, current.isSick)
            )
        }

        // Poop generation
        var nextPoopTime = pet.nextPoopAt
        var poopMessage: String? = null
        // At most one poop per call, even if several intervals have passed. It needs a non-EGG pet
        // and fewer than 3 existing poops, and it runs whether or not the pet is in active hours.
        if (nowMs >= pet.nextPoopAt && current.poopCount < 3 && pet.stage != PetStage.EGG) {
            generatePoop(pet.x, pet.y)
            val newPoopCount = current.poopCount + 1
            poopMessage = PetResponses.getPoopMessage(newPoopCount)

            // Schedule next poop in 3-4 hours
            nextPoopTime = nowMs + rng.nextLong(3 * 3_600_000L, 4 * 3_600_000L)
        }

        // Outside active hours the score is frozen, like the vitals.
        val newNeglectScore = if (inActiveHours) {
            calculateNeglectScore(pet.neglectScore, newVitals, decay)
        } else {
            pet.neglectScore
        }

        // Check for neglect warnings
        var neglectWarning: String? = null
        when {
            // The 80 check comes first, so crossing both thresholds in one call yields the severe
            // warning. Each warning fires only on the call that crosses it.
            newNeglectScore >= 80 && pet.neglectScore < 80 -> {
                neglectWarning = PetResponses.getNeglectWarning(severe = true)
            }
            newNeglectScore >= 50 && pet.neglectScore < 50 -> {
                neglectWarning = PetResponses.getNeglectWarning(severe = false)
            }
        }

        // Evolution is judged on the decayed vitals. The evolution text is still built even when
        // neglect then sends the pet away in the same call.
        val newStage = checkEvolution(pet, newVitals)
        val evolutionMsg = if (newStage != pet.stage && newStage != PetStage.LEAVING) {
            PetResponses.getEvolutionMessage(newStage)
        } else {
            null
        }

        // Check if pet leaves
        var finalStage = newStage
        // A score of 100 or more sends away any pet that has hatched, even one that just evolved.
        // The leaving message replaces any neglect warning.
        if (newNeglectScore >= 100 && newStage != PetStage.EGG) {
            finalStage = PetStage.LEAVING
            neglectWarning = PetResponses.getLeavingMessage()
        }

        // Check for auto-exit from work mode
        var newWorking = pet.working
        var newWorkStartTime = pet.workStartTime

        // Auto-exit work mode if:
        // 1. Pet is critically sick (health < 30 OR hunger < 30)
        // 2. Work duration has been exceeded
        if (pet.working && pet.workStartTime > 0) {
            // Whole minutes only: 59,999 ms counts as 0 minutes.
            val workElapsedMinutes = (nowMs - pet.workStartTime) / 60000

            // Checked against the decayed vitals, so a single long catch-up call can end work mode
            // for low health or hunger.
            if (newVitals.health < 30 || newVitals.hunger < 30 || workElapsedMinutes >= pet.workDurationMinutes) {
                Log.d(TAG, "Auto-exiting work mode after $workElapsedMinutes minutes")
                newWorking = false
                newWorkStartTime = 0L
            }
        }

        val newPet = pet.copy(
            stage = finalStage,
            working = newWorking,
            workStartTime = newWorkStartTime,
            neglectScore = newNeglectScore,
            nextPoopAt = nextPoopTime,
            lastSavedAt = nowMs
        )

        // Re-counted from the world table, so a poop generated above is included.
        val newPoopCount = db.worldDao().getEntitiesByType(EntityType.POOP).size

        // State is published before the database writes. A failing write leaves memory ahead of
        // storage until the next loadOrInit.
        _state.value = PetState(
            pet = newPet,
            vitals = newVitals,
            poopCount = newPoopCount,
            isSick = checkSickness(newVitals, newPoopCount)
        )

        db.petDao().upsertPet(newPet)
        db.vitalsDao().insertVitals(newVitals.toEntity())
        db.eventDao().insertEvent(GameEvent(petId = pet.id, type = EventType.DECAY, payloadJson = """{"hours": $hours}"""))

        // A neglect or leaving warning wins the message slot over evolution text. Evolution text
        // is still sent in evolutionMessage.
        return ActionResult(
            success = true,
            message = neglectWarning ?: evolutionMsg,
            evolutionMessage = evolutionMsg,
            poopMessage = poopMessage
        )
    }

    /**
     * Applies a player action through ordered guards: not loaded, LEAVING, EXPLODED, egg (only
     * SleepToggle passes), asleep (only SleepToggle passes), working (blocks play and petting),
     * sick (blocks play), then a random 10% refusal. A guard that fails returns without touching
     * state, so the feed count is neither raised nor reset.
     */
    suspend fun applyAction(action: Action): ActionResult {
        val current = _state.value ?: return ActionResult(false)
        val pet = current.pet

        if (pet.stage == PetStage.LEAVING) {
            return ActionResult(false, PetResponses.getLeavingMessage())
        }

        // Handle EXPLODED stage - pet is dead, no actions allowed
        if (pet.stage == PetStage.EXPLODED) {
            return ActionResult(false, "I'm... everywhere now. And nowhere.")
        }

        // An egg can only be put to sleep or woken.
        if (pet.stage == PetStage.EGG && action !is Action.SleepToggle) {
            return ActionResult(false, "The egg isn't ready yet...")
        }

        if (pet.sleeping && action !is Action.SleepToggle) {
            return ActionResult(false, "Shhh... I'm sleeping!")
        }

        // Check if pet is in work mode
        if (pet.working && (action is Action.Play || action is Action.Pet || action is Action.PlayMinigame)) {
            return ActionResult(false, "I'm in the zone! Ask later.")
        }

        // A sick pet refuses to play
        if (current.isSick && (action is Action.Play || action is Action.PlayMinigame)) {
            return ActionResult(false, PetResponses.getPlayResponse(true))
        }

        // Independence: Pet can sometimes say no (10% chance)
        if (rng.nextFloat() < 0.1f && action !is Action.Medicate && action !is Action.SleepToggle) {
            return ActionResult(false, PetResponses.getRefusalResponse())
        }

        // Halves what Feed adds to hunger: a sick pet gets +15 instead of +30.
        val sickModifier = if (current.isSick) 0.5f else 1.0f

        val (newVitals, eventType, actionMessage) = when (action) {
            is Action.Feed -> {
                // Track consecutive feeds for explosion mechanic
                val newFeedCount = pet.consecutiveFeedCount + 1

                // Check for explosion (10th consecutive feed)
                if (newFeedCount >= EXPLOSION_FEED_THRESHOLD) {
                    // Explosion is checked before the fullness check, so the 10th feed in a row
                    // explodes even a full pet.
                    return triggerExplosion(current, newFeedCount)
                }

                // Check hunger level for "too full" response
                if (current.vitals.hunger > 90) {
                    // Still increment feed count even if refused
                    val updatedPet = pet.copy(consecutiveFeedCount = newFeedCount)
                    // A refused feed is still saved, so stuffing a full pet counts toward the
                    // explosion.
                    _state.value = current.copy(pet = updatedPet)
                    db.petDao().upsertPet(updatedPet)

                    return ActionResult(
                        success = false,
                        message = PetResponses.getFeedResponse(isFull = true)
                    )
                }

                val vitals = current.vitals.copy(
                    hunger = min(100, current.vitals.hunger + (30 * sickModifier).toInt()),
                    cleanliness = max(0, current.vitals.cleanliness - 5),
                    happiness = min(100, current.vitals.happiness + 5)
                )

                // Drop food near pet
                dropFood(current.pet.x, current.pet.y)

                Triple(vitals, EventType.FEED, PetResponses.getFeedResponse(isFull = false))
            }
            is Action.Snack -> {
                // Snack has no fullness refusal. Above 80 hunger it costs 5 health instead. As a
                // non-Feed action it resets the consecutive feed count.
                val overfeedPenalty = if (current.vitals.hunger > 80) 5 else 0
                val vitals = current.vitals.copy(
                    hunger = min(100, current.vitals.hunger + 15),
                    happiness = min(100, current.vitals.happiness + 10),
                    health = max(0, current.vitals.health - overfeedPenalty)
                )
                Triple(vitals, EventType.FEED, PetResponses.getSnackResponse())
            }
            is Action.Clean -> {
                // Fails when there is nothing to clean, leaving neglect and cleanliness unchanged.
                if (current.poopCount == 0) {
                    return ActionResult(false, PetResponses.getCleanResponse(hadPoop = false))
                }

                // Every POOP entity is removed at once, whatever the count.
                db.worldDao().deleteEntitiesByType(EntityType.POOP)

                val vitals = current.vitals.copy(
                    cleanliness = min(100, current.vitals.cleanliness + 20)
                )
                Triple(vitals, EventType.CLEAN, PetResponses.getCleanResponse(hadPoop = true))
            }
            is Action.Wash -> {
                val vitals = current.vitals.copy(
                    cleanliness = min(100, current.vitals.cleanliness + 30),
                    energy = max(0, current.vitals.energy - 10)
                )
                Triple(vitals, EventType.CLEAN, PetResponses.getWashResponse())
            }
            is Action.SleepToggle -> {
                val newSleeping = !pet.sleeping
                // Going to sleep gives +5 energy at once. Waking keeps the vitals as they are.
                val vitals = if (newSleeping) current.vitals.copy(
                    energy = min(100, current.vitals.energy + 5)
                ) else current.vitals

                val eventType = if (newSleeping) EventType.SLEEP else EventType.WAKE
                Triple(vitals, eventType, PetResponses.getSleepResponse(isWakingUp = pet.sleeping))
            }
            is Action.Play -> {
                val vitals = current.vitals.copy(
                    happiness = min(100, current.vitals.happiness + 20),
                    energy = max(0, current.vitals.energy - 10),
                    hunger = max(0, current.vitals.hunger - 5)
                )
                Triple(vitals, EventType.PLAY, PetResponses.getPlayResponse(isSick = false))
            }
            is Action.Pet -> {
                // Headpats - no energy cost!
                val vitals = current.vitals.copy(
                    happiness = min(100, current.vitals.happiness + 5)
                )
                Triple(vitals, EventType.PLAY, PetResponses.getPetResponse())
            }
            is Action.PlayMinigame -> {
                // Score/10 + 10, capped at 25. For example, score 120 gives 22, and score 200 or
                // more gives 25.
                val happinessBoost = min(25, action.score / 10 + 10)
                val vitals = current.vitals.copy(
                    happiness = min(100, current.vitals.happiness + happinessBoost),
                    energy = max(0, current.vitals.energy - 10),
                    hunger = max(0, current.vitals.hunger - 5)
                )
                Triple(vitals, EventType.PLAY, PetResponses.getPlayResponse(isSick = false))
            }
            is Action.Medicate -> {
                // Medicine is refused unless the cached isSick flag is set.
                if (!current.isSick) {
                    return ActionResult(false, "I'm not sick! Save the yucky stuff.")
                }
                // Health is raised to at least 80 and never lowered. Cleanliness below 10 is set
                // to 20, which lifts it above the sickness cutoff of 5.
                val vitals = current.vitals.copy(
                    health = max(80, current.vitals.health),
                    happiness = max(0, current.vitals.happiness - 10),
                    cleanliness = if (current.vitals.cleanliness < 10) 20 else current.vitals.cleanliness
                )
                Triple(vitals, EventType.MEDICATE, PetResponses.getMedicineResponse())
            }
        }

        // Neglect relief per action. SleepToggle gives none, so toggling sleep cannot clear
        // neglect.
        val basePetCareScore = when (action) {
            is Action.Feed, is Action.Clean, is Action.Wash, is Action.Medicate -> 8
            is Action.Play, is Action.Pet, is Action.PlayMinigame -> 5
            is Action.Snack -> 3
            is Action.SleepToggle -> 0
        }

        // Update consecutive feed count
        val newConsecutiveFeedCount = if (action is Action.Feed) {
            pet.consecutiveFeedCount + 1
        } else {
            0  // Reset on any non-feed action
        }

        // Only SleepToggle flips the sleeping flag. Every other action leaves it as it was.
        val updatedPet = if (action is Action.SleepToggle) {
            current.pet.copy(
                sleeping = !current.pet.sleeping,
                neglectScore = max(0, current.pet.neglectScore - basePetCareScore),
                consecutiveFeedCount = newConsecutiveFeedCount
            )
        } else {
            current.pet.copy(
                neglectScore = max(0, current.pet.neglectScore - basePetCareScore),
                consecutiveFeedCount = newConsecutiveFeedCount
            )
        }

        // Update poop count if cleaned
        val updatedPoopCount = if (action is Action.Clean && current.poopCount > 0) {
            0
        } else {
            current.poopCount
        }

        // isSick is carried over unchanged, so medicating or cleaning takes effect on sickness
        // only at the next advanceTo.
        _state.value = current.copy(pet = updatedPet, vitals = newVitals, poopCount = updatedPoopCount)
        db.petDao().upsertPet(updatedPet)
        db.vitalsDao().insertVitals(newVitals.toEntity())
        db.eventDao().insertEvent(GameEvent(petId = current.pet.id, type = eventType))

        return ActionResult(
            success = true,
            message = actionMessage,
            evolutionMessage = null
        )
    }

    /**
     * Ignores cells WorldEngine reports as impassable. Memory is updated before the stored
     * position.
     */
    suspend fun movePetTo(x: Int, y: Int) {
        val current = _state.value ?: return

        if (!worldEngine.isPassable(x, y)) return

        val updatedPet = current.pet.copy(x = x, y = y)
        _state.value = current.copy(pet = updatedPet)

        db.petDao().updatePosition(x, y)
    }

    /**
     * Moves one step along the found path, taking path[0] as the current cell. Returns false when
     * no path exists or the pet is already at the target.
     */
    suspend fun moveTowardsTarget(targetX: Int, targetY: Int): Boolean {
        val current = _state.value ?: return false
        val pet = current.pet

        val path = worldEngine.findPath(pet.x, pet.y, targetX, targetY) ?: return false

        if (path.size > 1) {
            val nextPos = path[1]
            movePetTo(nextPos.first, nextPos.second)
            return true
        }

        return false
    }

    /**
     * Per call, health changes by the hours crossed at these rates. For example, over 1 h with all
     * four vitals above 20 and not sick, health gains 3. With any vital at 20 or below it changes
     * by -2 + 1 = -1. When sick it loses 2, plus 2 more if a vital is low, with no recovery.
     */
    private fun calculateHealth(vitals: Vitals, decay: (Double) -> Int, isSick: Boolean): Int {
        val allAbove20 = vitals.hunger > 20 && vitals.energy > 20 && vitals.cleanliness > 20 && vitals.happiness > 20
        val weightedPenalty = if (allAbove20) 0 else decay(2.0)

        val sickPenalty = if (isSick) decay(2.0) else 0
        val recoveryBonus = if (!isSick && allAbove20) decay(3.0) else if (isSick) 0 else decay(1.0)

        return min(100, max(0, vitals.health - weightedPenalty - sickPenalty + recoveryBonus))
    }

    /**
     * Any one condition is enough. Health at 10 counts as sick, while cleanliness must drop below
     * 5.
     */
    private fun checkSickness(vitals: Vitals, poopCount: Int): Boolean {
        return vitals.health <= 10 || vitals.cleanliness < 5 || poopCount >= 4
    }

    /**
     * Stages only move forward, one per call, and not at all while health is under 50. Age is
     * measured against the current wall clock, not the nowMs passed to advanceTo.
     */
    private fun checkEvolution(pet: Pet, vitals: Vitals): PetStage {
        if (vitals.health < 50) return pet.stage

        val ageHours = (System.currentTimeMillis() - pet.birthAt) / 3_600_000.0
        val avgVital = vitals.avgVital

        return when (pet.stage) {
            PetStage.EGG -> if (ageHours >= 0.5) PetStage.BABY else pet.stage
            PetStage.BABY -> if (ageHours >= 24.0 && avgVital >= 45) PetStage.CHILD else pet.stage
            PetStage.CHILD -> if (ageHours >= 72.0 && avgVital >= 50) PetStage.TEEN else pet.stage
            PetStage.TEEN -> if (ageHours >= 168.0 && avgVital >= 55) PetStage.ADULT else pet.stage
            PetStage.ADULT -> pet.stage
            PetStage.LEAVING -> PetStage.LEAVING
            PetStage.EXPLODED -> PetStage.EXPLODED
        }
    }

    /**
     * Uses the device's default time zone. The end hour is exclusive, and start greater than end
     * wraps past midnight: 22 to 6 covers 22:00–05:59. Equal hours give an empty range, so the pet
     * is never in active hours.
     */
    private fun isInActiveHours(timeMs: Long, startHour: Int, endHour: Int): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMs
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

        return if (startHour <= endHour) {
            currentHour in startHour until endHour
        } else {
            currentHour >= startHour || currentHour < endHour
        }
    }

    /**
     * Each stat at 20 or below adds 2 an hour. Recovery is 8 an hour if all five stats are above
     * 40, else 4 if at least four are above 30. Example: hunger 15 and the rest at 50 over 3 h
     * gives about +6 and -12, a net -6. The result is clamped to 0..150.
     */
    private fun calculateNeglectScore(currentScore: Int, vitals: Vitals, decay: (Double) -> Int): Int {
        val criticalStats = listOf(vitals.hunger, vitals.energy, vitals.cleanliness, vitals.happiness, vitals.health)
        val lowStats = criticalStats.count { it <= 20 }
        val goodStats = criticalStats.count { it > 30 }

        val increaseRate = decay(lowStats * 2.0)

        val decreaseRate = when {
            criticalStats.all { it > 40 } -> decay(8.0)
            goodStats >= 4 -> decay(4.0)
            else -> 0
        }

        return max(0, min(150, currentScore + increaseRate - decreaseRate))
    }

    /**
     * Places the poop on a random neighbouring cell, or on the pet's own cell if there are none.
     * It is written to both the table and WorldEngine so that the count and the map agree.
     */
    private suspend fun generatePoop(nearX: Int, nearY: Int) {
        val neighbors = worldEngine.getNeighbors(nearX, nearY)
        val (poopX, poopY) = if (neighbors.isNotEmpty()) {
            neighbors.random(rng)
        } else {
            nearX to nearY
        }

        val poop = WorldEntity(type = EntityType.POOP, x = poopX, y = poopY)
        db.worldDao().upsertEntity(poop)
        worldEngine.addEntity(poop)

        // Also create a POOP event for persistence
        db.eventDao().insertEvent(GameEvent(petId = 1L, type = EventType.POOP))
    }

    /**
     * Uses the same placement rule as generatePoop, but records no event.
     */
    private suspend fun dropFood(nearX: Int, nearY: Int) {
        val neighbors = worldEngine.getNeighbors(nearX, nearY)
        val (foodX, foodY) = if (neighbors.isNotEmpty()) {
            neighbors.random(rng)
        } else {
            nearX to nearY
        }

        val food = WorldEntity(type = EntityType.FOOD, x = foodX, y = foodY)
        db.worldDao().upsertEntity(food)
        worldEngine.addEntity(food)
    }

    /**
     * Returns at once with a marker message and success. The EXPLODED stage is applied 3 s later
     * on the main dispatcher, so until then state still shows the old stage, feed count and
     * vitals.
     */
    private suspend fun triggerExplosion(currentState: PetState, feedCount: Int): ActionResult {
        Log.d(TAG, "BOOM! Pet exploded after $feedCount consecutive feeds!")

        // First, save the feed event that triggered the explosion
        db.eventDao().insertEvent(GameEvent(
            petId = currentState.pet.id,
            type = EventType.FEED,
            payloadJson = """{"explosion": true, "feedCount": $feedCount}"""
        ))

        // Set the EXPLODED stage after a short delay
        CoroutineScope(Dispatchers.Main).launch {
            delay(3000) // Wait 3 seconds

            // Now update the pet to EXPLODED stage
            val currentAfterDelay = _state.value
            // Skips the update if the state was cleared or now holds a different pet by the time
            // the delay ends.
            if (currentAfterDelay != null && currentAfterDelay.pet.id == currentState.pet.id) {
                val explodedPet = currentAfterDelay.pet.copy(
                    stage = PetStage.EXPLODED,
                    consecutiveFeedCount = feedCount // Keep the count
                )

                _state.value = currentAfterDelay.copy(pet = explodedPet)
                db.petDao().upsertPet(explodedPet)

                Log.d(TAG, "Explosion complete - pet stage set to EXPLODED")
            }
        }

        // Return a special result that signals the explosion
        return ActionResult(
            success = true,
            message = "EXPLOSION_TRIGGER"
        )
    }
}
