package com.nordavik

import android.Manifest
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import com.nordavik.data.database.AppDatabase
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.stubs.host.ServiceHost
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The app started as Android starts it: the application, then the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication() as NordaVikApplication

    /** AppDatabase's instance is a static that outlives a test's application: a new process starts without it. */
    @Before
    fun freshProcess() = ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)

    @After
    fun forgetTestWorkManager() = WorkManagerImpl.setDelegate(null)

    @Test
    fun launcherStartsInjectedBehindTheLicenceGateAndTheViewModelShowsTheEnginesPet() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        val display = ServiceHost.serve(app, SharedDisplayService::class.java).get()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // What the start does before the gate.
        assertTrue(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isNotEmpty())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("tick_worker").get().size)

        // The gate: the injected licence manager finds the built-in expiry past.
        assertFalse(activity.licenseManager.isLicenseValid())
        waitUntil { "License Expired" in texts(activity) }
        assertFalse("Feed" in texts(activity))

        // Behind the gate, hiltViewModel() gives the view model of the app's own component.
        var viewModel: MainViewModel? = null
        activity.setContent { viewModel = hiltViewModel(); NordaVikApp() }
        waitUntil { viewModel?.petState?.value != null }
        assertSame(display.petEngine.state, viewModel!!.petState)
        assertEquals("Noki", viewModel!!.petState.value!!.pet.name)
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun texts(activity: MainActivity): List<String> {
        fun root(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
            else -> null
        }
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode.all()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }
}
