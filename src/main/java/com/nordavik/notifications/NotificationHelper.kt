/*
 * Builds and posts the app's pet-care notifications and owns the constants that tie them to
 * NotificationActionReceiver. createNotificationChannels sets up three channels of falling
 * importance, and each send method posts one need under its own fixed ID, so a new alert of one
 * kind replaces the previous one. Every button is a PendingIntent from createAction: either a
 * broadcast to the receiver carrying one of the ACTION strings, or an activity launch for "Open
 * App". The receiver uses the NOTIF_ID values to cancel a notification once its action succeeds,
 * through cancelNotification and cancelAllNotifications.
 */
package com.nordavik.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.nordavik.R
import com.nordavik.data.models.Pet
import com.nordavik.ui.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance holds the application context, so the manager and PendingIntents are not tied to
 * any activity.
 */
@Singleton
class NotificationHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The ACTION strings are matched literally in NotificationActionReceiver.onReceive and the
     * NOTIF_ID values in its cancelRelatedNotification, so a change here must be mirrored there.
     * Changing a channel ID creates a new channel and leaves the user's settings for the old one
     * behind.
     */
    companion object {
        // Channel IDs
        const val CHANNEL_URGENT = "pet_care_urgent"
        const val CHANNEL_IMPORTANT = "pet_care_important"
        const val CHANNEL_REMINDER = "pet_care_reminder"

        // Notification IDs
        const val NOTIF_ID_HUNGER = 1001
        const val NOTIF_ID_ENERGY = 1002
        const val NOTIF_ID_POOP = 1003
        const val NOTIF_ID_SICK = 1004
        const val NOTIF_ID_NEGLECT = 1005

        // Action IDs
        const val ACTION_FEED = "com.nordavik.ACTION_FEED"
        const val ACTION_PLAY = "com.nordavik.ACTION_PLAY"
        const val ACTION_CLEAN = "com.nordavik.ACTION_CLEAN"
        const val ACTION_SLEEP = "com.nordavik.ACTION_SLEEP"
        const val ACTION_SNACK = "com.nordavik.ACTION_SNACK"
        const val ACTION_SNOOZE_8H = "com.nordavik.ACTION_SNOOZE_8H"
        const val ACTION_MEDICINE = "com.nordavik.ACTION_MEDICINE"
        const val ACTION_DISMISS = "com.nordavik.ACTION_DISMISS"
        const val ACTION_PET = "com.nordavik.ACTION_PET"
        const val ACTION_SNOOZE_TOMORROW = "com.nordavik.ACTION_SNOOZE_TOMORROW"
    }

    /**
     * Fetched once from the application context and used for every post and cancel.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Must run before any send method on Android 8.0 and later, where a notification posted to a
     * channel that does not exist is not shown. Calling it again leaves existing channels'
     * importance as it is and only updates name and description.
     */
    fun createNotificationChannels() {
        val urgentChannel = NotificationChannel(
            CHANNEL_URGENT,
            "Urgent Pet Needs",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Critical alerts when your pet is sick or severely neglected"
            enableVibration(true)
            enableLights(true)
        }

        val importantChannel = NotificationChannel(
            CHANNEL_IMPORTANT,
            "Pet Care Alerts",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications when your pet needs food, sleep, or cleaning"
            enableVibration(true)
        }

        val reminderChannel = NotificationChannel(
            CHANNEL_REMINDER,
            "Pet Care Reminders",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Gentle reminders to check on your pet"
        }

        notificationManager.createNotificationChannels(
            listOf(urgentChannel, importantChannel, reminderChannel)
        )
    }

    /**
     * Reposting under NOTIF_ID_HUNGER replaces an earlier hunger alert; setAutoCancel removes it
     * when the body is tapped, while a button press relies on the receiver cancelling it.
     * setPriority only affects devices older than Android 8.0, where channel importance does not
     * apply.
     */
    fun sendHungerNotification(pet: Pet) {
        val notification = NotificationCompat.Builder(context, CHANNEL_IMPORTANT)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("${pet.name} is very hungry!")
            .setContentText("Your pet needs food now.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(createOpenAppIntent())
            .addAction(createAction("🍔 Feed", ACTION_FEED))
            .addAction(createAction("🍪 Snack", ACTION_SNACK))
            .addAction(createAction("💤 Snooze 8h", ACTION_SNOOZE_8H))
            .build()

        notificationManager.notify(NOTIF_ID_HUNGER, notification)
    }

    /**
     * The middle button has no action string, so createAction makes it open MainActivity instead
     * of broadcasting.
     */
    fun sendEnergyNotification(pet: Pet) {
        val notification = NotificationCompat.Builder(context, CHANNEL_IMPORTANT)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("${pet.name} needs sleep!")
            .setContentText("Your pet is exhausted.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createOpenAppIntent())
            .addAction(createAction("😴 Sleep", ACTION_SLEEP))
            .addAction(createAction("📱 Open App", null))
            .addAction(createAction("💤 Snooze 8h", ACTION_SNOOZE_8H))
            .build()

        notificationManager.notify(NOTIF_ID_ENERGY, notification)
    }

    /**
     * poopCount only fills the text; the ID stays the same, so a newer count replaces the older
     * alert.
     */
    fun sendPoopNotification(pet: Pet, poopCount: Int) {
        val notification = NotificationCompat.Builder(context, CHANNEL_IMPORTANT)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("${pet.name} needs cleaning!")
            .setContentText("$poopCount poops need to be cleaned up.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createOpenAppIntent())
            .addAction(createAction("🧹 Clean", ACTION_CLEAN))
            .addAction(createAction("📱 Open App", null))
            .addAction(createAction("💤 Snooze 8h", ACTION_SNOOZE_8H))
            .build()

        notificationManager.notify(NOTIF_ID_POOP, notification)
    }

    /**
     * Always uses the urgent channel and has no snooze button. The vibration pattern waits 0 ms,
     * vibrates 500, pauses 200 and vibrates 500; on Android 8.0 and later the channel's vibration
     * setting governs instead.
     */
    fun sendSickNotification(pet: Pet) {
        val notification = NotificationCompat.Builder(context, CHANNEL_URGENT)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle("${pet.name} is sick! 🤒")
            .setContentText("Give medicine immediately.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(createOpenAppIntent())
            .setVibrate(longArrayOf(0, 500, 200, 500))
            .addAction(createAction("💊 Medicine", ACTION_MEDICINE))
            .addAction(createAction("📱 Open App", null))
            .build()

        notificationManager.notify(NOTIF_ID_SICK, notification)
    }

    fun sendNeglectNotification(pet: Pet, neglectScore: Int) {
        // A score of 80 or more picks the urgent text and channel, e.g. 80 gives "about to leave"
        // on CHANNEL_URGENT while 79 gives the gentle text on CHANNEL_REMINDER; the same threshold
        // sits in setPriority below, so both must change together.
        val (title, text, channelId) = when {
            neglectScore >= 80 -> Triple(
                "⚠️ ${pet.name} is about to leave!",
                "Your pet feels severely neglected. Show care now!",
                CHANNEL_URGENT
            )
            else -> Triple(
                "${pet.name} feels neglected",
                "Your pet needs more attention.",
                CHANNEL_REMINDER
            )
        }

        // Both levels share NOTIF_ID_NEGLECT, so a mild alert replaces an urgent one and the
        // reverse.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(if (neglectScore >= 80) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(true)
            .setContentIntent(createOpenAppIntent())
            .addAction(createAction("🤗 Pet", ACTION_PET))
            .addAction(createAction("🎮 Play", ACTION_PLAY))
            .addAction(createAction("💤 Snooze 8h", ACTION_SNOOZE_8H))
            .build()

        notificationManager.notify(NOTIF_ID_NEGLECT, notification)
    }

    /**
     * A non-null actionId gives an explicit broadcast to NotificationActionReceiver with that
     * string as the intent action; null gives the same MainActivity launch as createOpenAppIntent.
     */
    private fun createAction(title: String, actionId: String?): NotificationCompat.Action {
        val intent = if (actionId != null) {
            Intent(context, NotificationActionReceiver::class.java).apply {
                action = actionId
            }
        } else {
            // "Open App" action - just open the app
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        // actionId.hashCode() gives each action string its own request code, and with
        // FLAG_UPDATE_CURRENT the same button on different notifications reuses one PendingIntent,
        // e.g. every "Snooze 8h" button. A mutability flag is required when targeting Android 12
        // or later; FLAG_IMMUTABLE stops the intent from being filled in when it is sent.
        val pendingIntent = if (actionId != null) {
            PendingIntent.getBroadcast(
                context,
                actionId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            // Request code 0 and an equal intent make this the same PendingIntent as the content
            // intent from createOpenAppIntent.
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // Icon 0 gives the button no icon resource; the emoji sits in the title text.
        return NotificationCompat.Action.Builder(0, title, pendingIntent).build()
    }

    /**
     * Opens MainActivity from the notification body; NEW_TASK is needed to start an activity from
     * outside an activity, and CLEAR_TOP brings an existing instance forward by closing activities
     * above it.
     */
    private fun createOpenAppIntent(): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Removes one posted notification by the ID it was posted with; an ID with nothing showing is
     * ignored.
     */
    fun cancelNotification(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    /**
     * Removes every notification this app has posted, on all channels; the receiver's snooze and
     * auto-snooze paths use it.
     */
    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }
}
