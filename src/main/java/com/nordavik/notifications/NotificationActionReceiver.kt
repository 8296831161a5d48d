/*
 * Handles the broadcasts fired by buttons on pet-care notifications, turning each action string
 * into a pet-care action, a snooze or a dismissal. Care actions run in an IO coroutine: the engine
 * state is loaded, the action is applied through PetEngine, a toast reports the result, and on
 * success the notification for the matching need is cancelled by its ID. Snooze and dismissal
 * actions call NotificationSnoozeManager on the receiving thread and then clear every notification
 * through NotificationHelper. Toasts are always posted to the main looper, whichever thread asks
 * for them.
 */
package com.nordavik.notifications

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.PetStage
import com.nordavik.engine.PetEngine
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {
    companion object {
        private const val TAG = "NotificationAction"
    }
    
    @Inject
    lateinit var db: AppDatabase
    
    @Inject
    lateinit var notificationHelper: NotificationHelper
    
    @Inject
    lateinit var snoozeManager: NotificationSnoozeManager
    
    @Inject
    lateinit var petEngine: PetEngine
    
    /**
     * Each care broadcast launches its own child here; SupervisorJob means a child that fails does
     * not cancel the scope for later broadcasts.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base onReceive injects the fields above, so it must run before any of them is
        // read.
        super.onReceive(context, intent)
        // An intent with no action is ignored, and an action string not listed below falls through
        // with no effect.
        val action = intent.action ?: return
        
        Log.d(TAG, "Received action: $action")
        
        // Each string must match a constant NotificationHelper attaches to a button; the text and
        // emoji passed on only build the fallback success toast.
        when (action) {
            NotificationHelper.ACTION_FEED -> {
                performAction(context, PetEngine.Action.Feed, "Fed", "🍔")
            }
            NotificationHelper.ACTION_PLAY -> {
                performAction(context, PetEngine.Action.Play, "Played with", "🎮")
            }
            NotificationHelper.ACTION_CLEAN -> {
                performAction(context, PetEngine.Action.Clean, "Cleaned up after", "🧹")
            }
            NotificationHelper.ACTION_SLEEP -> {
                performAction(context, PetEngine.Action.SleepToggle, "Put to sleep", "😴")
            }
            NotificationHelper.ACTION_SNACK -> {
                performAction(context, PetEngine.Action.Snack, "Gave snack to", "🍪")
            }
            NotificationHelper.ACTION_SNOOZE_8H -> {
                snooze8Hours(context)
            }
            NotificationHelper.ACTION_MEDICINE -> {
                performAction(context, PetEngine.Action.Medicate, "Gave medicine to", "💊")
            }
            NotificationHelper.ACTION_DISMISS -> {
                handleDismiss(context)
            }
            NotificationHelper.ACTION_PET -> {
                performAction(context, PetEngine.Action.Pet, "Petted", "🤗")
            }
            NotificationHelper.ACTION_SNOOZE_TOMORROW -> {
                snoozeTomorrow(context)
            }
        }
    }
    
    /**
     * Returns at once while the coroutine runs; the broadcast is finished only in the finally
     * block, so every exit (missing pet, blocked action, exception) releases it.
     */
    private fun performAction(context: Context, action: PetEngine.Action, actionText: String, emoji: String) {
        // goAsync keeps the broadcast, and so the process, alive until the action has been applied.
        val pendingResult = goAsync()
        scope.launch {
            try {
                // Load pet state to verify pet exists
                petEngine.loadOrInit()
                // Read after loadOrInit returns; a null state and a state with no pet are both
                // treated as a missing pet.
                val state = petEngine.state.value
                val pet = state?.pet
                if (pet == null) {
                    showToast(context, "Error: Pet not found")
                    return@launch
                }
                
                // Use PetEngine to apply the action
                val result = petEngine.applyAction(action)
                
                if (result.success) {
                    // An engine message wins over the built text; with no message, Feed for a pet
                    // named Rex shows "Fed Rex! 🍔".
                    val message = result.message ?: "$actionText ${pet.name}! $emoji"
                    showToast(context, message)
                    
                    // Cancel the relevant notification
                    cancelRelatedNotification(action)
                    
                    Log.d(TAG, "Action $action applied successfully for ${pet.name}")
                } else {
                    // Action failed - show reason to user
                    val message = result.message ?: when {
                        // Branches are tried in order, so a sleeping egg gets the egg text;
                        // SleepToggle skips the sleeping check, and the working check covers only
                        // Play and Pet.
                        pet.stage == PetStage.EGG -> "egg can't do that yet"
                        pet.sleeping && action != PetEngine.Action.SleepToggle -> "${pet.name} is sleeping"
                        pet.working && (action is PetEngine.Action.Play || action is PetEngine.Action.Pet) -> "${pet.name} is working"
                        else -> "action not available right now"
                    }
                    showToast(context, "Can't do that: $message")
                    Log.w(TAG, "Action $action blocked: $message")
                }
                
            } catch (e: Exception) {
                // Any exception from loading or applying is logged and shown with its message,
                // which prints as "null" when the exception has none.
                Log.e(TAG, "Error performing action $action", e)
                showToast(context, "Error: ${e.message}")
            } finally {
                pendingResult.finish()
            }
        }
    }
    
    /**
     * Runs on the receiving thread without goAsync, and cancels every notification the app has
     * posted, not only the one whose button was pressed.
     */
    private fun snooze8Hours(context: Context) {
        snoozeManager.snooze8Hours()
        notificationHelper.cancelAllNotifications()
        showToast(context, "Notifications snoozed for 8 hours 💤")
        Log.d(TAG, "Snoozed for 8 hours")
    }
    
    private fun snoozeTomorrow(context: Context) {
        snoozeManager.snoozeUntilTomorrow()
        notificationHelper.cancelAllNotifications()
        showToast(context, "Notifications snoozed until tomorrow morning 💤")
        Log.d(TAG, "Snoozed until tomorrow")
    }
    
    private fun handleDismiss(context: Context) {
        // The manager decides whether this dismissal should pause notifications; when it returns
        // false nothing visible happens.
        val shouldSnooze = snoozeManager.trackDismissal()
        if (shouldSnooze) {
            notificationHelper.cancelAllNotifications()
            showToast(context, "Pausing notifications for 8 hours. Resume anytime in Settings.")
            Log.d(TAG, "Auto-snooze triggered after multiple dismissals")
        }
    }
    
    /**
     * Maps an action to the notification for the need it answers, using the IDs the helper posts
     * with; Wash maps like Clean, and any action not listed leaves notifications alone.
     */
    private fun cancelRelatedNotification(action: PetEngine.Action) {
        val notificationId = when (action) {
            PetEngine.Action.Feed, PetEngine.Action.Snack -> NotificationHelper.NOTIF_ID_HUNGER
            PetEngine.Action.SleepToggle -> NotificationHelper.NOTIF_ID_ENERGY
            PetEngine.Action.Clean, PetEngine.Action.Wash -> NotificationHelper.NOTIF_ID_POOP
            PetEngine.Action.Medicate -> NotificationHelper.NOTIF_ID_SICK
            PetEngine.Action.Pet, PetEngine.Action.Play -> NotificationHelper.NOTIF_ID_NEGLECT
            else -> null
        }
        
        notificationId?.let { notificationHelper.cancelNotification(it) }
    }
    
    /**
     * Called from IO coroutines, so the Toast is built and shown on the main looper, which Toast
     * needs; the post returns at once and the toast may appear after the broadcast has finished.
     */
    private fun showToast(context: Context, message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
