/*
 * The README's start (host part, not app code): launches the app under Robolectric on a folder of
 * media, taps the given texts (or icons' descriptions) in order and writes a screenshot after the
 * start and after each tap.
 *   mvn -q test -Dtest=StartApp -Dmedia=FOLDER [-Dtaps="Videos,Radio"]
 */
package stubs

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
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
        taps.forEachIndexed { i, text ->
            compose.onAllNodes(hasText(text) or hasContentDescription(text)).onFirst().performClick()
            compose.mainClock.advanceTimeBy(1000)
            Host.idle(1000)
            shot(i + 1, text)
        }
        Host.shutdown()
    }
}
