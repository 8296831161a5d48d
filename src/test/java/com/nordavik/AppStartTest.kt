/*
 * Starts the app through its manifest launcher intent with ScreenDriver, under Robolectric. The
 * test first checks what the start does before the licence gate, then that the gate screen is
 * showing. It then replaces the content with the app's UI to show that the Hilt view model exposes
 * the running display service's pet state.
 */
package com.nordavik

import android.Manifest
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import com.nordavik.ui.MainActivity
import com.nordavik.ui.NordaVikApp
import com.nordavik.ui.viewmodels.MainViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app started as Android starts it: the application, then the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * The cast fails if the test application is not NordaVikApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as NordaVikApplication
    /**
     * Each round of a wait moves the main looper's clock by 20 ms.
     */
    private val screen = ScreenDriver(clockStep = Duration.ofMillis(20))

    /** A new process starts without AppDatabase's instance. */
    @Before
    fun freshProcess() {
        TestHelpers.freshDatabase()
    }

    @After
    fun finish() {
        screen.finish()
        // Clears the test WorkManager installed by initializeTestWorkManager, so the next test
        // does not inherit it.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun launcherStartsInjectedBehindTheLicenceGateAndTheViewModelShowsTheEnginesPet() {
        // Must run before the activity starts, because starting it enqueues the unique work
        // checked below.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Confirms that the manifest's launcher activity is MainActivity.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val display = screen.start(launch)
        val activity = screen.activity

        // What the start does before the gate.
        assertTrue(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isNotEmpty())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // single() also fails if more than one permission was requested at once.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // There is exactly one entry under the unique work name.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("tick_worker").get().size)

        // The gate: the injected licence manager finds the built-in expiry past.
        assertFalse(activity.licenseManager.isLicenseValid())
        // The clock keeps stepping until the label appears; on a timeout, the failure lists the
        // screen's labels.
        screen.waitUntil("the activation screen") { "License Expired" in screen.labels() }
        assertFalse("Feed" in screen.labels())

        // Behind the gate, hiltViewModel() gives the view model of the app's own component.
        var viewModel: MainViewModel? = null
        // Replaces the gate's content; hiltViewModel resolves the view model from the activity's
        // own store.
        activity.setContent { viewModel = hiltViewModel(); NordaVikApp() }
        screen.waitUntil("the pet") { viewModel?.petState?.value != null }
        // The same StateFlow instance, not a copy: the view model exposes the engine's state from
        // the served service.
        assertSame(display.petEngine.state, viewModel!!.petState)
        assertEquals("Noki", viewModel!!.petState.value!!.pet.name)
    }
}
