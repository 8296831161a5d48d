package com.nordavik

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.nordavik.notifications.NotificationHelper
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: builds the app's component (through its Hilt base), creates the notification
 * channels and gives WorkManager the worker factory that builds TickWorker.
 */
@HiltAndroidApp
class NordaVikApplication : Hilt_NordaVikApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var notificationHelper: NotificationHelper

    override fun onCreate() {
        super.onCreate()
        notificationHelper.createNotificationChannels()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
