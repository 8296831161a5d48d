/*
 * Runs as a periodic WorkManager job that loads the pet engine, advances the pet's state, and then
 * decides which reminder notifications to post. In doWork the order matters: loadOrInit must come
 * before advanceTo, and checkAndSendNotifications reads the state that both calls produce.
 * Notifications pass several gates in turn: the pet must not be leaving, the snooze manager must
 * allow sending, and the current hour must fall inside the pet's active hours. After that, each
 * notification type is checked against its own cooldown. The companion schedules and cancels the
 * job under one unique work name.
 */
package com.nordavik.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.PetStage
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import com.nordavik.notifications.NotificationHelper
import com.nordavik.notifications.NotificationSnoozeManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * WorkManager worker for periodic pet ticks (battery-efficient).
 * Runs every 15 minutes (minimum interval) to advance pet state.
 */
class TickWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val database: AppDatabase,
    private val worldEngine: WorldEngine,
    private val petEngine: PetEngine,
    private val notificationHelper: NotificationHelper,
    private val snoozeManager: NotificationSnoozeManager
) : CoroutineWorker(context, workerParams) {
    
    /**
     * The whole body runs on the IO dispatcher. Any exception from loading, advancing or notifying
     * is caught, printed, and turned into Result.retry(), so WorkManager will attempt the job
     * again.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // Load pet engine
            petEngine.loadOrInit()
            
            // Advance pet state
            petEngine.advanceTo()
            
            // Check if any critical notifications should be sent
            checkAndSendNotifications()
            
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }
    
    private suspend fun checkAndSendNotifications() {
        // If the engine has no state yet, the method returns without sending anything.
        val petState = petEngine.state.value ?: return
        val pet = petState.pet
        
        // Don't send notifications if pet is leaving
        if (pet.stage == PetStage.LEAVING) return
        
        // Check if notifications are snoozed
        if (!snoozeManager.shouldSendNotifications()) return
        
        // Check if within active hours
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The end hour is exclusive. With start 8 and end 20, hours 8 to 19 count as active. When
        // start is greater than end, the window wraps past midnight: with start 22 and end 7, hour
        // 23 and hour 3 are active but hour 12 is not. If start equals end, the range in the first
        // branch is empty, so no hour is active.
        val isActiveHours = if (pet.activeHoursStart <= pet.activeHoursEnd) {
            currentHour in pet.activeHoursStart..<pet.activeHoursEnd
        } else {
            currentHour >= pet.activeHoursStart || currentHour < pet.activeHoursEnd
        }
        
        if (!isActiveHours) return
        
        // Check sick state
        if (petState.isSick && snoozeManager.canSendNotification(NotificationSnoozeManager.NotificationType.SICK)) {
            // The checks are independent, so one run can post several notification types. Each is
            // sent only if canSendNotification allows it, and markNotificationSent is called right
            // after sending so that type's cooldown starts.
            notificationHelper.sendSickNotification(pet)
            snoozeManager.markNotificationSent(NotificationSnoozeManager.NotificationType.SICK)
        }
        
        // Check neglect level
        if (pet.neglectScore >= 60 && snoozeManager.canSendNotification(NotificationSnoozeManager.NotificationType.NEGLECT)) {
            notificationHelper.sendNeglectNotification(pet, pet.neglectScore)
            snoozeManager.markNotificationSent(NotificationSnoozeManager.NotificationType.NEGLECT)
        }
        
        // Check hunger
        if (petState.vitals.hunger <= 20 && snoozeManager.canSendNotification(NotificationSnoozeManager.NotificationType.HUNGER)) {
            notificationHelper.sendHungerNotification(pet)
            snoozeManager.markNotificationSent(NotificationSnoozeManager.NotificationType.HUNGER)
        }
        
        // Check energy
        if (petState.vitals.energy <= 20 && snoozeManager.canSendNotification(NotificationSnoozeManager.NotificationType.ENERGY)) {
            notificationHelper.sendEnergyNotification(pet)
            snoozeManager.markNotificationSent(NotificationSnoozeManager.NotificationType.ENERGY)
        }
        
        // Check poop
        if (petState.poopCount >= 2 && snoozeManager.canSendNotification(NotificationSnoozeManager.NotificationType.POOP)) {
            notificationHelper.sendPoopNotification(pet, petState.poopCount)
            snoozeManager.markNotificationSent(NotificationSnoozeManager.NotificationType.POOP)
        }
    }
    
    companion object {
        private const val WORK_NAME = "tick_worker"
        
        /**
         * Schedule periodic tick work (every 15 minutes minimum)
         */
        fun scheduleTicks(context: Context) {
            // Setting setRequiresBatteryNotLow(false) means a low battery does not hold the work
            // back.
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(false) // Run even on low battery
                .build()
            
            // A 15-minute period with a 5-minute flex lets each run happen anywhere in the last 5
            // minutes of its period.
            val workRequest = PeriodicWorkRequestBuilder<TickWorker>(
                repeatInterval = 15,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
                flexTimeInterval = 5, // Can run 5 min early if needed
                flexTimeIntervalUnit = TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .build()
            
            // With KEEP, calling this again while the work is already scheduled leaves the
            // existing schedule in place rather than replacing it or adding a second copy.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP, // Don't duplicate if already scheduled
                    workRequest
                )
        }
        
        /**
         * Cancel periodic tick work
         */
        fun cancelTicks(context: Context) {
            // This uses the same WORK_NAME that scheduleTicks enqueued under, so it stops that
            // periodic job.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
