package com.nordavik

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.stubs.host.ServiceHost
import com.nordavik.ui.MainActivity
import com.nordavik.ui.viewmodels.MainViewModel
import java.time.Duration
import kotlinx.coroutines.job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog

/**
 * Drives MainActivity's Compose screens through the semantics trees of its window and of the dialogs shown on
 * top of it (Compose UI test artifacts are not available). [clockStep]: how far each round of [waitUntil] moves
 * the main looper's clock.
 */
class ScreenDriver(private val clockStep: Duration) {

    private val app = RuntimeEnvironment.getApplication()
    private val services = mutableListOf<ServiceController<SharedDisplayService>>()
    private val activities = mutableListOf<ActivityController<MainActivity>>()
    /** The activity [start] started. */
    lateinit var activity: MainActivity

    /** Serves the display service the view model binds (as Android would), then starts MainActivity. */
    fun start(intent: Intent? = null): SharedDisplayService {
        val service = ServiceHost.serve(app, SharedDisplayService::class.java)
        services += service
        activity = startActivity(intent)
        return service.get()
    }

    /** Starts a MainActivity (without serving the display service again); [finish] ends it. */
    fun startActivity(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { activities += it }.get()

    /**
     * For @After. Compose's main-thread dispatcher outlives the test; ending the compositions here, with the
     * looper idled, leaves it nothing pending that the next test's fresh looper would drop.
     */
    fun finish() {
        activities.forEach { it.pause().stop().destroy() }
        services.forEach { it.destroy() }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until the view model of [activity] (the one its screens get) has ended its start-up load, which could
     * otherwise put back, after an action, the pet it read before it. Of the coroutines its init starts, only the
     * pet-state collector runs on.
     */
    fun waitForStartUp() {
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        waitUntil("the view model's start-up") { viewModel.viewModelScope.coroutineContext.job.children.count() == 1 }
    }

    fun waitUntil(what: String, done: () -> Boolean) = TestHelpers.waitUntil(what, clockStep, { "; screen: ${labels()}" }, done)

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /** The semantics roots, the topmost window (the dialog shown last) first, the activity's window last. */
    fun windows(): List<SemanticsNode> =
        (ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + activity.window.decorView)
            .mapNotNull { composeRoot(it)?.semanticsOwner?.unmergedRootSemanticsNode }

    fun nodes() = windows().flatMap { it.withDescendants() }

    fun labels() = nodes().flatMap { it.labels() }

    /**
     * Of the nodes labelled [label] (topmost window first), the first that [has], or has an ancestor that does,
     * gives that node or the nearest such ancestor; a title sharing a control's label is passed over.
     */
    private fun ancestorWith(label: String, has: (SemanticsNode) -> Boolean): SemanticsNode =
        nodes().filter { label in it.labels() }.ifEmpty { error("no \"$label\" in ${labels()}") }
            .firstNotNullOfOrNull { labelled -> generateSequence(labelled) { it.parent }.firstOrNull(has) }
            ?: error("\"$label\" has no such action")

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun click(label: String) = click(ancestorWith(label) { SemanticsActions.OnClick in it.config })

    fun type(fieldLabel: String, text: String) {
        ancestorWith(fieldLabel) { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }
}

fun SemanticsNode.withDescendants(): List<SemanticsNode> = listOf(this) + children.flatMap { it.withDescendants() }

/** The node's own texts and content descriptions. */
fun SemanticsNode.labels(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
