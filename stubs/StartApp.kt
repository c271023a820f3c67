/*
 * The README's start (host part, not app code): launches the app under Robolectric on a folder of
 * media, taps the given texts (or icons' descriptions) in order and writes a screenshot after the
 * start and after each tap.
 *   mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Dtaps="Videos,Radio"]
 */
package stubs

import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        // A tap's state writes reach the composition once they are applied (Compose does it on the
        // paused main looper), and it recomposes only on the test clock's frames: run a frame, then
        // the looper (which draws it into the window), until the composition is idle; at most a
        // second, as a dialog's cursor blinks forever (so waitForIdle would not end).
        fun settle() {
            var frames = 0
            do {
                Snapshot.sendApplyNotifications()
                compose.mainClock.advanceTimeByFrame()
                Host.idle(20)
                Snapshot.sendApplyNotifications()
            } while (++frames < 60 && Recomposer.runningRecomposers.value.any { it.hasPendingWork })
        }
        taps.forEachIndexed { i, text ->
            val node = compose.onAllNodes(hasText(text) or hasContentDescription(text)).onFirst()
            // A tab or a row partly out of view is scrolled into it first, as a user would swipe to it.
            if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) {
                node.performScrollTo()
                settle()
            }
            node.performClick()
            settle()
            shot(i + 1, text)
        }
        Host.shutdown()
    }
}
