/*
 * The README's start (host part, not app code): launches the app under Robolectric on a folder of
 * media, taps the given texts (or icons' descriptions) in order, or types one given as type:TEXT into
 * the text field on screen, and writes a screenshot after the start and after each item.
 *   mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Dtaps="Videos,Radio,Search,type:harbour"]
 */
package stubs

import android.graphics.Picture
import android.os.Looper
import android.view.View
import android.view.inspector.WindowInspector
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val media = File(System.getProperty("media") ?: error("give the media folder: -Dmedia=FOLDER"))
        val taps = System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val out = File("target/start")
        val scenario = Host.launch(media)
        Host.idle(2000)
        compose.waitForIdle()
        fun shot(n: Int, name: String) = scenario.onActivity {
            val f = Host.screenshot(it, File(out, "%02d-%s.png".format(n, name.replace(Regex("\\W+"), "_"))))
            println("screenshot: ${f.absolutePath}")
        }
        shot(0, "start")
        // Robolectric lays a window out but never draws it (it has no surface), and Compose does a
        // layout that alone was asked for (a text field's, say) as its window draws; until then
        // waitForIdle waits. So each window, a dialog's or a menu's too, is drawn from its first frame
        // on whenever the looper lays it out, as on a device (the screenshots drew only the activity's).
        val windows = mutableSetOf<View>()
        fun drawWindows() = WindowInspector.getGlobalWindowViews().filter(windows::add).forEach { w ->
            val draw = { Picture().run { w.draw(beginRecording(w.width, w.height)); endRecording() } }
            draw()
            w.viewTreeObserver.addOnPreDrawListener { draw(); true }
        }
        // A tap's state writes reach the composition once they are applied (Compose does it on the
        // paused main looper), and it recomposes only on the test clock's frames: run a frame, then
        // the looper, until for two frames running the composition is idle and no work of the app is
        // on its way (a message due on the looper, as a debounce, or a coroutine running on a
        // background thread, as a store's write, whose result is collected on the next frame); at
        // most a second, as an animation may run on.
        fun busy() = Recomposer.runningRecomposers.value.any { it.hasPendingWork } ||
            shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO ||
            Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
        fun settle() {
            var frames = 0
            var quiet = 0
            do {
                Snapshot.sendApplyNotifications()
                compose.mainClock.advanceTimeByFrame()
                Host.idle(20)
                drawWindows()
                Snapshot.sendApplyNotifications()
                quiet = if (busy()) 0 else quiet + 1
            } while (++frames < 60 && quiet < 2)
        }
        // While a dialog or a menu is open, it takes the taps and the typing, as its window covers the activity's.
        fun inFront(m: SemanticsMatcher) = (isDialog() or isPopup()).let { w ->
            if (compose.onAllNodes(w).fetchSemanticsNodes().isEmpty()) m else m and hasAnyAncestor(w)
        }
        taps.forEachIndexed { i, text ->
            val typed = text.removePrefix("type:")
            if (typed != text) {
                // Into the focused text field, or else the only one, its text replaced as a keyboard would.
                val field = inFront(hasSetTextAction())
                val focused = compose.onAllNodes(field and isFocused())
                (if (focused.fetchSemanticsNodes().isEmpty()) compose.onNode(field) else focused.onFirst())
                    .performTextReplacement(typed)
            } else {
                val node = compose.onAllNodes(inFront(hasText(text) or hasContentDescription(text))).onFirst()
                // A tab or a row partly out of view is scrolled into it first, as a user would swipe to it.
                if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) {
                    node.performScrollTo()
                    settle()
                }
                node.performClick()
            }
            settle()
            shot(i + 1, text)
        }
        Host.shutdown()
    }
}
